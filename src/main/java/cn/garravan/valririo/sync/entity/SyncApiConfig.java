/*
 * Plain bean for one api config row: a long uid, an int userId, an int typeNumber and a customJson
 * string. It has getters and setters and no checks.
 */
package cn.garravan.valririo.sync.entity;

public class SyncApiConfig extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    private int typeNumber;
    /**
     * Kept as raw text. Nothing here parses or validates it, so whoever reads it must decode it.
     */
    private String customJson;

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

    public int getTypeNumber() {
        return typeNumber;
    }

    public void setTypeNumber(int typeNumber) {
        this.typeNumber = typeNumber;
    }

    public String getCustomJson() {
        return customJson;
    }

    public void setCustomJson(String customJson) {
        this.customJson = customJson;
    }
}
