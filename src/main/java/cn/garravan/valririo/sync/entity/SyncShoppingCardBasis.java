/*
 * Mutable holder of four identifiers: its own long uid, an int userId, and long uids for a
 * shopping card rule and a category. Each has a plain getter and setter with no checks.
 */
package cn.garravan.valririo.sync.entity;

public class SyncShoppingCardBasis extends Entity {
    private static final long serialVersionUID = 1L;

    /**
     * All four fields are primitives, so an unset field reads 0 and cannot be told apart from an
     * explicit 0.
     */
    private long uid;
    private int userId;
    private long shoppingCardRuleUid;
    private long categoryUid;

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

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }
}
