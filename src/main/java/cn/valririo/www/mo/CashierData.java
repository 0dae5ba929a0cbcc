/*
 * Keeps the running totals of one cashier shift and stores them as one JSON entry in private app
 * preferences. The live instance is RamStatic.cashierData: load reads it back and the booking
 * methods change it. saveCashierData writes RamStatic.cashierData, not the object it was reached
 * through, so booking on a copy saves the live totals instead. saveReceiptData does not save,
 * while the recharge and pass-card methods do. Per-method totals are lists of
 * CashierTicketPayment, one per pay method, rebuilt from RamStatic.payMethods. deepCopy gives a
 * detached snapshot.
 */
package cn.valririo.www.mo;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.HandoverDb;
import cn.valririo.www.util.GsonUtil;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * Shift accounting of the logged-in cashier: sales, refunds, recharges and pass-card sales per
 * payment method, kept in memory (RamStatic.cashierData) and saved to the app preferences.
 */
public class CashierData implements Serializable {
    /**
     * One preferences file with one key holds the whole current shift, so each save replaces the
     * previous one.
     */
    private static final String PREFS = "cashier_data";
    private static final String KEY_CURRENT = "current";

    private SdkCashier loginCashier;
    private String loginDatetime;
    private String logoutDatetime;
    /**
     * Counts settled sales without a web order number. netOddNum counts those with one and
     * backOddNum counts refunds; reversals count in none of them.
     */
    private int oddNum;
    private int netOddNum;
    private int backOddNum;
    /**
     * Net takings: sales add, while refunds and reversals subtract. New objects start every total
     * at ZERO, so the booking methods can add without null checks.
     */
    private BigDecimal saleAmount = BigDecimal.ZERO;
    private BigDecimal backAmount = BigDecimal.ZERO;
    private BigDecimal chargeAmount = BigDecimal.ZERO;
    /**
     * Recharge amounts split by pay method code, filled only by chargeCustomerMoney; chargeAmount
     * holds all recharges, including other codes.
     */
    private BigDecimal chargeCashAmount = BigDecimal.ZERO;
    private BigDecimal chargeUnionAmount = BigDecimal.ZERO;
    private BigDecimal chargeAlipayAmount = BigDecimal.ZERO;
    private BigDecimal chargeWxPayAmount = BigDecimal.ZERO;
    private BigDecimal giftAmount = BigDecimal.ZERO;
    private BigDecimal creditAmount = BigDecimal.ZERO;
    private BigDecimal onlinePayAmount = BigDecimal.ZERO;
    private BigDecimal takeOutOrderAmount = BigDecimal.ZERO;
    /**
     * The cash part of pass-card sales, less pass-card refunds paid in cash.
     */
    private BigDecimal buyPassProductCashAmount = BigDecimal.ZERO;
    private BigDecimal revolvingAmount = BigDecimal.ZERO;
    private BigDecimal incomeExpenseAmount = BigDecimal.ZERO;
    private BigDecimal customerReturnAmount = BigDecimal.ZERO;
    private BigDecimal thirdPartyPaymentAmount = BigDecimal.ZERO;
    private BigDecimal taxAmount = BigDecimal.ZERO;
    private BigDecimal serviceAmount = BigDecimal.ZERO;
    private BigDecimal realCash = BigDecimal.ZERO;
    private boolean blindHandover;
    /**
     * Sale payments per pay method, in RamStatic.payMethods order after a rebuild.
     */
    private List<CashierTicketPayment> cashierTicketPayments = new ArrayList<>();
    private List<CashierTicketPayment> rechargePayments = new ArrayList<>();
    private List<CashierTicketPayment> prepayPayments = new ArrayList<>();
    private List<CashierTicketPayment> buyPassProductPayments = new ArrayList<>();
    private List<PromotionSummary> promotionSummaries = new ArrayList<>();
    /**
     * Running pass-card quantity and amount, changed by saveReceiptData.
     */
    private PromotionPassProductData promotionPassProductData = new PromotionPassProductData();

    private static SharedPreferences prefs() {
        return PosApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The saved shift data, or a new empty one. */
    public static CashierData load() {
        // A missing key gives null and so a fresh object.
        String json = prefs().getString(KEY_CURRENT, null);
        CashierData data = json == null ? null : GsonUtil.getInstance().fromJson(json, CashierData.class);
        // A stored text that parses to null also falls back to a fresh object, so callers always
        // get non-null.
        return data == null ? new CashierData() : data;
    }

    /** Saves RamStatic.cashierData. */
    public static void saveCashierData() {
        // Writes the static live instance, whatever object this is called through; with no live
        // instance nothing is written. apply() writes in the background and does not report
        // failure.
        if (RamStatic.cashierData != null) {
            prefs().edit().putString(KEY_CURRENT, GsonUtil.getInstance().toJson(RamStatic.cashierData)).apply();
        }
    }

    /** Marks handover row {@code handoverId} (stored by HandoverDb.insert) as uploaded (1) or to upload (0). */
    public static void saveCashierData(long handoverId, int status) {
        CashierData data = RamStatic.cashierData;
        if (data == null) {
            return;
        }
        // The logout time is stamped on every call, for either status, before the handover row and
        // the preferences are written.
        data.setLogoutDatetime(DateUtils.getNowDatetime());
        HandoverDb.getInstance().updateStatus(handoverId, status);
        saveCashierData();
    }

    public CashierData deepCopy() {
        // A JSON round trip, so the copy shares no lists or nested objects with this one and later
        // bookings leave it unchanged.
        return GsonUtil.getInstance().fromJson(GsonUtil.getInstance().toJson(this), CashierData.class);
    }

    /**
     * Books one settled receipt. Refunds and reversals count negative.
     */
    public void saveReceiptData(boolean reversed, boolean refund, BigDecimal amount, List<SdkTicketPayment> payments,
                                String webOrderNo, BigDecimal tax, BigDecimal service,
                                List<PromotionPassProductData> passProductData) {
        // Worked example: a refund with amount 30 (or -30) gives value -30, so saleAmount drops by
        // 30, backOddNum rises by 1 and backAmount rises by 30. A reversal of 30 also drops
        // saleAmount by 30 but changes no count.
        boolean negative = reversed || refund;
        BigDecimal value = amount == null ? BigDecimal.ZERO : amount.abs();
        if (negative) {
            value = value.negate();
        }
        saleAmount = saleAmount.add(value);
        if (refund) {
            backOddNum++;
            backAmount = backAmount.add(value.abs());
        } else if (!reversed) {
            // A non-empty web order number marks an online sale and moves the count to netOddNum.
            if (webOrderNo != null && !webOrderNo.isEmpty()) {
                netOddNum++;
            } else {
                oddNum++;
            }
        }
        if (payments != null) {
            // On a shift whose sale list is still empty, the lists are built from the pay methods
            // first, so the payments below have entries to land on.
            if (cashierTicketPayments.isEmpty()) {
                updatePayments();
            }
            for (SdkTicketPayment payment : payments) {
                // Payments without an amount are skipped and do not change any count.
                if (payment.getAmount() == null) {
                    continue;
                }
                // Refunds and reversals always subtract the absolute amount, whatever sign the
                // payment came with.
                BigDecimal payAmount = negative ? payment.getAmount().abs().negate() : payment.getAmount();
                CashierTicketPayment ctp = findPayment(cashierTicketPayments, payment);
                // A payment whose type matches no list entry is not booked in the per-method
                // totals, although it is already in saleAmount.
                if (ctp != null) {
                    ctp.setAmount(ctp.getAmount().add(payAmount));
                    ctp.setCount(ctp.getCount() + (negative ? -1 : 1));
                }
            }
        }
        if (tax != null) {
            // Tax and service follow the same sign rule as the amount.
            taxAmount = taxAmount.add(negative ? tax.abs().negate() : tax);
        }
        if (service != null) {
            serviceAmount = serviceAmount.add(negative ? service.abs().negate() : service);
        }
        // Each entry adds its quantity and amount, negated on refunds and reversals, with null
        // fields counting as zero. Unlike the other booking methods this one does not save, so the
        // caller must call saveCashierData.
        if (passProductData != null) {
            for (PromotionPassProductData data : passProductData) {
                BigDecimal qty = data.totalQty == null ? BigDecimal.ZERO : data.totalQty;
                BigDecimal amt = data.totalAmount == null ? BigDecimal.ZERO : data.totalAmount;
                promotionPassProductData.totalQty = promotionPassProductData.totalQty.add(negative ? qty.negate() : qty);
                promotionPassProductData.totalAmount = promotionPassProductData.totalAmount.add(negative ? amt.negate() : amt);
            }
        }
    }

    /** Rebuilds the per-method lists from RamStatic.payMethods, keeping the amounts already booked. */
    public void updatePayments() {
        // prepayPayments and buyPassProductPayments are left as they are.
        cashierTicketPayments = rebuild(cashierTicketPayments);
        rechargePayments = rebuild(rechargePayments);
    }

    private static List<CashierTicketPayment> rebuild(List<CashierTicketPayment> old) {
        // Makes one entry per current pay method, in that order, carrying amount and count over
        // from an equal old entry. An old entry matching no current method is dropped with its
        // totals, and equal methods are added only once.
        List<CashierTicketPayment> list = new ArrayList<>(RamStatic.payMethods.size());
        for (SdkCustomerPayMethod payMethod : RamStatic.payMethods) {
            CashierTicketPayment ctp = new CashierTicketPayment(payMethod);
            int pos = old == null ? -1 : old.indexOf(ctp);
            if (pos > -1) {
                ctp.setAmount(old.get(pos).getAmount());
                ctp.setCount(old.get(pos).getCount());
            }
            if (!list.contains(ctp)) {
                list.add(ctp);
            }
        }
        return list;
    }

    /**
     * Returns the first entry whose method has the same type by SdkTicketPayment.sameType, or null
     * when none does.
     */
    private static CashierTicketPayment findPayment(List<CashierTicketPayment> list, SdkTicketPayment payment) {
        for (CashierTicketPayment ctp : list) {
            if (payment.sameType(ctp.getSdkCustomerPayMethod())) {
                return ctp;
            }
        }
        return null;
    }

    /**
     * Unlike rebuild, this appends an entry for an unknown method, so the recharge and pass-card
     * lists can hold methods that are not in RamStatic.payMethods. A later updatePayments drops
     * such recharge entries again.
     */
    private static CashierTicketPayment findOrAdd(List<CashierTicketPayment> list, SdkCustomerPayMethod payMethod) {
        CashierTicketPayment ctp = new CashierTicketPayment(payMethod);
        int pos = list.indexOf(ctp);
        if (pos > -1) {
            return list.get(pos);
        }
        list.add(ctp);
        return ctp;
    }

    /** Books a member (or shopping-card) recharge and its gift amount. */
    public void chargeCustomerMoney(BigDecimal rechargeMoney, BigDecimal giftMoney, SdkCustomerPayMethod payMethod) {
        // A null recharge counts as zero but is still booked: the method entry's count still rises
        // by one.
        BigDecimal money = rechargeMoney == null ? BigDecimal.ZERO : rechargeMoney;
        chargeAmount = chargeAmount.add(money);
        if (giftMoney != null) {
            giftAmount = giftAmount.add(giftMoney);
        }
        if (payMethod != null) {
            CashierTicketPayment ctp = findOrAdd(rechargePayments, payMethod);
            ctp.setAmount(ctp.getAmount().add(money));
            ctp.setCount(ctp.getCount() + 1);
            // Worked example: 100 recharged with 20 gift by a cash method adds 100 to
            // chargeAmount, 20 to giftAmount, 100 and one count to the cash recharge entry, and
            // 100 to chargeCashAmount. Codes not listed change only the per-method entry.
            Integer code = payMethod.getCode();
            if (code != null) {
                switch (code) {
                    case SdkCustomerPayMethod.CODE_CASH:
                        chargeCashAmount = chargeCashAmount.add(money);
                        break;
                    case SdkCustomerPayMethod.CODE_UNION:
                        chargeUnionAmount = chargeUnionAmount.add(money);
                        break;
                    case SdkCustomerPayMethod.CODE_ALIPAY:
                    case SdkCustomerPayMethod.CODE_ALIPAY_SCAN:
                        chargeAlipayAmount = chargeAlipayAmount.add(money);
                        break;
                    case SdkCustomerPayMethod.CODE_WXPAY:
                    case SdkCustomerPayMethod.CODE_WXPAY_SCAN:
                        chargeWxPayAmount = chargeWxPayAmount.add(money);
                        break;
                    default:
                        break;
                }
            }
        }
        saveCashierData();
    }

    /** Books the sale of a pass card (次卡). */
    public void buyPassProduct(BigDecimal price, SdkCustomerPayMethod payMethod) {
        BigDecimal money = price == null ? BigDecimal.ZERO : price;
        // Without a pay method nothing is booked and only the save runs. Only a cash method also
        // adds to buyPassProductCashAmount.
        if (payMethod != null) {
            CashierTicketPayment ctp = findOrAdd(buyPassProductPayments, payMethod);
            ctp.setAmount(ctp.getAmount().add(money));
            ctp.setCount(ctp.getCount() + 1);
            if (payMethod.getCode() != null && payMethod.getCode() == SdkCustomerPayMethod.CODE_CASH) {
                buyPassProductCashAmount = buyPassProductCashAmount.add(money);
            }
        }
        saveCashierData();
    }

    /** Books the refund of a pass card paid with the method named {@code payMethodName}. */
    public void refundPpassProduct(BigDecimal refundPrice, String payMethodName) {
        // The absolute value is taken, so 15 and -15 both subtract 15.
        BigDecimal money = refundPrice == null ? BigDecimal.ZERO : refundPrice.abs();
        for (CashierTicketPayment ctp : buyPassProductPayments) {
            SdkCustomerPayMethod payMethod = ctp.getSdkCustomerPayMethod();
            // The name is compared with both getName and getApiName, and only the first matching
            // entry is changed. With no match nothing is subtracted, but the data are still saved.
            if (payMethod != null && payMethodName != null
                    && (payMethodName.equals(payMethod.getName()) || payMethodName.equals(payMethod.getApiName()))) {
                ctp.setAmount(ctp.getAmount().subtract(money));
                ctp.setCount(ctp.getCount() - 1);
                if (payMethod.getCode() != null && payMethod.getCode() == SdkCustomerPayMethod.CODE_CASH) {
                    buyPassProductCashAmount = buyPassProductCashAmount.subtract(money);
                }
                break;
            }
        }
        saveCashierData();
    }

    public SdkCashier getLoginCashier() {
        return loginCashier;
    }

    public void setLoginCashier(SdkCashier loginCashier) {
        this.loginCashier = loginCashier;
    }

    public String getLoginDatetime() {
        return loginDatetime;
    }

    public void setLoginDatetime(String loginDatetime) {
        this.loginDatetime = loginDatetime;
    }

    public String getLogoutDatetime() {
        return logoutDatetime;
    }

    public void setLogoutDatetime(String logoutDatetime) {
        this.logoutDatetime = logoutDatetime;
    }

    public int getOddNum() {
        return oddNum;
    }

    public void setOddNum(int oddNum) {
        this.oddNum = oddNum;
    }

    public int getNetOddNum() {
        return netOddNum;
    }

    public int getBackOddNum() {
        return backOddNum;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    public BigDecimal getBackAmount() {
        return backAmount;
    }

    public void setBackAmount(BigDecimal backAmount) {
        this.backAmount = backAmount;
    }

    public BigDecimal getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(BigDecimal chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public void setChargeCashAmount(BigDecimal chargeCashAmount) {
        this.chargeCashAmount = chargeCashAmount;
    }

    public void setChargeUnionAmount(BigDecimal chargeUnionAmount) {
        this.chargeUnionAmount = chargeUnionAmount;
    }

    public void setChargeAlipayAmount(BigDecimal chargeAlipayAmount) {
        this.chargeAlipayAmount = chargeAlipayAmount;
    }

    public void setChargeWxPayAmount(BigDecimal chargeWxPayAmount) {
        this.chargeWxPayAmount = chargeWxPayAmount;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public BigDecimal getOnlinePayAmount() {
        return onlinePayAmount;
    }

    public void setOnlinePayAmount(BigDecimal onlinePayAmount) {
        this.onlinePayAmount = onlinePayAmount;
    }

    public BigDecimal getTakeOutOrderAmount() {
        return takeOutOrderAmount;
    }

    public BigDecimal getBuyPassProductCashAmount() {
        return buyPassProductCashAmount;
    }

    public void setBuyPassProductCashAmount(BigDecimal buyPassProductCashAmount) {
        this.buyPassProductCashAmount = buyPassProductCashAmount;
    }

    public BigDecimal getRevolvingAmount() {
        return revolvingAmount;
    }

    public void setRevolvingAmount(BigDecimal revolvingAmount) {
        this.revolvingAmount = revolvingAmount;
    }

    public BigDecimal getIncomeExpenseAmount() {
        return incomeExpenseAmount;
    }

    public BigDecimal getCustomerReturnAmount() {
        return customerReturnAmount;
    }

    public BigDecimal getThirdPartyPaymentAmount() {
        return thirdPartyPaymentAmount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public BigDecimal getServiceAmount() {
        return serviceAmount;
    }

    public BigDecimal getRealCash() {
        return realCash;
    }

    public boolean isBlindHandover() {
        return blindHandover;
    }

    /**
     * Returns the list itself, so changes by the caller change the booked totals.
     */
    public List<CashierTicketPayment> getCashierTicketPayments() {
        return cashierTicketPayments;
    }

    public List<CashierTicketPayment> getRechargePayments() {
        return rechargePayments;
    }

    public List<CashierTicketPayment> getPrepayPayments() {
        return prepayPayments;
    }

    public List<CashierTicketPayment> getBuyPassProductPayments() {
        return buyPassProductPayments;
    }

    public List<PromotionSummary> getPromotionSummaries() {
        return promotionSummaries;
    }

    public PromotionPassProductData getPromotionPassProductData() {
        return promotionPassProductData;
    }
}
