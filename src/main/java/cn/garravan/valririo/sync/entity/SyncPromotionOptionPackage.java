/*
 * Bean for a promotion option package whose identity is its uid alone. equals and hashCode ignore
 * optionQuantity and packageName.
 */
package cn.garravan.valririo.sync.entity;

public class SyncPromotionOptionPackage extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    /**
     * Boxed, so it is null until set.
     */
    private Integer optionQuantity;
    private String packageName;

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

    public Integer getOptionQuantity() {
        return optionQuantity;
    }

    public void setOptionQuantity(Integer optionQuantity) {
        this.optionQuantity = optionQuantity;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** One package per uid (SellingManager keys the combo's price range by package). */
    @Override
    public boolean equals(Object o) {
        // Returns false for null or any other type. A subclass instance with the same uid also
        // counts as equal.
        return o instanceof SyncPromotionOptionPackage && ((SyncPromotionOptionPackage) o).uid == uid;
    }

    /**
     * Uses the same mixing as Long.hashCode: uid 5 gives 5, and uid 4294967296 gives 1 (high word
     * 1 XOR low word 0). Changing uid after the object is used as a hash key leaves it filed under
     * the old hash.
     */
    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }
}
