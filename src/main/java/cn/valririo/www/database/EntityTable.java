/*
 * The constructor walks the entity class by reflection to build the column map, and createTable
 * turns that map into DDL. toValues flattens an entity through a Gson tree into column values plus
 * the json copy. readEntity rebuilds an entity from the json column or, when that is NULL, from
 * the typed columns. Every write matches rows on the key column, and the automatic id column stays
 * apart from the field columns.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the entity DAOs: one table per entity class. Every field of the entity is a column of
 * the same name (objects and lists as JSON text), so SQL can filter on them and rows the sync
 * writes column by column read back whole; the entity as written is also kept in the json column.
 */
public abstract class EntityTable<T> {
    /**
     * One shared Gson with default settings: null fields are left out of the tree, and toValues
     * treats a missing property as null.
     */
    protected static final Gson gson = new Gson();

    /**
     * Not final, because createTable replaces it with DbHelper's current handle, for example after
     * closeAll reopened the database.
     */
    protected SQLiteDatabase database;
    protected final String table;
    protected final Class<T> clz;
    private final String key;
    private final boolean uniqueKey;
    /** Column name to SQL type, in table order. */
    private final Map<String, String> columns = new LinkedHashMap<>();
    /**
     * Holds only the fields that become columns. readEntity uses it to choose how each column is
     * read and skips any column not listed, such as extra columns.
     */
    private final Map<String, Class<?>> fieldTypes = new LinkedHashMap<>();

    /**
     * @param key          the column update and delete match on
     * @param uniqueKey    whether the key column is UNIQUE
     * @param extraColumns "name TYPE" columns the entity has no field for
     */
    protected EntityTable(String table, Class<T> clz, String key, boolean uniqueKey, String... extraColumns) {
        this.table = table;
        this.clz = clz;
        this.key = key;
        this.uniqueKey = uniqueKey;
        // Walks from the entity class up to Object so inherited fields become columns too; the
        // first field seen under a name wins, so a subclass field hides a superclass field of the
        // same name.
        for (Class<?> c = clz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || "id".equals(field.getName()) || "json".equals(field.getName())
                        || fieldTypes.containsKey(field.getName())) {
                    continue;
                }
                fieldTypes.put(field.getName(), field.getType());
            }
        }
        // A key with no matching field gets its own INTEGER column placed first. When the key is
        // id, nothing is added because the table always has an id column.
        if (!fieldTypes.containsKey(key) && !"id".equals(key)) {
            columns.put(key, "INTEGER");
        }
        for (Map.Entry<String, Class<?>> entry : fieldTypes.entrySet()) {
            columns.put(entry.getKey(), sqlType(entry.getValue()));
        }
        for (String extra : extraColumns) {
            // The extra is split on a space, so "enable INTEGER" gives column enable of type
            // INTEGER and a bare "note" gives TEXT. An extra naming an existing column replaces
            // its type but keeps its position.
            String[] parts = extra.split(" ");
            columns.put(parts[0], parts.length > 1 ? parts[1] : "TEXT");
        }
        // Building any subclass opens the database if it is closed.
        database = DbHelper.getDatabase();
    }

    /**
     * For example int and Boolean map to INTEGER, Double to REAL and BigDecimal to NUMERIC;
     * String, char, enums, lists and objects all map to TEXT.
     */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == boolean.class || type == Integer.class || type == Long.class || type == Short.class
                || type == Byte.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type == BigDecimal.class) {
            return "NUMERIC";
        }
        return "TEXT";
    }

    private static boolean isScalar(Class<?> type) {
        // Numbers of any kind, strings and characters count as scalar, so readEntity never parses
        // them as JSON, even when a String holds "[1,2]".
        return type.isPrimitive() || Number.class.isAssignableFrom(type) || type == String.class
                || type == Boolean.class || type == Character.class;
    }

    private static boolean isJson(String text) {
        String trimmed = text.trim();
        // Only the first non-blank character is checked; an empty string is not JSON here.
        return trimmed.startsWith("{") || trimmed.startsWith("[");
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // Example: key uid, unique, with fields uid (long) and name (String) gives (id INTEGER
        // PRIMARY KEY AUTOINCREMENT,"uid" INTEGER UNIQUE,"name" TEXT,json TEXT). Names are quoted
        // so SQL keywords can serve as field names.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, String> column : columns.entrySet()) {
            sql.append(",\"").append(column.getKey()).append("\" ").append(column.getValue());
            if (uniqueKey && column.getKey().equals(key)) {
                sql.append(" UNIQUE");
            }
        }
        sql.append(",json TEXT)");
        database.execSQL(sql.toString());
        return true;
    }

    protected ContentValues toValues(T entity) {
        ContentValues values = new ContentValues();
        JsonElement tree = gson.toJsonTree(entity);
        // A tree that is not an object, such as the JsonNull from a null entity, becomes an empty
        // object, so only a json value of {} is written.
        JsonObject object = tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
        for (Map.Entry<String, String> column : columns.entrySet()) {
            String name = column.getKey();
            JsonElement element = object.get(name);
            // A missing or null field column is set to NULL so an update clears it. Extra columns
            // and a key without a field are left out, so an update keeps their stored values.
            if (element == null || element.isJsonNull()) {
                if (fieldTypes.containsKey(name)) {
                    values.putNull(name);
                }
            } else if (!element.isJsonPrimitive()) {
                // Objects and arrays are stored as JSON text, for example a list as "[1,2]", which
                // readEntity parses back.
                values.put(name, element.toString());
            } else {
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    // Booleans are stored as 1 or 0 so SQL filters such as enable=1 match.
                    values.put(name, primitive.getAsBoolean() ? 1 : 0);
                } else if ("INTEGER".equals(column.getValue()) && primitive.isNumber()) {
                    // A number in an INTEGER column is written as a long, for example 7 as the
                    // integer 7.
                    values.put(name, primitive.getAsLong());
                } else {
                    // Strings, and numbers in REAL, NUMERIC or TEXT columns, go in as text.
                    // SQLite's column affinity turns numeric text into a number for REAL and
                    // NUMERIC columns.
                    values.put(name, primitive.getAsString());
                }
            }
        }
        JsonElement id = object.get("id");
        // The entity's own id reaches the id column only when id is the key and the value is a
        // nonzero number; otherwise AUTOINCREMENT assigns it on insert.
        if ("id".equals(key) && id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber() && id.getAsLong() != 0) {
            values.put("id", id.getAsLong());
        }
        // The whole tree is stored, including fields with no column of their own, and readEntity
        // prefers this copy.
        values.put("json", object.toString());
        return values;
    }

    protected String keyValue(T entity) {
        // Builds every column value just to read one; the result is null when the entity gives the
        // key no value.
        return toValues(entity).getAsString(key);
    }

    public synchronized long insert(T entity) {
        // Returns the new row id; a duplicate in a UNIQUE key is left for SQLite to handle.
        return database.insert(table, null, toValues(entity));
    }

    /**
     * @return 1 when a new row was written, 0 when an existing row was replaced
     */
    public synchronized int insertOrUpdate(T entity) {
        ContentValues values = toValues(entity);
        String keyValue = values.getAsString(key);
        // With no key value it always inserts. Otherwise it counts first: key 42 already present
        // means update and return 0, absent means insert and return 1. The two statements are
        // serialised only by this instance's lock.
        if (keyValue != null && count(key + "=?", new String[]{keyValue}) > 0) {
            database.update(table, values, key + "=?", new String[]{keyValue});
            return 0;
        }
        database.insert(table, null, values);
        return 1;
    }

    public synchronized int update(T entity) {
        ContentValues values = toValues(entity);
        // Returns the number of rows changed; when no row has the key it is 0 and nothing is
        // inserted.
        return database.update(table, values, key + "=?", new String[]{values.getAsString(key)});
    }

    public synchronized int delete(T entity) {
        return database.delete(table, key + "=?", new String[]{keyValue(entity)});
    }

    public synchronized int delete(String where, String[] args) {
        return database.delete(table, where, args);
    }

    public synchronized void deleteAllData() {
        database.delete(table, null, null);
    }

    public int count(String where, String[] args) {
        // Reads through DbHelper's shared database rather than this object's reference.
        return DbHelper.queryCount(table, where, args);
    }

    public ArrayList<T> query(String where, String[] args) {
        return query(where, args, null, 0);
    }

    public ArrayList<T> query(String where, String[] args, int limit) {
        return query(where, args, null, limit);
    }

    public ArrayList<T> query(String where, String[] args, String orderBy, int limit) {
        ArrayList<T> result = new ArrayList<>();
        // A null where reads every row, and a limit of 0 or less sets no LIMIT. Null columns
        // select all of them, so readEntity sees both json and id.
        Cursor cursor = database.query(table, null, where, args, null, null, orderBy, limit > 0 ? String.valueOf(limit) : null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(readEntity(cursor));
            }
            cursor.close();
        }
        return result;
    }

    public T queryFirst(String where, String[] args) {
        ArrayList<T> list = query(where, args, null, 1);
        // Returns null when nothing matches.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Reads the entity at the cursor's row: from the json column when the row has one, else from
     * the columns. An entity without an id of its own takes the row id.
     */
    public T readEntity(Cursor cursor) {
        int jsonIndex = cursor.getColumnIndex("json");
        int idIndex = cursor.getColumnIndex("id");
        JsonObject object;
        // When json is set, the other columns of the row are ignored. Rows written column by
        // column leave json NULL and take the other branch.
        if (jsonIndex >= 0 && !cursor.isNull(jsonIndex)) {
            object = gson.fromJson(cursor.getString(jsonIndex), JsonObject.class);
        } else {
            object = new JsonObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i);
                Class<?> type = fieldTypes.get(name);
                // Columns with no field, such as extras, id, json or a key without a field, are
                // skipped; id is filled in below.
                if (type == null || cursor.isNull(i)) {
                    continue;
                }
                if (type == boolean.class || type == Boolean.class) {
                    object.addProperty(name, cursor.getLong(i) != 0);
                } else if (!isScalar(type) && isJson(cursor.getString(i))) {
                    object.add(name, new JsonParser().parse(cursor.getString(i)));
                } else if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                    // Integer storage is read as a long, and Gson narrows it to the field's type.
                    object.addProperty(name, cursor.getLong(i));
                } else {
                    // REAL and text values are added as strings; Gson's default number adapters
                    // parse numeric strings into number fields.
                    object.addProperty(name, cursor.getString(i));
                }
            }
        }
        JsonElement id = object.get("id");
        // The row id is used when the entity has no id or has 0. Example: json {"uid":5} in row 12
        // reads back with id 12.
        if (idIndex >= 0 && (id == null || id.isJsonNull()
                || (id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber() && id.getAsDouble() == 0))) {
            object.addProperty("id", cursor.getLong(idIndex));
        }
        // Gson ignores properties that have no matching field, so an entity without an id field
        // still reads.
        return gson.fromJson(object, clz);
    }
}
