/*
 * Serializable data holder that links a rule uid to a product uid for a user id, alongside its own
 * uid. It is shaped like the criteria holder, with a product uid in place of a typed entity.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkRecommenDationProduct implements Serializable {
    private long uid;
    private int userId;
    private long ruleUid;
    private long productUid;

    /**
     * Leaves all four fields at zero until setters run.
     */
    public SdkRecommenDationProduct() {
    }

    /**
     * Stores all four values as given.
     */
    public SdkRecommenDationProduct(long uid, int userId, long ruleUid, long productUid) {
        this.uid = uid;
        this.userId = userId;
        this.ruleUid = ruleUid;
        this.productUid = productUid;
    }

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

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
