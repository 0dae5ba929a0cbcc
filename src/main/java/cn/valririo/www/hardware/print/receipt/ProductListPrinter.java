/*
 * Builds a shift's product sales list: header, print time, one key-value line for each sold
 * product, and then the caller's summary text. The time is fixed when the object is built.
 */
package cn.valririo.www.hardware.print.receipt;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.hardware.printer.ReceiptLineBuilder;
import cn.valririo.www.hardware.printer.ReceiptPrinter;
import cn.valririo.www.mo.SdkSaleProduct;

/**
 * The products sold in a shift: name, quantity and amount of each, then the summary line.
 */
public class ProductListPrinter extends BasePrinter {

    private final List<SdkSaleProduct> saleProducts;
    private final String summary;
    private final String datetime;

    public ProductListPrinter(List<SdkSaleProduct> saleProducts, String summary) {
        this.saleProducts = saleProducts;
        this.summary = summary;
        this.datetime = DateUtils.getCurrentDateTime();
    }

    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {
        this.printer = printer;
        ReceiptLineBuilder lineBuilder = new ReceiptLineBuilder(printer);
        List<String> lines = new ArrayList<>();
        lines.addAll(lineBuilder.getHeaderLines());
        lines.addAll(lineBuilder.getNormalLines(getResourceString(R.string.time_str) + ": " + datetime));
        lines.add(lineBuilder.getDividerLine());
        // A null list prints the two dividers with nothing between them.
        if (saleProducts != null) {
            for (SdkSaleProduct saleProduct : saleProducts) {
                // The quantity and the amount share the value column, separated by two spaces.
                lines.addAll(lineBuilder.getKeyValueLines(saleProduct.getName(),
                        NumberUtils.formatNumber(saleProduct.getQty()) + "  " + NumberUtils.formatNumber(saleProduct.getAmount())));
            }
        }
        lines.add(lineBuilder.getDividerLine());
        // The summary is printed as given; null leaves it out.
        if (summary != null) {
            lines.addAll(lineBuilder.getNormalLines(summary));
        }
        lines.add(printer.lineEnd + printer.lineEnd);
        return lines;
    }
}
