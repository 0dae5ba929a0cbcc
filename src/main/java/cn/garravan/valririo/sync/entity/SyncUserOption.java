/*
 * Mutable holder of per-user settings: rounding and wipe-zero options, a keep window, customer
 * recharge and pay options, a below-zero stock option, tax and service fee rates, and seven
 * printer template strings. Every accessor stores or returns its field unchanged, and no setting
 * is checked, converted or derived from another. Primitive int settings read 0 when unset, while
 * the Integer, BigDecimal and String fields read null.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncUserOption extends Entity {
    private static final long serialVersionUID = 1L;

    private int userId;
    /**
     * The three balanceRounding ints and the two balanceWipeZero ints are independent fields.
     * Nothing here stops more than one of them from being set at once.
     */
    private int balanceRoundingFen;
    private int balanceRoundingJiao;
    private int balanceRoundingYuan;
    private int balanceWipeZeroFen;
    private int balanceWipeZeroJiao;
    /**
     * balanceKeepWindow is a plain int with no range check, so a negative value is stored as
     * given.
     */
    private int balanceKeepWindow;
    /**
     * customerRechargeToHeadquarter is the only Integer setting, so it alone can be null. Unboxing
     * getCustomerRechargeToHeadquarter into an int throws NullPointerException when it was never
     * set.
     */
    private Integer customerRechargeToHeadquarter;
    /**
     * customerPayAuth and stockBelowZero are primitive ints, so a 0 from their getters may mean
     * either never set or set to 0.
     */
    private int customerPayAuth;
    private int stockBelowZero;
    /**
     * Both rates keep whatever scale the caller's BigDecimal had. For example, 0.06 and 0.060 stay
     * distinct: BigDecimal.equals treats them as unequal while compareTo treats them as equal.
     */
    private BigDecimal taxFeeRate;
    private BigDecimal serviceFeeRate;
    /**
     * Each ticket template has its own field with no fallback. getTicketPrinterTemplate80 returns
     * null when only ticketPrinterTemplate was set.
     */
    private String ticketPrinterTemplate;
    private String ticketPrinterTemplate80;
    private String ticketPrinterTemplate110;
    /**
     * The kitchen and chit templates have two fields each, an unsuffixed one and one suffixed 80.
     * Neither has a 110 field, unlike the ticket templates.
     */
    private String kitchenPrinterTemplate;
    private String kitchenPrinterTemplate80;
    private String chitPrinterTemplate;
    private String chitPrinterTemplate80;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getBalanceRoundingFen() {
        return balanceRoundingFen;
    }

    public void setBalanceRoundingFen(int balanceRoundingFen) {
        this.balanceRoundingFen = balanceRoundingFen;
    }

    public int getBalanceRoundingJiao() {
        return balanceRoundingJiao;
    }

    public void setBalanceRoundingJiao(int balanceRoundingJiao) {
        this.balanceRoundingJiao = balanceRoundingJiao;
    }

    public int getBalanceRoundingYuan() {
        return balanceRoundingYuan;
    }

    public void setBalanceRoundingYuan(int balanceRoundingYuan) {
        this.balanceRoundingYuan = balanceRoundingYuan;
    }

    public int getBalanceWipeZeroFen() {
        return balanceWipeZeroFen;
    }

    public void setBalanceWipeZeroFen(int balanceWipeZeroFen) {
        this.balanceWipeZeroFen = balanceWipeZeroFen;
    }

    public int getBalanceWipeZeroJiao() {
        return balanceWipeZeroJiao;
    }

    public void setBalanceWipeZeroJiao(int balanceWipeZeroJiao) {
        this.balanceWipeZeroJiao = balanceWipeZeroJiao;
    }

    public int getBalanceKeepWindow() {
        return balanceKeepWindow;
    }

    public void setBalanceKeepWindow(int balanceKeepWindow) {
        this.balanceKeepWindow = balanceKeepWindow;
    }

    public Integer getCustomerRechargeToHeadquarter() {
        return customerRechargeToHeadquarter;
    }

    public void setCustomerRechargeToHeadquarter(Integer customerRechargeToHeadquarter) {
        this.customerRechargeToHeadquarter = customerRechargeToHeadquarter;
    }

    public int getCustomerPayAuth() {
        return customerPayAuth;
    }

    public void setCustomerPayAuth(int customerPayAuth) {
        this.customerPayAuth = customerPayAuth;
    }

    public int getStockBelowZero() {
        return stockBelowZero;
    }

    public void setStockBelowZero(int stockBelowZero) {
        this.stockBelowZero = stockBelowZero;
    }

    public BigDecimal getTaxFeeRate() {
        return taxFeeRate;
    }

    public void setTaxFeeRate(BigDecimal taxFeeRate) {
        this.taxFeeRate = taxFeeRate;
    }

    public BigDecimal getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(BigDecimal serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    public String getTicketPrinterTemplate() {
        return ticketPrinterTemplate;
    }

    public void setTicketPrinterTemplate(String ticketPrinterTemplate) {
        this.ticketPrinterTemplate = ticketPrinterTemplate;
    }

    public String getTicketPrinterTemplate80() {
        return ticketPrinterTemplate80;
    }

    public void setTicketPrinterTemplate80(String ticketPrinterTemplate80) {
        this.ticketPrinterTemplate80 = ticketPrinterTemplate80;
    }

    public String getTicketPrinterTemplate110() {
        return ticketPrinterTemplate110;
    }

    public void setTicketPrinterTemplate110(String ticketPrinterTemplate110) {
        this.ticketPrinterTemplate110 = ticketPrinterTemplate110;
    }

    public String getKitchenPrinterTemplate() {
        return kitchenPrinterTemplate;
    }

    public void setKitchenPrinterTemplate(String kitchenPrinterTemplate) {
        this.kitchenPrinterTemplate = kitchenPrinterTemplate;
    }

    public String getKitchenPrinterTemplate80() {
        return kitchenPrinterTemplate80;
    }

    public void setKitchenPrinterTemplate80(String kitchenPrinterTemplate80) {
        this.kitchenPrinterTemplate80 = kitchenPrinterTemplate80;
    }

    public String getChitPrinterTemplate() {
        return chitPrinterTemplate;
    }

    public void setChitPrinterTemplate(String chitPrinterTemplate) {
        this.chitPrinterTemplate = chitPrinterTemplate;
    }

    public String getChitPrinterTemplate80() {
        return chitPrinterTemplate80;
    }

    public void setChitPrinterTemplate80(String chitPrinterTemplate80) {
        this.chitPrinterTemplate80 = chitPrinterTemplate80;
    }
}
