/*
 * Builds the slip printed when a pass product is used: header, title, time, cashier and customer,
 * then the pass name, the times used now and the times left. The time is read when the object is
 * constructed, so a task printed later still shows when it was made.
 */
package cn.valririo.www.hardware.print.receipt;

import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.checkout.model.PassProduct;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.hardware.printer.ReceiptLineBuilder;
import cn.valririo.www.hardware.printer.ReceiptPrinter;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;

/**
 * Slip for a pass product used at checkout: the pass, the times used now and the times left.
 */
public class PassProductDeductTask extends BasePrinter {

    private final SdkCashier cashier;
    private final SdkCustomer customer;
    private final PassProduct passProduct;
    private final int usedTimes;
    private final int availableTimes;
    private final String datetime;

    /**
     * usedTimes and availableTimes are printed as given; nothing here works out one from the
     * other.
     */
    public PassProductDeductTask(SdkCashier cashier, SdkCustomer customer, PassProduct passProduct, int usedTimes, int availableTimes) {
        this.cashier = cashier;
        this.customer = customer;
        this.passProduct = passProduct;
        this.usedTimes = usedTimes;
        this.availableTimes = availableTimes;
        this.datetime = DateUtils.getCurrentDateTime();
    }

    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {
        this.printer = printer;
        ReceiptLineBuilder lineBuilder = new ReceiptLineBuilder(printer);
        List<String> lines = new ArrayList<>();
        lines.addAll(lineBuilder.getHeaderLines());
        lines.addAll(lineBuilder.getTitleLines(getResourceString(R.string.pay_type_pass_product)));
        lines.addAll(lineBuilder.getNormalLines(getResourceString(R.string.time_str) + ": " + datetime));
        // The cashier, customer and pass lines are each left out when their object is null.
        if (cashier != null) {
            lines.addAll(lineBuilder.getNormalLines(getResourceString(R.string.cashier_str) + cashier.getName()));
        }
        if (customer != null) {
            // A null member number leaves just the name and a trailing space.
            lines.addAll(lineBuilder.getNormalLines(customer.getName() + " " + (customer.getNumber() == null ? "" : customer.getNumber())));
        }
        lines.add(lineBuilder.getDividerLine());
        if (passProduct != null) {
            lines.addAll(lineBuilder.getEmphasizedLines(passProduct.getProductName()));
        }
        // Used times are printed with a leading minus, so 2 uses print as -2.
        lines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.times), "-" + usedTimes));
        lines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.remain_time), String.valueOf(availableTimes)));
        lines.add(printer.lineEnd + printer.lineEnd);
        return lines;
    }
}
