/*
 * Maps ChargeRule entities onto the chargerule table through EntityTable's generic mapping, and
 * turns a raw cursor into a list of rules. One lazily created instance is shared.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.mo.ChargeRule;

import java.util.ArrayList;
import java.util.List;

/**
 * The chargerule table: recharge and shopping-card sale rules.
 */
public class ChargeRuleDao extends EntityTable<ChargeRule> {
    private static ChargeRuleDao instance;

    private ChargeRuleDao() {
        // uid is the UNIQUE key that update and delete match on. The four extra columns are typed
        // here, and they come after the entity's own fields in the column map, so a name that
        // matches a field keeps the type given here.
        super("chargerule", ChargeRule.class, "uid", true, "enable INTEGER", "chargeType INTEGER",
                "customerCategoryUid INTEGER", "expiredDate TEXT");
    }

    public static synchronized ChargeRuleDao getInstance() {
        if (instance == null) {
            instance = new ChargeRuleDao();
        }
        return instance;
    }

    /**
     * Reads every row of a chargerule cursor and closes it.
     */
    public List<ChargeRule> readChargeRules(Cursor cursor) {
        // A null cursor gives an empty list, never null.
        List<ChargeRule> rules = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                rules.add(readEntity(cursor));
            }
            // The cursor is closed here, so the caller must not read it afterwards.
            cursor.close();
        }
        return rules;
    }

    public List<ChargeRule> readFromCursor(Cursor cursor) {
        return readChargeRules(cursor);
    }
}
