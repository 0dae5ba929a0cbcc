/*
 * Reads every row of the promotion-rule customer-category table into PromotionCustomerCategory
 * objects. Each object links a customer category uid to a promotion rule uid, using the base
 * class's database and named-column helpers.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.model.PromotionCustomerCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 促销规则可用会员分类查询器。
 */
public class PromotionCustomerCategoryQuery extends PromotionQueryBase {

    /**
     * 查询促销规则可用会员分类。
     *
     * @return 可用会员分类列表
     */
    public List<PromotionCustomerCategory> loadCustomerCategories() {
        List<PromotionCustomerCategory> customerCategories = new ArrayList<PromotionCustomerCategory>();
        // No filter or parameters are used, so every stored link is returned.
        Cursor cursor = getDatabase().rawQuery("select * from promotionrulecustomercategory", null);
        // A null cursor or an empty result yields an empty list rather than null.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    PromotionCustomerCategory customerCategory = new PromotionCustomerCategory();
                    // Columns are read by name through the base helpers, so the column order of
                    // select * does not matter.
                    customerCategory.setCustomerCategoryUid(getLong(cursor, "CustomerCategoryUid"));
                    customerCategory.setUid(getLong(cursor, "uid"));
                    customerCategory.setPromotionRuleUid(getLong(cursor, "ruleUid"));
                    customerCategories.add(customerCategory);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed once all rows are copied into the list.
            cursor.close();
        }
        return customerCategories;
    }
}
