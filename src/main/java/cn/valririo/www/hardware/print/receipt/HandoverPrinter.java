/*
 * Turns a cashier's shift data into the text lines of a handover receipt. renderPrintStrings is
 * the entry point: it stores the printer, builds the ReceiptLineBuilder and picks column widths.
 * It then appends the header, title and cashier block, the money and payment block, and finally
 * the promotion table. Every section reads the CashierData captured in the constructor, and the
 * afterCrash and historyHandover flags, set beforehand, choose the title.
 */
package cn.valririo.www.hardware.print.receipt;

import android.text.TextUtils;

import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.printer.ReceiptLineBuilder;
import cn.valririo.www.hardware.printer.ReceiptPrinter;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.PromotionPassProductData;
import cn.valririo.www.mo.PromotionSummary;
import cn.valririo.www.order.OnlinePayApi;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HandoverPrinter extends BasePrinter {

    /**
     * Created anew in each renderPrintStrings call; the section builders use it without a null
     * check, so they rely on that call having run first.
     */
    private ReceiptLineBuilder lineBuilder;

    /**
     * 崩溃后换班
     */
    private boolean afterCrash = false;

    /**
     * When true, its title takes precedence over afterCrash in buildCashierLines.
     */
    private boolean historyHandover = false;

    /**
     * Column widths for the promotion table; renderPrintStrings overwrites both on every call
     * according to maxLineLen, so these starting values are never used for printing.
     */
    private int promotionTypeWidth = 14;
    private int numberWidth = 6;

    /**
     * Set in buildHandoverLines and read afterwards by buildCashierLines to decide whether the
     * real cash line is printed.
     */
    private boolean isBlindHandover = false;

    private CashierData cashierData;

    @Override
    public List toPrintStrings(ReceiptPrinter printer) {
        return renderPrintStrings(printer);
    }

    /**
     * Keeps the object returned by deepCopy rather than the argument itself, and every section
     * reads this field.
     */
    public HandoverPrinter(CashierData cashierData) {
        this.cashierData = cashierData.deepCopy();
    }

    public boolean isAfterCrash() {
        return afterCrash;
    }

    public void setAfterCrash(boolean afterCrash) {
        this.afterCrash = afterCrash;
    }

    public void setHistoryHandover(boolean historyHandover) {
        this.historyHandover = historyHandover;
    }

    /**
     * Public but depends on lineBuilder and printer set by renderPrintStrings. isBlindHandover is
     * updated here before buildCashierLines reads it, so these steps must stay in this order.
     */
    public ArrayList<String> buildHandoverLines(CashierData cashierData) {
        ArrayList<String> lines = new ArrayList<>();

        isBlindHandover = cashierData.isBlindHandover();

        lines.addAll(lineBuilder.getHeaderLines());
        lines.addAll(buildCashierLines(cashierData.getLoginCashier()));
        lines.addAll(buildAmountLines(cashierData));

        return lines;
    }

    /**
     * The title is chosen as history, then after-crash, then normal handover, checked in that
     * order. The name comes from sdkCashier, but the login and logout times and the real cash come
     * from the cashierData field.
     */
    private ArrayList<String> buildCashierLines(SdkCashier sdkCashier) {
        ArrayList<String> cashierLines = new ArrayList<>();

        if (historyHandover) {
            cashierLines.addAll(lineBuilder.getTitleLines(getResourceString(R.string.history_handover)));
        } else {
            if (afterCrash) {
                cashierLines.addAll(lineBuilder.getTitleLines(getResourceString(R.string.handover_after_crash)));
            } else {
                cashierLines.addAll(lineBuilder.getTitleLines(getResourceString(R.string.handover_data)));
            }
        }

        // A cashier named A with job number 7 gives A-7.
        String cashierInfo = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        cashierLines.add(getResourceString(R.string.cashier_str) + cashierInfo + printer.lineEnd);
        cashierLines.add(getResourceString(R.string.start) + cashierData.getLoginDatetime() + printer.lineEnd);
        cashierLines.add(getResourceString(R.string.end) + cashierData.getLogoutDatetime() + printer.lineEnd);

        if (isBlindHandover) {
            cashierLines.add(getResourceString(R.string.cashier_real_cash) + NumberUtils.formatNumber(cashierData.getRealCash()) + printer.lineEnd);
        }

        return cashierLines;
    }

    /**
     * An empty list yields no lines at all, not even the header. Otherwise the output is a header
     * row, a divider, one row per promotion and a closing divider; each row holds type, item
     * quantity, receipt count and amount, padded to promotionTypeWidth, numberWidth, numberWidth
     * and numberWidth + 4.
     */
    private ArrayList<String> buildPromotionLines(List<PromotionSummary> promotions) {
        ArrayList<String> promotionLines = new ArrayList<>();

        if (promotions.size() > 0) {
            // 促销名等title
            StringBuffer sb2 = new StringBuffer(maxLineLen);
            sb2.append(StringUtils.padEnd(' ', promotionTypeWidth, getResourceString(R.string.promotion_type), printer));
            sb2.append(StringUtils.padStart(' ', numberWidth, getResourceString(R.string.qty), printer));
            sb2.append(StringUtils.padStart(' ', numberWidth, getResourceString(R.string.all_odd), printer));
            sb2.append(StringUtils.padStart(' ', numberWidth + 4, getResourceString(R.string.amount), printer));
            sb2.append(printer.lineEnd);
            promotionLines.add(sb2.toString());

            promotionLines.add(lineBuilder.getDividerLine());


            // 各促销活动的汇总
            for (PromotionSummary ps : promotions) {
                // The one buffer serves every row, so it is cleared before each.
                sb2.delete(0, sb2.length());
                // 根据促销活动名称获取字符串资源
                Integer promoNameId = AppConstants.promotionTypeMap.get(ps.getPromotionName());
                // Promotions whose name has no entry in AppConstants.promotionTypeMap get no row
                // at all.
                if (promoNameId != null) {
                    sb2.append(StringUtils.padEnd(' ', promotionTypeWidth, PosApplication.getInstance().getString(promoNameId), printer));
                } else {
                    continue;
                }
                sb2.append(StringUtils.padStart(' ', numberWidth, NumberUtils.formatNumber(ps.getItemQty()), printer));
                sb2.append(StringUtils.padStart(' ', numberWidth, ps.getReceiptCnt() + "", printer));
                sb2.append(StringUtils.padStart(' ', numberWidth + 4, NumberUtils.formatNumber(ps.getAmount()), printer));
                sb2.append(printer.lineEnd);

                promotionLines.add(sb2.toString());
            }

            promotionLines.add(lineBuilder.getDividerLine());
        }

        return promotionLines;
    }

    /**
     * Builds the money section in a fixed order: order count, sales and returns, cash box, cash
     * and third-party lines, recharge, gift and revolving amounts, pass-product purchases, income
     * and expense, online and takeout earnings, per-method payments, the tax breakdown, and
     * prepayments.
     */
    private ArrayList<String> buildAmountLines(CashierData cashierData) {
        ArrayList<String> amountLines = new ArrayList<>();
        ArrayList<String> customerPayLines = new ArrayList<>();

        amountLines.add(lineBuilder.getDividerLine());

        // The count shown is the sum of getOddNum and getNetOddNum.
        amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.all_odd), (cashierData.getOddNum() + cashierData.getNetOddNum()) + ""));
        String allAmount = NumberUtils.formatNumber(cashierData.getSaleAmount());

        // Any nonzero return amount, positive or negative, appends the not-contain-return note to
        // the sales figure.
        BigDecimal backAmount = cashierData.getBackAmount();
        if (backAmount.compareTo(BigDecimal.ZERO) != 0) {
            allAmount = allAmount + getResourceString(R.string.not_contain_return_amount);
        }

        String passProductSummary = getPassProductSummary();
        if(!TextUtils.isEmpty(passProductSummary)){
            amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.all_amount) + passProductSummary, allAmount));
        }else{
            amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.all_amount), allAmount));
        }

        amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.return_money), NumberUtils.formatNumber(backAmount)));
        List<CashierTicketPayment> ticketPayments = cashierData.getCashierTicketPayments();
        List<CashierTicketPayment> prepayPayments = cashierData.getPrepayPayments();
        // BigDecimal is immutable, so each add below yields a new value and cashTotal keeps the
        // amount from before the extra terms. Example: ticket cash 100 and income-expense -20 give
        // cash 80; adding recharge cash 50, pass-product cash 30, revolving 10 and customer return
        // -5 gives a cash box of 165.
        BigDecimal moneyInBox = OnlinePayApi.sumCashAmount(ticketPayments).add(cashierData.getIncomeExpenseAmount());
        BigDecimal total = moneyInBox.add(BigDecimal.ZERO);

        // 现金充值金额
        BigDecimal rechargePayCash = BigDecimal.ZERO;

        // 客户充值
        List<CashierTicketPayment> rechargePayments = cashierData.getRechargePayments();
        // Only the first recharge payment whose method code is 1 counts as cash; the break stops
        // at it, and with no match the term stays zero.
        for (CashierTicketPayment ctp : rechargePayments) {
            if (ctp.getSdkCustomerPayMethod().getCode() == 1) {
                rechargePayCash = ctp.getAmount();
                break;
            }
        }

        // 现金 = 客票付款现金金额 + 现金收入
        BigDecimal cashTotal = total;

        // cashbox = 客票付款现金金额 + 现金收入 + 收钱充值 + 购买通票金额 + 换钱金额 + 客户反向充值金额
        total = total.add(rechargePayCash);
        total = total.add(cashierData.getBuyPassProductCashAmount());
        total = total.add(cashierData.getRevolvingAmount());
        total = total.add(cashierData.getCustomerReturnAmount());
        BigDecimal cashBox = total;

        amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.cashbox_money), NumberUtils.formatNumber(cashBox)));

        amountLines.add(lineBuilder.getDividerLine());

        // The cash line is left out when AppSettings.company is ibox, and only koolpos adds a
        // third-party payment line.
        if (!AppSettings.company.equals("ibox")) {
            amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.cash), NumberUtils.formatNumber(cashTotal)));
        }

        if (AppSettings.company.equals("koolpos")) {
            amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.pay_type_koolpos), NumberUtils.formatNumber(cashierData.getThirdPartyPaymentAmount())));
        }

        // 客户收钱充值金额
        StringBuilder rechargeSb = new StringBuilder(256);
        // Each payment is written as name:amount plus a comma and the last comma is removed after
        // the loop, so two payments give name:amount,name:amount. A nonzero display id selects the
        // resource name, else the API name. With no recharge payments the line still prints with
        // an empty value.
        for (CashierTicketPayment ctp : rechargePayments) {
            SdkCustomerPayMethod payMethod = ctp.getSdkCustomerPayMethod();

            int payNameId = payMethod.getDisplayNameId();
            if (payNameId == 0) {
                rechargeSb.append(payMethod.getApiName());
            } else {
                rechargeSb.append(getResourceString(payNameId));
            }

            rechargeSb.append(':');
            rechargeSb.append(NumberUtils.formatNumber(ctp.getAmount()));
            rechargeSb.append(',');
        }

        if (rechargeSb.length() > 0) {
            rechargeSb.deleteCharAt(rechargeSb.length() - 1);
        }
        amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.customer_recharge), rechargeSb.toString()));

        // The reverse recharge line appears only when the customer return amount is below zero.
        if (cashierData.getCustomerReturnAmount().compareTo(BigDecimal.ZERO) < 0) {
            amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.customer_reverse_recharge), NumberUtils.formatNumber(cashierData.getCustomerReturnAmount())));
        }
        amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.gift_money), NumberUtils.formatNumber(cashierData.getGiftAmount())));
        amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.resolve_money), NumberUtils.formatNumber(cashierData.getRevolvingAmount())));

        // 购买通票
        StringBuilder buyProductSb = new StringBuilder(256);
        // Same name:amount list format as the recharge line, built from the pass-product purchase
        // payments.
        for (CashierTicketPayment ctp : cashierData.getBuyPassProductPayments()) {
            SdkCustomerPayMethod payMethod = ctp.getSdkCustomerPayMethod();

            int payNameId = payMethod.getDisplayNameId();
            if (payNameId == 0) {
                buyProductSb.append(payMethod.getApiName());
            } else {
                buyProductSb.append(getResourceString(payNameId));
            }

            buyProductSb.append(':');
            buyProductSb.append(NumberUtils.formatNumber(ctp.getAmount()));
            buyProductSb.append(',');
        }

        if (buyProductSb.length() > 0) {
            buyProductSb.deleteCharAt(buyProductSb.length() - 1);
        }
        String buyPassProduct = buyProductSb.toString();
        amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.buy_pass_product), buyPassProduct));

        //收入支出
        amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.cash_income_expense), NumberUtils.formatNumber(cashierData.getIncomeExpenseAmount())));

        // Online and takeout earnings lines appear only for amounts above zero.
        if (cashierData.getOnlinePayAmount().compareTo(BigDecimal.ZERO) > 0) {
            amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.web_order_earning), NumberUtils.formatNumber(cashierData.getOnlinePayAmount())));
        }

        if (cashierData.getTakeOutOrderAmount().compareTo(BigDecimal.ZERO) > 0) {
            amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.takeout_order_earning), NumberUtils.formatNumber(cashierData.getTakeOutOrderAmount())));
        }

        amountLines.add(lineBuilder.getDividerLine());

        // For the landiERP company, duplicates as judged by contains, and so by the payments'
        // equals, are dropped, keeping the first occurrence and the original order.
        boolean isLandiErp = "landiERP".equals(AppSettings.company);

        if (isLandiErp) {
            // 去除重复的付款记录
            List<CashierTicketPayment> distinctPayments = new ArrayList<>();
            for (CashierTicketPayment ctp : ticketPayments) {
                if (!distinctPayments.contains(ctp)) {
                    distinctPayments.add(ctp);
                }
            }
            ticketPayments = distinctPayments;
        }

        for (CashierTicketPayment ctp : ticketPayments) {

            SdkCustomerPayMethod payMethod = ctp.getSdkCustomerPayMethod();

            int enableType = payMethod.getEnable();
            // A method is listed when its enable value is anything but 0, 3 or 5, or, under
            // landiERP, when its amount is positive. A count above zero is put before the amount,
            // as (3) followed by the formatted amount.
            if ((enableType != 0 && enableType != 3 && enableType != 5)
                    || (isLandiErp && ctp.getAmount().compareTo(BigDecimal.ZERO) > 0)) {
                int payNameId = payMethod.getDisplayNameId();
                String configuredName = payNameId != 0 ? PosApplication.getInstance().getString(payNameId) : payMethod.getApiName();
                int count = ctp.getCount();
                String countStr = "";
                if (count > 0) {
                    countStr = "(" + count + ") ";
                }
                amountLines.addAll(lineBuilder.getKeyValueLines(configuredName, countStr + NumberUtils.formatNumber(ctp.getAmount())));
            } else {
                // Methods failing that test are still listed, under their plain name, when the
                // code is 39, 40, 41 or -193 and the amount is nonzero.
                int customerPayCode = payMethod.getCode();
                if ((customerPayCode == 39
                        || customerPayCode == 40
                        || customerPayCode == 41
                        || customerPayCode == -193)
                        && ctp.getAmount().compareTo(BigDecimal.ZERO) != 0) {
                    amountLines.addAll(lineBuilder.getKeyValueLines(payMethod.getName(), NumberUtils.formatNumber(ctp.getAmount())));
                }
            }

            // 扫码类支付方式下列出各明细
            int customerPayCode = payMethod.getCode();
            // For a payment with one of these codes the whole payment list is walked again,
            // printing, indented by four spaces, each payment flagged as one of the scan types;
            // OCBC sale entries count only under -10005 and OCBC scan entries only under -10006.
            // This repeats for every qualifying outer payment.
            if (customerPayCode == -10000 || customerPayCode == -10001 || customerPayCode == -10002 || customerPayCode == -10003
                    || customerPayCode == -10005 || customerPayCode == -10006 || customerPayCode == -30002) {
                for (CashierTicketPayment ctp2 : ticketPayments) {

                    SdkCustomerPayMethod pay2 = ctp2.getSdkCustomerPayMethod();
                    int displayNameId = pay2.getDisplayNameId();
                    // Detail labels fall back to getName, not the API name, when there is no
                    // display id.
                    String name = "    " + (displayNameId == 0 ? pay2.getName() : getResourceString(displayNameId));
                    if (!pay2.isAllinPayScan() && !pay2.isUmpPayScan() && !pay2.isSxfPayScan() && !pay2.isLklPayScan() && !(pay2.isOCBCSale() && customerPayCode == -10005) && !(pay2.isOCBCScan() && customerPayCode == -10006) && !pay2.isHuiFuPayScan() && !pay2.isFuiouScan()) {
                        continue;
                    }

                    int count = ctp2.getCount();
                    String countStr = "";
                    if (count > 0) {
                        countStr = "(" + count + ") ";
                    }
                    amountLines.addAll(lineBuilder.getKeyValueLines(name, countStr + NumberUtils.formatNumber(ctp2.getAmount())));
                }
            }
        }

        amountLines.add(lineBuilder.getDividerLine());

        // The block prints when either rate is non-null and nonzero. Net amount is sales minus
        // whichever of the tax and service amounts are non-null, so sales 110, tax 8 and service 2
        // give 100.
        BigDecimal taxFee = RamStatic.userOption.getTaxFeeRate();
        BigDecimal serviceFee = RamStatic.userOption.getServiceFeeRate();

        if ((taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) || (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0)) {

            BigDecimal taxAmount = cashierData.getTaxAmount();
            BigDecimal serviceAmount = cashierData.getServiceAmount();
            BigDecimal netAmount = cashierData.getSaleAmount();

            if (taxAmount != null) {
                netAmount = netAmount.subtract(taxAmount);
            }

            if (serviceAmount != null) {
                netAmount = netAmount.subtract(serviceAmount);
            }

            amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.handover_net_amount), NumberUtils.formatNumber(netAmount)));
            amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.service_amount), NumberUtils.formatNumber(serviceAmount)));
            amountLines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.tax_amount), NumberUtils.formatNumber(taxAmount)));

            amountLines.add(lineBuilder.getDividerLine());
        }

        // Rows go into customerPayLines first because the total line must precede them and the
        // total is known only after the loop. That total line ends with a newline character rather
        // than printer.lineEnd.
        if (prepayPayments != null && prepayPayments.size() > 0) {
            BigDecimal prepayAmount = BigDecimal.ZERO;
            for (CashierTicketPayment ctp : prepayPayments) {
                prepayAmount = prepayAmount.add(ctp.getAmount());
                String configuredName = ctp.getSdkCustomerPayMethod().getName();
                int count = ctp.getCount();
                String countStr = "";
                if (count > 0) {
                    countStr = "(" + count + ") ";
                }
                customerPayLines.addAll(lineBuilder.getKeyValueLines(configuredName, countStr + NumberUtils.formatNumber(ctp.getAmount())));
            }
            amountLines.add(getResourceString(R.string.prepay_amount) + NumberUtils.formatNumber(prepayAmount) + "\n");
            amountLines.addAll(customerPayLines);
        }

        return amountLines;
    }

    /**
     * Synchronized because it writes the printer, lineBuilder and width fields that the section
     * builders share. A 32-column line gets widths 12 and 6; any other width gets 14 and 8.
     */
    public synchronized ArrayList<String> renderPrintStrings(ReceiptPrinter printer) {
        this.printer = printer;
        lineBuilder = new ReceiptLineBuilder(printer);

        if (maxLineLen == 32) {
            promotionTypeWidth = 12;
            numberWidth = 6;
        } else {
            promotionTypeWidth = 14;
            numberWidth = 8;
        }

        ArrayList<String> lines = new ArrayList<>();

        lines.addAll(buildHandoverLines(cashierData));
        lines.addAll(buildPromotionLines(cashierData.getPromotionSummaries()));

        return lines;
    }

    /**
     * Returns null when there is no pass-product data, which the caller checks with
     * TextUtils.isEmpty; otherwise the formatted resource text with quantity first and amount
     * second.
     */
    private String getPassProductSummary() {
        PromotionPassProductData promotionPassProductData = cashierData.getPromotionPassProductData();
        if (promotionPassProductData != null) {
            String totalAmount = NumberUtils.formatNumber(promotionPassProductData.totalAmount);
            String totalQty = NumberUtils.formatNumber(promotionPassProductData.totalQty);

            return PosApplication.getInstance().getString(R.string.handover_pass_product, totalQty, totalAmount);
        }

        return null;
    }
}
