/*
 * Builds the recharge receipt: header, title, time, cashier, guiders, customer, then the amount
 * paid in, the gift, the gift card rule name, each shopping card with its balance, the new balance
 * and the pay method. The three amounts are fixed in the constructor. The guiders, charge rule,
 * shopping cards and pay method come from setters, which must be called before toPrintStrings. The
 * new balance is not read from the customer; it is computed from the amounts given to the
 * constructor.
 */
package cn.valririo.www.hardware.print.receipt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.hardware.printer.ReceiptLineBuilder;
import cn.valririo.www.hardware.printer.ReceiptPrinter;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkShoppingCard;

/**
 * Recharge receipt: the customer, the balance before, the amount paid in and the gift, the new
 * balance, the pay method and any shopping cards given.
 */
public class RechargePrintTask extends BasePrinter {

    private final SdkCashier cashier;
    private final SdkCustomer customer;
    /**
     * These three amounts pass through NumberUtils.nullToZero in the constructor, and
     * toPrintStrings then adds and compares them without null checks.
     */
    private final BigDecimal balanceBefore;
    private final BigDecimal rechargeAmount;
    private final BigDecimal giftAmount;
    private final String datetime;
    private List<SdkGuider> sdkGuiders;
    private ChargeRule chargeRule;
    private List<SdkShoppingCard> sdkShoppingCards;
    private String payMethodName;

    public RechargePrintTask(CashierData cashierData, SdkCustomer customer, BigDecimal balanceBefore,
                             BigDecimal rechargeAmount, BigDecimal giftAmount) {
        this.cashier = cashierData == null ? null : cashierData.getLoginCashier();
        this.customer = customer;
        this.balanceBefore = NumberUtils.nullToZero(balanceBefore);
        this.rechargeAmount = NumberUtils.nullToZero(rechargeAmount);
        this.giftAmount = NumberUtils.nullToZero(giftAmount);
        this.datetime = DateUtils.getCurrentDateTime();
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public void setChargeRule(ChargeRule chargeRule) {
        this.chargeRule = chargeRule;
    }

    public void setSdkShoppingCards(List<SdkShoppingCard> sdkShoppingCards) {
        this.sdkShoppingCards = sdkShoppingCards;
    }

    public void setPayMethodName(String payMethodName) {
        this.payMethodName = payMethodName;
    }

    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {
        this.printer = printer;
        ReceiptLineBuilder lineBuilder = new ReceiptLineBuilder(printer);
        List<String> lines = new ArrayList<>();
        lines.addAll(lineBuilder.getHeaderLines());
        lines.addAll(lineBuilder.getTitleLines(getResourceString(R.string.customer_recharge)));
        lines.addAll(lineBuilder.getNormalLines(getResourceString(R.string.time_str) + ": " + datetime));
        if (cashier != null) {
            lines.addAll(lineBuilder.getNormalLines(getResourceString(R.string.cashier_str) + cashier.getName()));
        }
        if (sdkGuiders != null) {
            for (SdkGuider guider : sdkGuiders) {
                lines.addAll(lineBuilder.getNormalLines(guider.getName()));
            }
        }
        if (customer != null) {
            lines.addAll(lineBuilder.getNormalLines(customer.getName() + " " + (customer.getNumber() == null ? "" : customer.getNumber())));
        }
        lines.add(lineBuilder.getDividerLine());
        lines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.customer_recharge), NumberUtils.formatNumber(rechargeAmount)));
        // signum treats 0.00 as zero, so a gift of 0.00 is left out as well.
        if (giftAmount.signum() != 0) {
            lines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.gift_money), NumberUtils.formatNumber(giftAmount)));
        }
        // Only the rule's gift shopping card rule name is printed; a rule without one adds no
        // line.
        if (chargeRule != null && chargeRule.getGiftShoppingCardRuleName() != null) {
            lines.addAll(lineBuilder.getNormalLines(chargeRule.getGiftShoppingCardRuleName()));
        }
        if (sdkShoppingCards != null) {
            for (SdkShoppingCard card : sdkShoppingCards) {
                lines.addAll(lineBuilder.getKeyValueLines(card.getName(), NumberUtils.formatNumber(card.getBalance())));
            }
        }
        // Example: a balance before of 50, a recharge of 100 and a gift of 20 print a balance of
        // 170.
        BigDecimal balanceAfter = balanceBefore.add(rechargeAmount).add(giftAmount);
        lines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.balance), NumberUtils.formatNumber(balanceAfter)));
        if (payMethodName != null) {
            lines.addAll(lineBuilder.getNormalLines(payMethodName));
        }
        lines.add(printer.lineEnd + printer.lineEnd);
        return lines;
    }
}
