/*
 * Mutable row that links one entity to a product selection rule by uid. entityType is a free
 * String and includeType an int, and nothing here checks either value, so matching and exclusion
 * happen in callers.
 */
package cn.garravan.valririo.checkout.model;

/**
 * One entry of a product selection rule: a product, category or product tag, included or (type 2)
 * excluded.
 */
public class EntityScope {
    private long uid;
    private long productSelectionRuleUid;
    private String entityType;
    /**
     * Primitive long, so an unset key reads 0 and cannot be told apart from an entity whose key is
     * 0.
     */
    private long entityKey;
    private int includeType;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductSelectionRuleUid() {
        return productSelectionRuleUid;
    }

    public void setProductSelectionRuleUid(long productSelectionRuleUid) {
        this.productSelectionRuleUid = productSelectionRuleUid;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public long getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(long entityKey) {
        this.entityKey = entityKey;
    }

    public int getIncludeType() {
        return includeType;
    }

    public void setIncludeType(int includeType) {
        this.includeType = includeType;
    }

}
