/*
 * Join row that ties a product uid to a product attribute uid and also carries a package uid. All
 * three are primitive longs that read 0 until set.
 */
package cn.garravan.valririo.sync.entity;

public class SyncProductAttributeMapping extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    /**
     * Each link is stored on its own. Nothing here checks that packageUid matches the packageUid
     * held on the referenced attribute.
     */
    private long productUid;
    private long productAttributeUid;
    private long packageUid;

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

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }
}
