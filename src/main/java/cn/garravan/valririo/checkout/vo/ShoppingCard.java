/*
 * Holds one shopping card presented at checkout: its own uid, its rule uid and its balance.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

public class ShoppingCard {
    /**
     * Boxed and may be null; DiscountCredential.getShoppingCard skips cards without one.
     */
    private Long uid;
    /**
     * Primitive, so a card whose rule uid was never set reports 0 in getShoppingCardRuleUids.
     */
    private long shoppingCardRuleUid;
    private BigDecimal balance;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

}
