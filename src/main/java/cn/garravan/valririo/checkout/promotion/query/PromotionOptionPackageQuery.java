/*
 * Reads every row of promotionoptionpackage, with no filtering, into ComboRuleItem objects that
 * hold the uid and optionQuantity columns.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.model.ComboRuleItem;

import java.util.ArrayList;
import java.util.List;

/** 查询多选一组套餐 */
public class PromotionOptionPackageQuery extends PromotionQueryBase {

    /**
     * 查询多选一组套餐
     * @return 多选一组列表
     */
    public List<ComboRuleItem> queryOptionPackages() {
        List<ComboRuleItem> optionItems = new ArrayList<>();
        String sql ="SELECT uid,optionQuantity FROM promotionoptionpackage pop ";

        Cursor cursor = getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    ComboRuleItem item = new ComboRuleItem();
                    // Columns are read by position, so the select list must keep uid first and
                    // optionQuantity second.
                    item.setUid(cursor.getLong(0));
                    item.setOptionQuantity(cursor.getInt(1));
                    optionItems.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return optionItems;
    }
}
