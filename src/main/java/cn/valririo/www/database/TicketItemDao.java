/*
 * Persists ticket lines in the ticketitem table, each row tied to its ticket and product through
 * two extra integer columns. Inserts write those links, updates keep them as inserted, and the
 * plain query methods pass where clauses to the inherited query. queryTicketAddItems instead turns
 * each read entity into a JSON tree, adds the two links, and converts it to SdkTicketAddItem.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketItem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The ticketitem table: the lines of each ticket, keyed by ticketUid.
 */
public class TicketItemDao extends EntityTable<SdkTicketItem> {
    private static TicketItemDao instance;

    private TicketItemDao() {
        // Adds ticketUid and productUid as extra INTEGER columns beside the entity's own fields;
        // uid is passed as the key column name.
        super("ticketitem", SdkTicketItem.class, "uid", false, "ticketUid INTEGER", "productUid INTEGER");
    }

    public static synchronized TicketItemDao getInstance() {
        if (instance == null) {
            instance = new TicketItemDao();
        }
        return instance;
    }

    /**
     * Synchronized so concurrent inserts through the one instance don't interleave; returns the
     * new row id from SQLiteDatabase.insert, or -1 on failure.
     */
    public synchronized long insertItem(SdkTicketItem item, long ticketUid) {
        ContentValues values = toValues(item);
        values.put("ticketUid", ticketUid);
        // Without a product, the productUid column is left out of the insert.
        if (item.getSdkProduct() != null) {
            values.put("productUid", item.getSdkProduct().getUid());
        }
        return database.insert(table, null, values);
    }

    public ArrayList<SdkTicketItem> queryTicketItems(String where, String[] args) {
        return query(where, args);
    }

    public ArrayList<SdkTicketItem> queryItems(String where, String[] args) {
        return query(where, args);
    }

    public ArrayList<SdkTicketItem> queryByTicketUid(long ticketUid) {
        return query("ticketUid=?", new String[]{ticketUid + ""});
    }

    public synchronized int updateItem(SdkTicketItem item) {
        ContentValues values = toValues(item);
        // The link columns are dropped so an update never moves a line to another ticket or
        // product.
        values.remove("ticketUid");
        values.remove("productUid");
        return database.update(table, values, "uid=?", new String[]{item.getUid() + ""});
    }

    /**
     * The lines as the upload sends them (SdkTicketAddItem).
     */
    public ArrayList<SdkTicketAddItem> queryTicketAddItems(String where, String[] args) {
        ArrayList<SdkTicketAddItem> items = new ArrayList<>();
        Cursor cursor = database.query(table, null, where, args, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JsonObject object = gson.toJsonTree(readEntity(cursor)).getAsJsonObject();
                object.addProperty("ticketUid", cursor.getLong(cursor.getColumnIndex("ticketUid")));
                // A uid on the nested sdkProduct wins; otherwise the stored productUid column is
                // used.
                JsonElement product = object.get("sdkProduct");
                if (product != null && product.isJsonObject() && product.getAsJsonObject().has("uid")) {
                    object.add("productUid", product.getAsJsonObject().get("uid"));
                } else {
                    object.addProperty("productUid", cursor.getLong(cursor.getColumnIndex("productUid")));
                }
                items.add(gson.fromJson(object, SdkTicketAddItem.class));
            }
            cursor.close();
        }
        return items;
    }
}
