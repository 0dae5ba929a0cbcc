/*
 * Bean for a named attribute package with an int type code and two int fields, enjoyDiscount and
 * enable.
 */
package cn.garravan.valririo.sync.entity;

public class SyncProductAttributePackage extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    private String packageName;
    /**
     * An int type code that the class gives no meaning to, and no range is checked.
     */
    private int packageType;
    /**
     * enjoyDiscount and enable are ints rather than booleans, stored as given.
     */
    private int enjoyDiscount;
    private int enable;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public int getEnjoyDiscount() {
        return enjoyDiscount;
    }

    public void setEnjoyDiscount(int enjoyDiscount) {
        this.enjoyDiscount = enjoyDiscount;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
