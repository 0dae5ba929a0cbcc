/*
 * Stores the customer pass products keyed UNIQUE on uid, and serves the two-argument query from a
 * static map of result lists keyed on where clause plus arguments. insertOrUpdate and update clear
 * the whole map after writing, and the three save methods all go through insertOrUpdate.
 * updatePassProduct copies the times left from a checkout model onto the stored row and writes
 * through update, so it clears the map too. DbHelper clears the map when it empties sync or all
 * tables.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.checkout.model.PassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The customerpassproduct table: the pass products customers hold, with the times left. Query
 * results are cached until a write or resetCache().
 */
public class CustomerPassProductDao extends EntityTable<SyncCustomerPassProduct> {
    private static CustomerPassProductDao instance;
    /**
     * The map is static and guarded by its own monitor, which is separate from the instance lock
     * the synchronized write methods take.
     */
    private static final Map<String, ArrayList<SyncCustomerPassProduct>> cache = new HashMap<>();

    private CustomerPassProductDao() {
        super("customerpassproduct", SyncCustomerPassProduct.class, "uid", true);
    }

    public static synchronized CustomerPassProductDao getInstance() {
        if (instance == null) {
            instance = new CustomerPassProductDao();
        }
        return instance;
    }

    public static void resetCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    @Override
    public ArrayList<SyncCustomerPassProduct> query(String where, String[] args) {
        // Example key: where "customerUid=?" with args {"7"} gives "customerUid=?|[7]"; null args
        // give "customerUid=?|".
        String key = where + "|" + (args == null ? "" : java.util.Arrays.toString(args));
        synchronized (cache) {
            ArrayList<SyncCustomerPassProduct> cached = cache.get(key);
            if (cached == null) {
                // On a miss the database is read while the cache lock is held, so concurrent
                // queries wait for it.
                cached = super.query(where, args);
                cache.put(key, cached);
            }
            // A new list is returned so callers can add or remove items without touching the
            // cached list. The entity objects inside are the same ones the cache holds.
            return new ArrayList<>(cached);
        }
    }

    public ArrayList<SyncCustomerPassProduct> queryPassProducts(String where, String[] args) {
        return query(where, args);
    }

    @Override
    public synchronized int insertOrUpdate(SyncCustomerPassProduct passProduct) {
        // The map is cleared after the write, so the next query reads the new row from the
        // database.
        int result = super.insertOrUpdate(passProduct);
        resetCache();
        return result;
    }

    @Override
    public synchronized int update(SyncCustomerPassProduct passProduct) {
        int result = super.update(passProduct);
        resetCache();
        return result;
    }

    public void save(SyncCustomerPassProduct passProduct) {
        insertOrUpdate(passProduct);
    }

    public void saveOrUpdate(SyncCustomerPassProduct passProduct) {
        insertOrUpdate(passProduct);
    }

    public void saveSyncPassProduct(SyncCustomerPassProduct passProduct) {
        insertOrUpdate(passProduct);
    }

    /**
     * Writes the times left of a pass the customer holds (matched on uid) back to its row.
     */
    public void updatePassProduct(PassProduct passProduct) {
        // The model passes through a Gson tree, so only its uid and availableTimes properties are
        // used. Gson leaves null fields out by default, so if either is null nothing is written.
        JsonObject source = gson.toJsonTree(passProduct).getAsJsonObject();
        if (!source.has("uid") || !source.has("availableTimes")) {
            return;
        }
        // queryFirst calls the four-argument query, which is not overridden, so this read goes
        // straight to the database rather than the cache.
        SyncCustomerPassProduct row = queryFirst("uid=?", new String[]{source.get("uid").getAsString()});
        if (row != null) {
            row.setAvailableTimes(source.get("availableTimes").getAsInt());
            // update also clears the cache; when no row has the uid, nothing is written.
            update(row);
        }
    }
}
