/*
 * Builds the receipt for buying a pass product: header, title, time, cashier, guiders, customer,
 * then the pass name, price, times left and expiry date, and the pay method. The constructor takes
 * the logged-in cashier from CashierData and fixes the time. The setters for the print flag and
 * the guiders count only if they run before toPrintStrings. When printing is turned off,
 * toPrintStrings still records the printer but returns an empty list.
 */
package cn.valririo.www.hardware.print.receipt;

import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.checkout.model.PassProduct;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.hardware.printer.ReceiptLineBuilder;
import cn.valririo.www.hardware.printer.ReceiptPrinter;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;

/**
 * Receipt for buying (or returning) a pass product: the customer, the pass, its price and the
 * pay method. With printing turned off the job has no lines.
 */
public class PassProductPrintTask extends BasePrinter {

    private final SdkCashier cashier;
    private final SdkCustomer customer;
    private final PassProduct passProduct;
    private final String payMethodName;
    private final String datetime;
    private boolean printEnabled = true;
    /**
     * Optional guiders, each printed on its own line under the cashier; null prints none.
     */
    private List<SdkGuider> sdkGuiders;

    public PassProductPrintTask(CashierData cashierData, SdkCustomer customer, PassProduct passProduct, String payMethodName) {
        // A null CashierData leaves the cashier null, and the cashier line is then left out.
        this.cashier = cashierData == null ? null : cashierData.getLoginCashier();
        this.customer = customer;
        this.passProduct = passProduct;
        this.payMethodName = payMethodName;
        // Read at construction, so the receipt shows when the task was made.
        this.datetime = DateUtils.getCurrentDateTime();
    }

    public void setPrintEnabled(boolean printEnabled) {
        this.printEnabled = printEnabled;
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {
        this.printer = printer;
        List<String> lines = new ArrayList<>();
        // Checked before any line is built, so a task with printing off prints not even the
        // header.
        if (!printEnabled) {
            return lines;
        }
        ReceiptLineBuilder lineBuilder = new ReceiptLineBuilder(printer);
        lines.addAll(lineBuilder.getHeaderLines());
        lines.addAll(lineBuilder.getTitleLines(getResourceString(R.string.buy_pass_product)));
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
        if (passProduct != null) {
            lines.addAll(lineBuilder.getEmphasizedLines(passProduct.getProductName()));
            // The price and the times left both come from the pass object as it was passed in.
            lines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.amount), NumberUtils.formatNumber(passProduct.getPrice())));
            lines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.remain_time), String.valueOf(passProduct.getAvailableTimes())));
            // The expiry date is printed as the text the pass holds, and only when it is not null.
            if (passProduct.getExpireDate() != null) {
                lines.addAll(lineBuilder.getNormalLines(passProduct.getExpireDate()));
            }
        }
        if (payMethodName != null) {
            lines.addAll(lineBuilder.getNormalLines(payMethodName));
        }
        lines.add(printer.lineEnd + printer.lineEnd);
        return lines;
    }
}
