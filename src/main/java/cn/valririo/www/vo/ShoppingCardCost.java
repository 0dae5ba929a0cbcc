/*
 * Records one shopping card charge tied to a ticket. It holds the card's uid, the ticket, customer
 * and category uids, the card name, an amount and a balance, and start and expiry times. All
 * members are plain fields with getters and setters. Nothing here checks that amount and balance
 * agree.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ShoppingCardCost implements Serializable {
    /**
     * Every uid here is a primitive long and reads 0 when not set.
     */
    private long uid;
    private long ticketUid;
    private long customerUid;
    private long categoryUid;
    private String name;
    /**
     * amount and balance are separate BigDecimal values that start as null. Setting one never
     * recalculates the other.
     */
    private BigDecimal amount;
    private BigDecimal balance;
    /**
     * Start and expiry times are stored as Strings. Nothing here parses them or compares them with
     * the current time, so this class never treats a card as not yet usable or expired.
     */
    private String startUseDateTime;
    private String expireDateTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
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
