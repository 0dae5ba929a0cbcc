/*
 * Builds the customer receipt lines for a ticket. The order is: header, optional printer name, a
 * title chosen by getTitle, the inherited ticket head, the web order number, the item lines
 * between dividers, then the total, each payment, change, the hit coupon's code, the member's name
 * and balance, and the remark. All fields are fixed in the constructors and only toPrintStrings
 * reads them. Of the status values, only the cancel status changes the output here; the others,
 * STATUS_ORDER included, get the sale or refund title.
 */
package cn.valririo.www.hardware.print.receipt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.checkout.vo.Coupon;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.hardware.printer.ReceiptLineBuilder;
import cn.valririo.www.hardware.printer.ReceiptPrinter;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * The customer receipt of a ticket. Status 0 is the sale (or refund) receipt, 2 a web order's
 * order receipt, 6 the cancel slip. Items are Products or SdkTicketItems. With a printer name the
 * receipt is one category printer's part of the order.
 */
public class OrderStatusPrintTask extends BasePrinter {

    public static final int STATUS_RECEIPT = 0;
    public static final int STATUS_ORDER = 2;
    public static final int STATUS_CANCEL = 6;

    private final Ticket ticket;
    private final List<?> items;
    private final int status;
    private final Coupon hitCoupon;
    private final String printerName;

    public OrderStatusPrintTask(Ticket ticket, List<?> items, int status, Coupon hitCoupon) {
        // A null printer name means no emphasized name line is printed.
        this(ticket, items, status, hitCoupon, null);
    }

    public OrderStatusPrintTask(Ticket ticket, List<?> items, int status, Coupon hitCoupon, String printerName) {
        this.ticket = ticket;
        this.items = items;
        this.status = status;
        this.hitCoupon = hitCoupon;
        this.printerName = printerName;
    }

    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {
        this.printer = printer;
        ReceiptLineBuilder lineBuilder = new ReceiptLineBuilder(printer);
        List<String> lines = new ArrayList<>();
        // Without a ticket or its SdkTicket nothing is printed, since the title and totals come
        // from it.
        if (ticket == null || ticket.getSdkTicket() == null) {
            return lines;
        }
        SdkTicket sdkTicket = ticket.getSdkTicket();
        lines.addAll(lineBuilder.getHeaderLines());
        if (printerName != null) {
            lines.addAll(lineBuilder.getEmphasizedLines(printerName));
        }
        lines.addAll(lineBuilder.getTitleLines(getTitle(sdkTicket)));
        lines.addAll(buildTicketHeadLines(lineBuilder, ticket));
        if (sdkTicket.getWebOrderNo() != null && sdkTicket.getWebOrderNo().length() > 0) {
            lines.addAll(lineBuilder.getNormalLines(sdkTicket.getWebOrderNo()));
        }
        lines.add(lineBuilder.getDividerLine());
        // A null item list still prints both dividers and the totals, with no item lines between
        // them.
        if (items != null) {
            for (Object item : items) {
                // The flag pair is the reverse of the kitchen slip's pair; the inherited builder
                // decides what each flag shows.
                lines.addAll(buildItemLines(lineBuilder, item, true, false));
            }
        }
        lines.add(lineBuilder.getDividerLine());
        lines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.all_amount), NumberUtils.formatNumber(sdkTicket.getTotalAmount())));
        if (ticket.getSdkTicketpayments() != null) {
            for (SdkTicketPayment payment : ticket.getSdkTicketpayments()) {
                // A payment without a name is labelled with its pay method value instead.
                String name = payment.getName() != null ? payment.getName() : payment.getPayMethod();
                lines.addAll(lineBuilder.getKeyValueLines(name, NumberUtils.formatNumber(payment.getAmount())));
            }
        }
        BigDecimal change = ticket.getChangeMoney();
        // Change is printed only when it is positive; null or zero leaves the line out.
        if (change != null && change.signum() > 0) {
            lines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.change), NumberUtils.formatNumber(change)));
        }
        if (hitCoupon != null && hitCoupon.getCode() != null) {
            lines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.coupon), hitCoupon.getCode()));
        }
        SdkCustomer customer = sdkTicket.getSdkCustomer();
        // A uid of 0 counts as no member, so no member block is printed. A null member number
        // prints the name followed by a single space.
        if (customer != null && customer.getUid() != 0) {
            lines.add(lineBuilder.getDividerLine());
            lines.addAll(lineBuilder.getNormalLines(customer.getName() + " " + (customer.getNumber() == null ? "" : customer.getNumber())));
            if (ticket.getCustomerBalance() != null) {
                lines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.balance), NumberUtils.formatNumber(ticket.getCustomerBalance())));
            }
        }
        if (ticket.getRemark() != null && ticket.getRemark().length() > 0) {
            lines.addAll(lineBuilder.getNormalLines(getResourceString(R.string.remark) + ": " + ticket.getRemark()));
        }
        // Three line ends feed the paper past the last printed line.
        lines.add(printer.lineEnd + printer.lineEnd + printer.lineEnd);
        return lines;
    }

    /**
     * Cancel comes before refund, so a cancelled refund ticket still gets the cancel title.
     * getRefund() equal to 1 gives the refund title; every other case gets the sale receipt title.
     */
    private String getTitle(SdkTicket sdkTicket) {
        if (status == STATUS_CANCEL) {
            return getResourceString(R.string.order_cancel);
        }
        if (sdkTicket.getRefund() == 1) {
            return getResourceString(R.string.refund_order);
        }
        return getResourceString(R.string.sale_receipt);
    }
}
