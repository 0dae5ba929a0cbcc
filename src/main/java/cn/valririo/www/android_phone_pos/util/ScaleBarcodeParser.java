/*
 * Decodes a weighing-scale barcode using the layout pattern held in AppSettings.scalePortPath. It
 * looks the product up from the item-code digits, then returns the still-open cursor together with
 * a scaled quantity or amount. Any rejected barcode returns null, and some rejections show a toast
 * first. Every rejection after the lookup closes the cursor, so on success the caller must close
 * the cursor it receives.
 */
package cn.valririo.www.android_phone_pos.util;

import android.database.Cursor;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.ResourceUtils;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.log.AppLogger;

import java.math.BigDecimal;

public class ScaleBarcodeParser {

    /**
     * 解析电子秤条码并查询商品
     */
    public static ScaleBarcodeResult parseScaleBarcode(String barcode, BaseActivity activity) {
        int accurateFlag = 1;
        // When the configured pattern equals the first entry of the scale format list, no barcode
        // is parsed.
        if (ResourceUtils.getScaleBarcodeFormats()[0].equals(AppSettings.scalePortPath)) {
            return null;
        }

        // Only 13- and 18-character codes pass, and the length must match the pattern: the two
        // 13-letter patterns reject 18-character codes and the 18-letter pattern rejects
        // 13-character codes.
        if (barcode == null || (barcode.length() != 13 && barcode.length() != 18)) {
            return null;
        }

        if (("FFWWWWWEEEEEC".equals(AppSettings.scalePortPath) || "FFWWWWWNNNNNC".equals(AppSettings.scalePortPath)) && barcode.length() == 18) {
            return null;
        }

        if ("FFWWWWWNNNNNEEEEEC".equals(AppSettings.scalePortPath) && barcode.length() == 13) {
            return null;
        }

        // The five characters after the two-character prefix form the search key, e.g.
        // "2100123004506" gives "00123"; accurate search keeps the prefix ("2100123") and switches
        // the search mode from 1 to 4.
        String tmpBarcode = barcode.substring(2, 7);
        if (AppSettings.isScaleAccurateSearch) {
            tmpBarcode = barcode.substring(0, 7);
            accurateFlag = 4;
        }

        AppLogger.debug("realBarcode = " + tmpBarcode);

        Cursor cursor = ProductDao.getInstance().searchProducts(tmpBarcode, accurateFlag, RamStatic.loginData.searchScope);
        // A null or empty result closes any cursor before showing the not-found toast.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            //显示未找到商品提示
            activity.showToastResourceDefault(R.string.product_not_found);
            return null;
        }

        // Characters 7 to 11 hold one five-digit field; 18-character codes carry a second field at
        // 12 to 16, and the last character is never read.
        String numStr = barcode.substring(7, 12);
        String pluStr = null;

        if (barcode.length() == 18) {
            pluStr = barcode.substring(12, 17);
        }

        BigDecimal quantity = null;
        BigDecimal amount = null;

        // The E pattern reads the first field as quantity; the N patterns read it as amount, plus
        // quantity from the second field when present; any other pattern leaves both null.
        if ("FFWWWWWEEEEEC".equals(AppSettings.scalePortPath)) {
            try {
                quantity = new BigDecimal(numStr);
            } catch (Exception e) {
                e.printStackTrace();
                cursor.close();
                activity.showToastResourceDefault(R.string.scale_barcode_error);
                return null;
            }
        } else if ("FFWWWWWNNNNNC".equals(AppSettings.scalePortPath) || "FFWWWWWNNNNNEEEEEC".equals(AppSettings.scalePortPath)) {
            try {
                amount = new BigDecimal(numStr);
            } catch (Exception e) {
                e.printStackTrace();
                cursor.close();
                activity.showToastResourceDefault(R.string.scale_barcode_error);
                return null;
            }

            if (pluStr != null) {
                try {
                    quantity = new BigDecimal(pluStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    cursor.close();
                    activity.showToastResourceDefault(R.string.scale_barcode_error);
                    return null;
                }
            }
        }

        // Because && binds tighter than ||, each null check pairs with its own comparison; a zero
        // or negative value is rejected.
        if (quantity != null && quantity.compareTo(BigDecimal.ZERO) <= 0 || amount != null && amount.compareTo(BigDecimal.ZERO) <= 0) {
            cursor.close();
            activity.showToastResourceDefault(R.string.scale_barcode_error);
            return null;
        }

        if (quantity != null) {
            quantity = quantity.divide(NumberUtils.QUANTITY_DIVISOR);
        }

        if (amount != null) {
            amount = amount.divide(NumberUtils.AMOUNT_DIVISOR);
        }

        ScaleBarcodeResult result = new ScaleBarcodeResult();
        result.productCursor = cursor;
        result.quantity = quantity;
        result.amount = amount;
        // This is the search key built above, not the full scanned code.
        result.barcode = tmpBarcode;

        return result;
    }

    /**
     * Carries the open product cursor, the scaled values (either may be null) and the search key
     * back to the caller.
     */
    public static class ScaleBarcodeResult {
        public Cursor productCursor;
        public BigDecimal quantity;
        public BigDecimal amount;
        public String barcode;
    }
}
