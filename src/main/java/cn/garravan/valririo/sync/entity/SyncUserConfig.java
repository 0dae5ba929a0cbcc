/*
 * Mutable holder of one configuration entry: an int userId, an int configTypeNumber and a String
 * configValue. The value is stored unparsed, and the class does no typed reading of it.
 */
package cn.garravan.valririo.sync.entity;

public class SyncUserConfig extends Entity {
    private static final long serialVersionUID = 1L;

    private int userId;
    private int configTypeNumber;
    private String configValue;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getConfigTypeNumber() {
        return configTypeNumber;
    }

    public void setConfigTypeNumber(int configTypeNumber) {
        this.configTypeNumber = configTypeNumber;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
