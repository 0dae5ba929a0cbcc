/*
 * Builds a stock count receipt: header, title and time, then for each product its name and a
 * barcode line with the counted quantity, and finally the total counted quantity. Depending on the
 * flags, each product also shows the stock before and the difference, and its value at sell price.
 * The two flags and the time are fixed at construction.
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
import cn.valririo.www.mo.Product;

/**
 * Stock count receipt: each product with its counted quantity, and, when asked, the stock held
 * before and the difference, and the value at sell price.
 */
public class StockTakingReceipt extends BasePrinter {

    private final List<Product> products;
    private final boolean showStock;
    private final boolean showAmount;
    private final String datetime;

    public StockTakingReceipt(List<Product> products, boolean showStock, boolean showAmount) {
        this.products = products;
        this.showStock = showStock;
        this.showAmount = showAmount;
        this.datetime = DateUtils.getCurrentDateTime();
    }

    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {
        this.printer = printer;
        ReceiptLineBuilder lineBuilder = new ReceiptLineBuilder(printer);
        List<String> lines = new ArrayList<>();
        lines.addAll(lineBuilder.getHeaderLines());
        lines.addAll(lineBuilder.getTitleLines(getResourceString(R.string.stock)));
        lines.addAll(lineBuilder.getNormalLines(getResourceString(R.string.time_str) + ": " + datetime));
        lines.add(lineBuilder.getDividerLine());
        // Sum of the counted quantities over all products, with a null quantity counted as zero; a
        // null or empty list leaves it at zero.
        BigDecimal totalQty = BigDecimal.ZERO;
        if (products != null) {
            for (Product product : products) {
                BigDecimal qty = NumberUtils.nullToZero(product.getQty());
                totalQty = totalQty.add(qty);
                lines.addAll(lineBuilder.getNormalLines(product.getSdkProduct().getName()));
                String value = NumberUtils.formatNumber(qty);
                if (showStock) {
                    BigDecimal oldStock = NumberUtils.nullToZero(product.getOldStock());
                    // Example: an old stock of 10 and a count of 8 give "10 -> 8 (-2)", because
                    // the difference is the count minus the old stock.
                    value = NumberUtils.formatNumber(oldStock) + " -> " + value + " (" + NumberUtils.formatNumber(qty.subtract(oldStock)) + ")";
                }
                // The barcode is indented by two spaces so it sits under the product name.
                lines.addAll(lineBuilder.getKeyValueLines("  " + product.getSdkProduct().getBarcode(), value));
                if (showAmount) {
                    // The value is the counted quantity times the sell price, with a null price
                    // counted as zero: 8 at 2.5 gives 20.
                    BigDecimal amount = qty.multiply(NumberUtils.nullToZero(product.getSdkProduct().getSellPrice()));
                    lines.addAll(lineBuilder.getKeyValueLines("  " + getResourceString(R.string.amount), NumberUtils.formatNumber(amount)));
                }
            }
        }
        lines.add(lineBuilder.getDividerLine());
        lines.addAll(lineBuilder.getKeyValueLines(getResourceString(R.string.qty), NumberUtils.formatNumber(totalQty)));
        lines.add(printer.lineEnd + printer.lineEnd);
        return lines;
    }
}
