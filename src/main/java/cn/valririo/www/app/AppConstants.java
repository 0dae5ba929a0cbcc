/*
 * Holds app-wide locale constants, the currency symbol shown next to prices, and a map from
 * promotion type codes to string resource ids. The map is null until initPromotionTypeMap runs.
 * Each call builds a fresh map, so lookups must come after startup or a configuration change has
 * called it.
 */
package cn.valririo.www.app;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppConstants {

    public static final Locale RUSSIA_LOCALE = new Locale("RU", "ru", "");

    public static final Locale HK_LOCALE = new Locale("zh", "HK");
    /**
     * Each initPromotionTypeMap call assigns a new map instead of updating the old one, so code
     * that kept a reference to the earlier map keeps reading it.
     */
    public static Map<String, Integer> promotionTypeMap;
    //货币符号
    public static String currencySymbol = "￥";

    public static void initPromotionTypeMap() {
        // An anonymous HashMap subclass whose instance initializer puts all thirteen
        // code-to-resource pairs. Values are resource ids, not text, so callers resolve them in
        // the current language.
        promotionTypeMap = new HashMap<String, Integer>(14) {
            {
                put("NONE", R.string.promotion_none);
                put("PROMOTION_GIFT", R.string.promotion_gift);
                put("PROMOTION_PRODUCT_REDEMPTION", R.string.promotion_product_redemption);
                put("PROMOTION_PRODUCT_DISCOUNT", R.string.promotion_product_discount);
                put("PROMOTION_PRODUCT_HALF_PRICE", R.string.promotion_product_half_price);
                put("CUSTOMER_DISCOUNT", R.string.customer_discount);
                put("ITEM_MANUAL_DISCOUNT", R.string.item_manual_discount);
                put("PROMOTION_COMBO", R.string.promotion_combo);
                put("PROMOTION_CASH_BACK", R.string.promotion_cash_back);
                put("CUSTOMER_PASS_PRODUCT_DISCOUNT", R.string.customer_pass_product_discount);
                put("CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT", R.string.customer_point_exchange_money_discount);
                put("CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT", R.string.customer_point_exchange_product_discount);
                put("ENTIRE_DISCOUNT", R.string.entire_discount);
            }
        };
    }
}
