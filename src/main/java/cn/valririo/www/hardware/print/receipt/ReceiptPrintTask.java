/*
 * Prints a block of ready-made text under the standard header. The constructor picks the text
 * once: a direct H5PrintContent comes first, and otherwise the index-th entry of the
 * H5SuperPrintContent list is used. toPrintStrings only lays that text out.
 */
package cn.valririo.www.hardware.print.receipt;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.hardware.printer.ReceiptLineBuilder;
import cn.valririo.www.hardware.printer.ReceiptPrinter;
import cn.valririo.www.vo.H5PrintContent;
import cn.valririo.www.vo.H5SuperPrintContent;

/**
 * Prints receipt text made by the kiosk web page: one H5PrintContent, the index-th entry of an
 * H5SuperPrintContent, or plain text.
 */
public class ReceiptPrintTask extends BasePrinter {

    private final String text;

    public ReceiptPrintTask(H5PrintContent content, H5SuperPrintContent superContent, int index) {
        H5PrintContent chosen = content;
        // A negative or out-of-range index, or a missing list, leaves no content. For example,
        // index 2 with two entries gives null text.
        if (chosen == null && superContent != null && superContent.getPrintLists() != null
                && index >= 0 && index < superContent.getPrintLists().size()) {
            chosen = superContent.getPrintLists().get(index);
        }
        this.text = chosen == null ? null : chosen.getContent();
    }

    public ReceiptPrintTask(String text) {
        this.text = text;
    }

    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {
        this.printer = printer;
        ReceiptLineBuilder lineBuilder = new ReceiptLineBuilder(printer);
        List<String> lines = new ArrayList<>();
        // Null text prints nothing, not even the header.
        if (text == null) {
            return lines;
        }
        lines.addAll(lineBuilder.getHeaderLines());
        lines.addAll(lineBuilder.getNormalLines(text));
        lines.add(printer.lineEnd + printer.lineEnd);
        return lines;
    }
}
