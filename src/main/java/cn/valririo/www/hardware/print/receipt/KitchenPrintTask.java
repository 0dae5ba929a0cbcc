/*
 * Builds the text lines of a kitchen slip from a ticket and its items, which are either Products
 * or SdkTicketItems, for one kitchen printer. The constructors fix the ticket, the items and the
 * printer target. The setters for print mode, refund state, cancel flag and copies take effect
 * only if they are called before toPrintStrings, because that method reads them while it builds.
 * toPrintStrings first groups the items into slips. Then, for each copy, it writes every slip:
 * header, kitchen name, an optional cancel or refund title, the inherited ticket head lines, the
 * item lines between dividers, and the ticket remark.
 */
package cn.valririo.www.hardware.print.receipt;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.hardware.printer.ReceiptLineBuilder;
import cn.valririo.www.hardware.printer.ReceiptPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * Kitchen slip for one kitchen printer (index 0-3 or a printer uid): the order's mark number or
 * table and the items to make, in large print.
 */
public class KitchenPrintTask extends BasePrinter {

    private final Ticket ticket;
    /**
     * Holds Products or SdkTicketItems, depending on the constructor used, and each element is
     * passed to the inherited buildItemLines as a plain Object.
     */
    private final List<?> items;
    private final long printerIndex;
    /** Whether the items may also go to label printing. */
    private final boolean labelPrint;
    /** 0: all items on one slip; 1: one slip per item. */
    private int printMode;
    /** 1: the items were refunded. */
    private int refundState;
    /** 1: the order was cancelled. */
    private int cancelFlag;
    private int copies = 1;

    public KitchenPrintTask(Ticket ticket, List<Product> products, long printerIndex) {
        this.ticket = ticket;
        this.items = products;
        this.printerIndex = printerIndex;
        // The Product constructor never marks the items for label printing.
        this.labelPrint = false;
    }

    public KitchenPrintTask(Ticket ticket, List<SdkTicketItem> ticketItems, long printerIndex, boolean labelPrint) {
        this.ticket = ticket;
        this.items = ticketItems;
        this.printerIndex = printerIndex;
        this.labelPrint = labelPrint;
    }

    public void setPrintMode(int printMode) {
        this.printMode = printMode;
    }

    public void setRefundState(int refundState) {
        this.refundState = refundState;
    }

    public void setCancelFlag(int cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public boolean isLabelPrint() {
        return labelPrint;
    }

    public long getPrinterIndex() {
        return printerIndex;
    }

    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {
        // Stored in the inherited field so that the inherited helpers called below
        // (getKitchenName, buildTicketHeadLines, buildItemLines) work with the same printer.
        this.printer = printer;
        ReceiptLineBuilder lineBuilder = new ReceiptLineBuilder(printer);
        List<String> lines = new ArrayList<>();
        // No items gives an empty list, so nothing is printed, not even a header.
        if (items == null || items.isEmpty()) {
            return lines;
        }
        List<List<?>> slips = new ArrayList<>();
        // Mode 1 wraps each item in its own one-element list. Any other value, including the
        // default 0, keeps the whole list as one slip. For example, 3 items in mode 1 give 3
        // slips.
        if (printMode == 1) {
            for (Object item : items) {
                List<Object> one = new ArrayList<>(1);
                one.add(item);
                slips.add(one);
            }
        } else {
            slips.add(items);
        }
        // A copies value of 0 or less still prints once. Copies repeat the whole set of slips, so
        // 3 items a, b, c in mode 1 with 2 copies print 6 slips in the order a, b, c, a, b, c.
        for (int copy = 0; copy < Math.max(copies, 1); copy++) {
            for (List<?> slip : slips) {
                lines.addAll(lineBuilder.getHeaderLines());
                // A null kitchen name skips the title line instead of printing an empty one; the
                // name is looked up again for every slip.
                String kitchenName = getKitchenName(printerIndex);
                if (kitchenName != null) {
                    lines.addAll(lineBuilder.getTitleLines(kitchenName));
                }
                // A cancelled order comes first: when both flags are 1, only the cancel title is
                // printed.
                if (cancelFlag == 1) {
                    lines.addAll(lineBuilder.getTitleLines(getResourceString(R.string.order_cancel)));
                } else if (refundState == 1) {
                    lines.addAll(lineBuilder.getTitleLines(getResourceString(R.string.refund_order)));
                }
                lines.addAll(buildTicketHeadLines(lineBuilder, ticket));
                lines.add(lineBuilder.getDividerLine());
                for (Object item : slip) {
                    // The two flags select how the inherited builder lays out the items;
                    // OrderStatusPrintTask passes the reverse pair.
                    lines.addAll(buildItemLines(lineBuilder, item, false, true));
                }
                lines.add(lineBuilder.getDividerLine());
                if (ticket != null && ticket.getRemark() != null && ticket.getRemark().length() > 0) {
                    lines.addAll(lineBuilder.getNormalLines(getResourceString(R.string.remark) + ": " + ticket.getRemark()));
                }
                // Two extra line ends after each slip put space between one slip and the next on
                // the paper.
                lines.add(printer.lineEnd + printer.lineEnd);
            }
        }
        return lines;
    }
}
