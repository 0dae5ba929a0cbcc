/*
 * Serializable data holder that links a rule, given by ruleUid, to one entity described by a type
 * string and a numeric key. It also carries a user id, its own uid and an include type number.
 * Values are plain mutable state: nothing is validated or derived, and userId is an int while the
 * other identifiers are long.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkRecommenDationCriteria implements Serializable {
    private long uid;
    private int userId;
    private long ruleUid;
    private String entityType;
    private long entityKey;
    private int includeType;

    /**
     * Leaves every numeric field at zero and entityType null, so an instance built through setters
     * starts from these defaults.
     */
    public SdkRecommenDationCriteria() {
    }

    /**
     * Stores all six arguments as given, with no checks or conversions.
     */
    public SdkRecommenDationCriteria(long uid, int userId, long ruleUid, String entityType, long entityKey, int includeType) {
        this.uid = uid;
        this.userId = userId;
        this.ruleUid = ruleUid;
        this.entityType = entityType;
        this.entityKey = entityKey;
        this.includeType = includeType;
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
