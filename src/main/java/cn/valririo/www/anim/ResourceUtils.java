package cn.valririo.www.anim;

import java.math.BigDecimal;
import java.math.RoundingMode;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/**
 * Fixed option lists and the scale-barcode product helper.
 */
public class ResourceUtils {

    /**
     * Scale barcode layouts (F flag, W product code, E weight, N amount, C check digit). The first
     * entry turns scale barcodes off.
     */
    private static final String[] SCALE_BARCODE_FORMATS = {
            "NONE",
            "FFWWWWWEEEEEC",
            "FFWWWWWNNNNNC",
            "FFWWWWWNNNNNEEEEEC",
    };

    private ResourceUtils() {
    }

    public static String[] getScaleBarcodeFormats() {
        return SCALE_BARCODE_FORMATS.clone();
    }

    /** The scale setting stores the chosen barcode layout. */
    public static String[] getSerialPorts() {
        return getScaleBarcodeFormats();
    }

    public static String[] getScaleBarcodeOptions() {
        return getScaleBarcodeFormats();
    }

    /**
     * The product for a scale barcode: the weighed quantity, or, with only an amount, the quantity
     * that amount buys at the sell price. Null when neither gives a quantity.
     */
    public static Product applyPriceRange(SdkProduct sdkProduct, BigDecimal quantity, BigDecimal amount) {
        if (sdkProduct == null) {
            return null;
        }
        BigDecimal qty = quantity;
        if (qty == null && amount != null) {
            BigDecimal sellPrice = sdkProduct.getSellPrice();
            if (sellPrice == null || sellPrice.signum() <= 0) {
                return null;
            }
            qty = amount.divide(sellPrice, 3, RoundingMode.HALF_UP);
        }
        if (qty == null || qty.signum() <= 0) {
            return null;
        }
        Product product = new Product(sdkProduct, qty);
        if (amount != null) {
            product.setAmount(amount);
        }
        return product;
    }
}
