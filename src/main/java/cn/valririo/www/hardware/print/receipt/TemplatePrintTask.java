/*
 * Builds a sale receipt laid out as a fixed-width table with name, quantity, price and amount
 * columns, followed by the total and each payment. toPrintStrings works out the column widths from
 * the inherited maxLineLen. row pads each cell with StringUtils against the current printer, so
 * the printer field must be set before row is called.
 */
package cn.valririo.www.hardware.print.receipt;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.hardware.printer.ReceiptLineBuilder;
import cn.valririo.www.hardware.printer.ReceiptPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * The sale receipt in the dot-matrix layout ("针式基础模板"): a table with name, quantity, price and
 * amount columns.
 */
public class TemplatePrintTask extends BasePrinter {

    private final Ticket ticket;
    private final List<Product> products;

    public TemplatePrintTask(Ticket ticket, List<Product> products) {
        this.ticket = ticket;
        this.products = products;
    }

    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {
        this.printer = printer;
        ReceiptLineBuilder lineBuilder = new ReceiptLineBuilder(printer);
        List<String> lines = new ArrayList<>();
        if (ticket == null || ticket.getSdkTicket() == null) {
            return lines;
        }
        int numberWidth = 12;
        // The three number columns take 36 characters and the name column gets the rest, with a
        // floor of 8. Example: a maxLineLen of 48 gives a name width of 12; a maxLineLen of 40
        // would leave 4, which the floor raises to 8.
        int nameWidth = Math.max(maxLineLen - 3 * numberWidth, 8);

        lines.addAll(lineBuilder.getHeaderLines());
        lines.addAll(lineBuilder.getTitleLines(getResourceString(R.string.sale_receipt)));
        lines.addAll(buildTicketHeadLines(lineBuilder, ticket));
        lines.add(lineBuilder.getDividerLine());
        // The heading row leaves the name and price headings blank and labels only the quantity
        // and amount columns.
        lines.add(row(nameWidth, numberWidth, "", getResourceString(R.string.qty), "", getResourceString(R.string.amount)));
        if (products != null) {
            for (Product product : products) {
                String name = product.getSdkProduct().getName();
                // A name longer than the column is split into parts: the first part goes into the
                // row with the numbers, and the rest follow on lines of their own.
                ArrayList<String> nameParts = lineBuilder.splitLines(name, nameWidth, true);
                // An empty split result leaves the name cell blank.
                String first = nameParts.isEmpty() ? "" : nameParts.get(0);
                lines.add(row(nameWidth, numberWidth, first, NumberUtils.formatNumber(product.getQty()),
                        NumberUtils.formatNumber(product.getSdkProduct().getSellPrice()), NumberUtils.formatNumber(product.getAmount())));
                for (int i = 1; i < nameParts.size(); i++) {
                    // Continuation lines are not padded to the column; only a line end is added.
                    lines.add(nameParts.get(i) + printer.lineEnd);
                }
            }
        }
        lines.add(lineBuilder.getDividerLine());
        lines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.all_amount), NumberUtils.formatNumber(ticket.getSdkTicket().getTotalAmount())));
        if (ticket.getSdkTicketpayments() != null) {
            for (SdkTicketPayment payment : ticket.getSdkTicketpayments()) {
                String name = payment.getName() != null ? payment.getName() : payment.getPayMethod();
                lines.addAll(lineBuilder.getKeyValueLines(name, NumberUtils.formatNumber(payment.getAmount())));
            }
        }
        lines.add(printer.lineEnd + printer.lineEnd + printer.lineEnd);
        return lines;
    }

    /**
     * The name is padded on the right and the numbers on the left, so text sits to the left of its
     * column and figures to the right.
     */
    private String row(int nameWidth, int numberWidth, String name, String qty, String price, String amount) {
        return StringUtils.padEnd(' ', nameWidth, name, printer)
                + StringUtils.padStart(' ', numberWidth, qty, printer)
                + StringUtils.padStart(' ', numberWidth, price, printer)
                + StringUtils.padStart(' ', numberWidth, amount, printer)
                + printer.lineEnd;
    }
}
