/*
 * Base for print jobs that render their data as printer-ready strings. render stores the target
 * printer and its line width before calling the subclass's toPrintStrings, so the lines built
 * there fit that printer. Subclasses share helpers that name kitchen printers and build ticket
 * head and item lines through a ReceiptLineBuilder, each returning a list of lines and skipping
 * parts whose data is null or empty.
 */
package cn.valririo.www.hardware.print.receipt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.printer.PrinterConfig;
import cn.valririo.www.hardware.printer.ReceiptLineBuilder;
import cn.valririo.www.hardware.printer.ReceiptPrinter;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.Item;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * A print job: turns its data into the lines a printer prints.
 */
public abstract class BasePrinter {

    /**
     * Set by render before rendering; null until then unless a subclass sets it.
     */
    protected ReceiptPrinter printer;

    /** Characters per line of the printer the job is rendered for. */
    protected int maxLineLen = PrinterConfig.getLineWidth();

    public abstract List<String> toPrintStrings(ReceiptPrinter printer);

    /**
     * Renders the job for a printer: its line width applies to the lines built.
     */
    public List<String> render(ReceiptPrinter printer) {
        // Both fields are set before toPrintStrings, so helpers and subclasses read this printer's
        // width rather than the default from PrinterConfig.
        this.printer = printer;
        this.maxLineLen = printer.getLineWidth();
        return toPrintStrings(printer);
    }

    protected String getResourceString(int resId) {
        return PosApplication.getInstance().getString(resId);
    }

    /** The kitchen printer's name: index 0 all kitchens, 1-3 a numbered one, else a printer uid. */
    protected String getKitchenName(long index) {
        if (index == 0) {
            return getResourceString(R.string.kichen_all);
        }
        // Indices 1 to 3 append the number to the label, e.g. 2 gives the kitchen-printer label
        // followed by 2.
        if (index > 0 && index < 4) {
            return getResourceString(R.string.kichen_printer) + index;
        }
        // Any other index, 4 and up or negative, is matched against each stored user printer's
        // uid; without a match, the result is null.
        for (LocalUserPrinter luPrinter : RamStatic.localUserPrinters) {
            if (luPrinter.getSyncUserPrinter().getUid() == index) {
                return luPrinter.getSyncUserPrinter().getName();
            }
        }
        return null;
    }

    /** Serial number, time, cashier, and the mark number and tables when there are any. */
    protected List<String> buildTicketHeadLines(ReceiptLineBuilder lineBuilder, Ticket ticket) {
        List<String> lines = new ArrayList<>();
        // No ticket or no ticket data yields an empty list, not null.
        if (ticket == null || ticket.getSdkTicket() == null) {
            return lines;
        }
        SdkTicket sdkTicket = ticket.getSdkTicket();
        // Each head part is added only when present, so an unset field leaves no empty line.
        if (sdkTicket.getSn() != null && sdkTicket.getSn().length() > 0) {
            lines.addAll(lineBuilder.getNormalLines("No." + sdkTicket.getSn()));
        }
        if (sdkTicket.getDatetime() != null) {
            lines.addAll(lineBuilder.getNormalLines(getResourceString(R.string.time_str) + ": " + sdkTicket.getDatetime()));
        }
        if (sdkTicket.getSdkCashier() != null) {
            lines.addAll(lineBuilder.getNormalLines(getResourceString(R.string.cashier_str) + sdkTicket.getSdkCashier().getName()));
        }
        if (ticket.getMarkNO() != null && ticket.getMarkNO().length() > 0) {
            lines.addAll(lineBuilder.getEmphasizedLines("#" + ticket.getMarkNO()));
        }
        if (ticket.getSdkRestaurantTables() != null) {
            for (SdkRestaurantTable table : ticket.getSdkRestaurantTables()) {
                // One emphasized line per table: area name, a dash, then table name.
                lines.addAll(lineBuilder.getEmphasizedLines(table.getRestaurantAreaName() + "-" + table.getName()));
            }
        }
        return lines;
    }

    /**
     * One sold line (a Product, SdkTicketItem or web-order Item): name with quantity and, if
     * asked, amount; then its attributes and remark.
     */
    protected List<String> buildItemLines(ReceiptLineBuilder lineBuilder, Object item, boolean withAmount, boolean emphasized) {
        // The fields are read from whichever of the three types item is; any other type leaves
        // name null.
        String name = null;
        BigDecimal qty = null;
        BigDecimal amount = null;
        String remark = null;
        List<SdkProductAttribute> attributes = null;
        if (item instanceof Product) {
            Product product = (Product) item;
            name = product.getSdkProduct() == null ? null : product.getSdkProduct().getName();
            qty = product.getQty();
            amount = product.getAmount();
            remark = product.getRemarks();
            attributes = product.getTags();
        } else if (item instanceof SdkTicketItem) {
            SdkTicketItem ticketItem = (SdkTicketItem) item;
            name = ticketItem.getName();
            // A line without its own name falls back to its product's name.
            if (name == null && ticketItem.getSdkProduct() != null) {
                name = ticketItem.getSdkProduct().getName();
            }
            qty = ticketItem.getQuantity();
            amount = ticketItem.getTotalAmount();
            remark = ticketItem.getRemarks();
            attributes = ticketItem.getSdkProductAttributes();
        } else if (item instanceof Item) {
            Item orderItem = (Item) item;
            name = orderItem.getProductName();
            qty = orderItem.getProductQuantity();
            amount = orderItem.getProductTotalAmount();
            remark = orderItem.getComment();
            attributes = orderItem.getSdkProductAttributes();
        }
        List<String> lines = new ArrayList<>();
        // No name means no lines at all, even when quantity or amount is set.
        if (name == null) {
            return lines;
        }
        // Built as x plus the formatted quantity, then, when withAmount is set, two spaces and the
        // formatted amount.
        String value = "x" + NumberUtils.formatNumber(qty);
        if (withAmount) {
            value = value + "  " + NumberUtils.formatNumber(amount);
        }
        // Emphasized lines join name and value into one text; otherwise the builder lays them out
        // as a key and a value.
        if (emphasized) {
            lines.addAll(lineBuilder.getEmphasizedLines(name + "  " + value));
        } else {
            lines.addAll(lineBuilder.getKeyValueLines(name, value));
        }
        if (attributes != null && !attributes.isEmpty()) {
            // Attribute names follow a two-space indent, each with a trailing space, e.g. Large
            // and Hot give "  Large Hot ".
            StringBuilder sb = new StringBuilder("  ");
            for (SdkProductAttribute attribute : attributes) {
                sb.append(attribute.getAttributeName()).append(' ');
            }
            lines.addAll(lineBuilder.getNormalLines(sb.toString()));
        }
        if (remark != null && remark.length() > 0) {
            // The remark is indented by the same two spaces, after the remark label and a colon.
            lines.addAll(lineBuilder.getNormalLines("  " + getResourceString(R.string.remark) + ": " + remark));
        }
        return lines;
    }
}
