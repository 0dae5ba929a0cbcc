/*
 * Serializable card record that links a customer uid and a card rule uid with a name, a balance,
 * an enable flag, and start and expiry time strings. Every field is mutable and set independently.
 * Values are stored as given with no validation, so the sign of the balance and the order of start
 * and expiry depend on whoever sets them.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkShoppingCard implements Serializable {
    private long uid;
    private long customerUid;
    private long shoppingCardRuleUid;
    private String name;
    /**
     * Has no default, unlike the primitive fields, so it stays null until setBalance is called.
     */
    private BigDecimal balance;
    /**
     * Int flag that is zero until set; its other values are not defined here.
     */
    private int enable;
    /**
     * Start and expiry are plain strings, so comparing them as times means parsing them first.
     */
    private String startUseDateTime;
    private String expireDateTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getStartUseDateTime() {
        return startUseDateTime;
    }

    public void setStartUseDateTime(String startUseDateTime) {
        this.startUseDateTime = startUseDateTime;
    }

    public String getExpireDateTime() {
        return expireDateTime;
    }

    public void setExpireDateTime(String expireDateTime) {
        this.expireDateTime = expireDateTime;
    }
}
