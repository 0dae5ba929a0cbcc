/*
 * Turns sync definitions into work on the local SQLite database. buildSyncDefinition makes
 * numbered select items from query steps; consume applies one non-select item as a delete, an
 * update or an insert-or-replace, building a WHERE clause from its conditions; persistSelectResult
 * writes rows returned for a select; clearEntity empties a table. consume and persistSelectResult
 * map the entity to a table through resolveTable, which may create it, and their inserts and
 * updates drop values for columns the table lacks.
 */
package cn.garravan.valririo.sync;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.query.ConditionExpression;
import cn.garravan.valririo.sync.query.Expression;
import cn.garravan.valririo.sync.query.QueryStep;
import cn.garravan.valririo.sync.query.SelectResult;
import cn.valririo.www.database.DbHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.wcdb.database.SQLiteConstraintException;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Executes sync definitions on the local database. The table of an entity is the one named like
 * the entity ("SyncProduct") or like it without the "Sync" prefix ("product"); a missing table is
 * created from the columns that arrive.
 */
public class SyncService {

    /**
     * Each step becomes a select item with ids 1 to n in step order; two steps give items 1 and 2.
     * The fields are copied into a new list, so later changes to a step's list do not reach the
     * item.
     */
    public static SyncDefinition buildSyncDefinition(String clientName, QueryStep... steps) {
        SyncDefinition definition = new SyncDefinition();
        definition.setClientName(clientName);
        List<SyncDefinitionItem> items = new ArrayList<>();
        for (int i = 0; i < steps.length; i++) {
            SyncDefinitionItem item = new SyncDefinitionItem();
            item.setItemId(i + 1);
            item.setEntityName(steps[i].getEntityName());
            item.setActionName("select");
            item.setFields(new ArrayList<>(steps[i].getFields()));
            item.setOffset(steps[i].getOffset());
            item.setPageSize(steps[i].getPageSize());
            items.add(item);
        }
        definition.setSyncDefinitionItems(items);
        return definition;
    }

    /** Applies every item; an item that fails is logged and the others still run. */
    public static void consumeWithoutException(SyncDefinition definition) {
        // A null definition or a null item list is a no-op.
        if (definition == null || definition.getSyncDefinitionItems() == null) {
            return;
        }
        for (SyncDefinitionItem item : definition.getSyncDefinitionItems()) {
            try {
                // Each item runs in its own try, so a failure stops only that item; items already
                // applied stay applied.
                consume(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void consume(SyncDefinitionItem item) {
        // Lowercased with Locale.US so "InsertOrUpdate" matches whatever the case or the device
        // locale; a null action becomes "" and falls through to the update-then-insert branch.
        String action = item.getActionName() == null ? "" : item.getActionName().toLowerCase(Locale.US);
        // Select items change nothing here; their rows are written by persistSelectResult.
        if ("select".equals(action)) {
            return;
        }
        SQLiteDatabase db = DbHelper.getDatabase();
        ContentValues values = new ContentValues();
        for (Expression expression : item.getAssignExpressions()) {
            put(values, expression.getField().getName(), expression.getFinalParameter());
        }
        // The assigned column names are used only when the table must be created; a delete with no
        // assignments that has to create a table gets one with just _id.
        String table = resolveTable(db, item.getEntityName(), values.keySet());

        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (ConditionExpression condition : item.getCondition().getConditionExpressions()) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            Object value = condition.getFinalParameter();
            // A null value becomes IS NULL, because "= NULL" never matches in SQL and so needs no
            // argument.
            if (value == null) {
                where.append(condition.getField().getName()).append(" IS NULL");
            } else if ((value instanceof Number && !(value instanceof BigDecimal)) || value instanceof Boolean) {
                // stored as numbers by put(), so compare as numbers even in untyped columns
                where.append(condition.getField().getName()).append("=CAST(? AS NUMERIC)");
                // Booleans are bound as "1" or "0" and other non-BigDecimal numbers as their
                // decimal text: Long 42 becomes "42", which the CAST turns back into a number to
                // match a stored 42.
                args.add(value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value));
            } else {
                where.append(condition.getField().getName()).append("=?");
                // BigDecimal and other values are compared as text, the way put stores BigDecimal,
                // so scale matters: "1.50" does not equal a stored "1.5".
                args.add(String.valueOf(value));
            }
        }
        // With no conditions the clause is null, and SQLite then deletes or updates every row of
        // the table.
        String whereClause = where.length() == 0 ? null : where.toString();
        // Arguments line up with the placeholders because both are appended in the same loop; IS
        // NULL conditions add none.
        String[] whereArgs = args.toArray(new String[0]);

        if ("delete".equals(action)) {
            db.delete(table, whereClause, whereArgs);
        } else if ("update".equals(action)) {
            // Unknown columns are dropped first; if none remain the update is skipped, since there
            // is nothing to set.
            keepKnownColumns(db, table, values);
            if (values.size() > 0) {
                db.update(table, values, whereClause, whereArgs);
            }
        } else {
            // insert / insertOrUpdate / replace: the condition values belong to the row too
            for (ConditionExpression condition : item.getCondition().getConditionExpressions()) {
                // Condition values join the row only for columns not already assigned, so an
                // assignment wins: assigning name "A" under condition uid 5 writes both name and
                // uid.
                if (!values.containsKey(condition.getField().getName())) {
                    put(values, condition.getField().getName(), condition.getFinalParameter());
                }
            }
            // Filtering comes after the condition values are added, so those must also be real
            // columns to be written.
            keepKnownColumns(db, table, values);
            // Except for a plain insert, a conditioned item first tries an update and stops when
            // it changed at least one row; with no conditions it goes straight to the insert.
            if (whereClause != null && !"insert".equals(action)
                    && db.update(table, values, whereClause, whereArgs) > 0) {
                return;
            }
            // With CONFLICT_REPLACE, a row clashing on a unique column such as uid is deleted and
            // the new row inserted in its place.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Writes the selected rows into the entity's table (rows with the same unique key are replaced). */
    public static void persistSelectResult(String tableName, SelectResult selectResult) throws SQLiteConstraintException {
        // A null or empty result is a no-op, and no table is created for it.
        if (selectResult == null || selectResult.getRowResults() == null || selectResult.getRowResults().isEmpty()) {
            return;
        }
        SQLiteDatabase db = DbHelper.getDatabase();
        // Columns are the union of keys across all rows, so a table created here gets every column
        // any row carries.
        Set<String> columns = new HashSet<>();
        for (JsonObject row : selectResult.getRowResults()) {
            for (Map.Entry<String, JsonElement> entry : row.entrySet()) {
                columns.add(entry.getKey());
            }
        }
        String table = resolveTable(db, tableName, columns);
        // Known columns are read once, after resolveTable, and in lowercase, hence the lowercased
        // key lookup below.
        Set<String> known = tableColumns(db, table);
        for (JsonObject row : selectResult.getRowResults()) {
            ContentValues values = new ContentValues();
            for (Map.Entry<String, JsonElement> entry : row.entrySet()) {
                // Keys the local table lacks are skipped rather than failing the insert.
                if (!known.contains(entry.getKey().toLowerCase(Locale.US))) {
                    continue;
                }
                put(values, entry.getKey(), toValue(entry.getValue()));
            }
            // A row with no known columns is not inserted at all.
            if (values.size() > 0) {
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    /** Empties the entity's table when it exists. */
    public static void clearEntity(String entityName) {
        SQLiteDatabase db = DbHelper.getDatabase();
        // The prefix "Sync" is stripped and the rest lowercased: "SyncProduct" gives "product".
        String shortName = entityName.startsWith("Sync") ? entityName.substring(4).toLowerCase(Locale.US)
                : entityName.toLowerCase(Locale.US);
        // The exact name is tried first, then the short one; when neither exists nothing happens,
        // and no table is created here.
        if (tableExists(db, entityName)) {
            db.delete(entityName, null, null);
        } else if (tableExists(db, shortName)) {
            db.delete(shortName, null, null);
        }
    }

    /**
     * Maps a JSON value to what put stores: null for JSON null, 1L or 0L for booleans, Long for
     * whole numbers, plain text for other numbers, the string for other primitives and JSON text
     * for arrays and objects.
     */
    private static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            if (element.getAsJsonPrimitive().isBoolean()) {
                return element.getAsBoolean() ? 1L : 0L;
            }
            if (element.getAsJsonPrimitive().isNumber()) {
                BigDecimal value = element.getAsBigDecimal();
                // Whole numbers pass this test: 3.00 strips to scale 0 and becomes 3L, while 2.5
                // becomes "2.5"; zero in any scale, such as 0.00, is taken by the signum test and
                // becomes 0L.
                if (value.signum() == 0 || value.stripTrailingZeros().scale() <= 0) {
                    try {
                        return value.longValueExact();
                    } catch (ArithmeticException tooLarge) {
                        // Whole numbers beyond the long range, such as 1E+20, are kept as plain
                        // text "100000000000000000000".
                        return value.toPlainString();
                    }
                }
                return value.toPlainString();
            }
            return element.getAsString();
        }
        return element.toString();
    }

    /**
     * Integer types are stored as long, booleans as 1 or 0, BigDecimal as plain text without
     * exponent (1E+3 becomes "1000"), other numbers such as Double as double, and anything else as
     * String.valueOf.
     */
    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof BigDecimal) {
            values.put(column, ((BigDecimal) value).toPlainString());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, String.valueOf(value));
        }
    }

    /** Drops values whose column the table does not have. */
    private static void keepKnownColumns(SQLiteDatabase db, String table, ContentValues values) {
        // Matching ignores case, because tableColumns lowercases the names and keys are lowercased
        // before lookup.
        Set<String> known = tableColumns(db, table);
        // Iterates a copy of the keys so values can be removed during the loop.
        for (String key : new ArrayList<>(values.keySet())) {
            if (!known.contains(key.toLowerCase(Locale.US))) {
                values.remove(key);
            }
        }
    }

    private static Set<String> tableColumns(SQLiteDatabase db, String table) {
        Set<String> columns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        // NOCASE makes "SyncProduct" also find a table named "syncproduct".
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=? COLLATE NOCASE",
                new String[]{table});
        try {
            // True exactly when at least one matching table row exists.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The table of an entity; created (uid unique when present) when neither name exists yet. */
    static String resolveTable(SQLiteDatabase db, String entityName, Set<String> columns) {
        // Returns the name as given when a table matches it ignoring case.
        if (tableExists(db, entityName)) {
            return entityName;
        }
        // Names without the "Sync" prefix are only lowercased: "SyncProductStock" gives
        // "productstock" and "Category" gives "category".
        String shortName = entityName.startsWith("Sync") ? entityName.substring(4).toLowerCase(Locale.US)
                : entityName.toLowerCase(Locale.US);
        if (!tableExists(db, shortName)) {
            // New columns are untyped, which is why consume casts numeric condition arguments;
            // their order follows the HashSet and is unspecified. UNIQUE on uid is what lets the
            // CONFLICT_REPLACE inserts replace a row with the same uid.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(shortName)
                    .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (String column : columns) {
                // An incoming _id is skipped so the table does not get a second _id column.
                if ("_id".equalsIgnoreCase(column)) {
                    continue;
                }
                sql.append(", ").append(column);
                if ("uid".equalsIgnoreCase(column)) {
                    sql.append(" UNIQUE");
                }
            }
            sql.append(")");
            db.execSQL(sql.toString());
        }
        // Returns the short name whether the table existed or was just created.
        return shortName;
    }
}
