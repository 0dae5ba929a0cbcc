/*
 * Turns an order's items into a run of labels, one for each whole unit, each followed by a form
 * feed. Items are either Products, from the first constructor, which takes the time from the
 * ticket's SdkTicket, or web-order Items, from the second constructor, which also carries the day
 * number, source, delivery time and comment. toPrintStrings first counts all units to get the
 * total. It then walks the items again for each copy, numbering the labels from 1 and handing each
 * one to buildLabel. quantityOf and unitCount turn an item's quantity into its number of labels.
 */
package cn.valririo.www.hardware.print.receipt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.hardware.printer.ReceiptLineBuilder;
import cn.valririo.www.hardware.printer.ReceiptPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.Item;
import cn.valririo.www.vo.SdkProductAttribute;

/**
 * Cup/bag labels: one label for each unit of each item (whole units, at least one per item),
 * printed copies times. Labels of web orders also show the day number, source, delivery time and
 * comment.
 */
public class LabelPrintTask extends BasePrinter {

    /** Form feed: the label printer moves to the next label. */
    private static final String NEXT_LABEL = "\f";

    private final Ticket ticket;
    private final List<?> items;
    private final long printerUid;
    private String datetime;
    private String daySeq;
    private String sourceName;
    private String deliveryTime;
    private String comment;
    private int copies = 1;

    public LabelPrintTask(Ticket ticket, List<Product> products, long printerUid) {
        this.ticket = ticket;
        this.items = products;
        this.printerUid = printerUid;
        // Without an SdkTicket the datetime stays null, and buildLabel then leaves out the time
        // line.
        if (ticket != null && ticket.getSdkTicket() != null) {
            this.datetime = ticket.getSdkTicket().getDatetime();
        }
    }

    public LabelPrintTask(Ticket ticket, List<Item> orderItems, String datetime, String daySeq, String sourceName,
                          String deliveryTime, String comment, long printerUid) {
        this.ticket = ticket;
        this.items = orderItems;
        this.datetime = datetime;
        this.daySeq = daySeq;
        this.sourceName = sourceName;
        this.deliveryTime = deliveryTime;
        this.comment = comment;
        this.printerUid = printerUid;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public long getPrinterUid() {
        return printerUid;
    }

    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {
        this.printer = printer;
        ReceiptLineBuilder lineBuilder = new ReceiptLineBuilder(printer);
        List<String> lines = new ArrayList<>();
        // A null list gives no labels, and an empty list gives none either, because the loops do
        // not run.
        if (items == null) {
            return lines;
        }
        // The total is counted once and is the same for every copy, so each copy's labels run from
        // 1/total to total/total.
        int total = 0;
        for (Object item : items) {
            total += unitCount(quantityOf(item));
        }
        for (int copy = 0; copy < Math.max(copies, 1); copy++) {
            // Numbering starts again at each copy. Example: quantities 2 and 1 give a total of 3,
            // with labels 1/3 and 2/3 for the first item and 3/3 for the second, repeated for each
            // copy.
            int number = 0;
            for (Object item : items) {
                int units = unitCount(quantityOf(item));
                for (int u = 0; u < units; u++) {
                    number++;
                    lines.addAll(buildLabel(lineBuilder, item, number, total));
                    // Every label, the last one included, is followed by a form feed.
                    lines.add(NEXT_LABEL);
                }
            }
        }
        return lines;
    }

    private List<String> buildLabel(ReceiptLineBuilder lineBuilder, Object item, int number, int total) {
        List<String> lines = new ArrayList<>();
        // Example: daySeq "12", number 2, total 3 and source "App" give "#12  2/3  App"; without
        // daySeq the head starts at "2/3".
        String head = (daySeq != null ? "#" + daySeq + "  " : "") + number + "/" + total;
        if (sourceName != null) {
            head = head + "  " + sourceName;
        }
        lines.addAll(lineBuilder.getNormalLines(head));
        String name;
        BigDecimal price;
        List<SdkProductAttribute> attributes;
        // A Product supplies the name, price and tags from its SdkProduct and itself; any element
        // that is not a Product is read as an Item.
        if (item instanceof Product) {
            Product product = (Product) item;
            name = product.getSdkProduct().getName();
            price = product.getSdkProduct().getSellPrice();
            attributes = product.getTags();
        } else {
            Item orderItem = (Item) item;
            name = orderItem.getProductName();
            price = orderItem.getProductSellPrice();
            attributes = orderItem.getSdkProductAttributes();
        }
        lines.addAll(lineBuilder.getEmphasizedLines(name));
        if (attributes != null && !attributes.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (SdkProductAttribute attribute : attributes) {
                // All attribute names go on one line, each followed by a space.
                sb.append(attribute.getAttributeName()).append(' ');
            }
            lines.addAll(lineBuilder.getNormalLines(sb.toString()));
        }
        // Each label shows the item's sell price, the same on every unit's label of that item.
        lines.addAll(lineBuilder.getNormalLines(NumberUtils.format(price)));
        if (comment != null && comment.length() > 0) {
            lines.addAll(lineBuilder.getNormalLines(comment));
        }
        if (deliveryTime != null && deliveryTime.length() > 0) {
            lines.addAll(lineBuilder.getNormalLines(deliveryTime));
        }
        if (datetime != null) {
            lines.addAll(lineBuilder.getNormalLines(datetime));
        }
        if (ticket != null && ticket.getMarkNO() != null && ticket.getMarkNO().length() > 0) {
            lines.addAll(lineBuilder.getNormalLines("#" + ticket.getMarkNO()));
        }
        return lines;
    }

    private static BigDecimal quantityOf(Object item) {
        // A Product gives getQty and an Item gives getProductQuantity; any other element counts as
        // a quantity of one.
        if (item instanceof Product) {
            return ((Product) item).getQty();
        }
        if (item instanceof Item) {
            return ((Item) item).getProductQuantity();
        }
        return BigDecimal.ONE;
    }

    private static int unitCount(BigDecimal qty) {
        // A null, zero or negative quantity still gives one label. Otherwise the fraction is
        // dropped and the max keeps at least one: 2.5 gives 2, and 0.5 gives 1.
        if (qty == null || qty.signum() <= 0) {
            return 1;
        }
        return Math.max(qty.intValue(), 1);
    }
}
