/*
 * Reads the scope items of one product selection rule from PromotionProductSelectionRuleItem into
 * EntityScope objects, using the base class's case-insensitive column readers.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.model.EntityScope;

import java.util.ArrayList;
import java.util.List;

/** 查询范围 */
public class PromotionSelectionRuleQuery extends PromotionQueryBase {
    public List<EntityScope> querySelectionRuleItems(Long ruleUid) {
        List<EntityScope> scopes = new ArrayList<>();
        // A null or 0 rule uid returns an empty list without querying the database.
        if (ruleUid == null || ruleUid == 0) {
            return scopes;
        }
        // select * returns every column, but only the five named below are copied, each looked up
        // by case-insensitive name.
        Cursor c = getDatabase().rawQuery("select * from PromotionProductSelectionRuleItem where productSelectionRuleUid = ?", new String[]{Long.toString(ruleUid)});
        if (c != null) {
            if (c.getCount() > 0) {
                for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    EntityScope scope = new EntityScope();

                    scope.setEntityKey(getLong(c, "EntityKey"));
                    scope.setEntityType(getString(c, "EntityType"));
                    scope.setIncludeType(getInt(c, "IncludeType"));
                    scope.setProductSelectionRuleUid(getLong(c, "productSelectionRuleUid"));
                    scope.setUid(getLong(c, "uid"));

                    scopes.add(scope);
                }
            }
            c.close();
        }
        return scopes;
    }

}
