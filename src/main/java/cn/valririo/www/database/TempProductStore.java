/*
 * Keeps a temporary local copy of products in the tempProduct table and reads it back by category.
 * createTable sets up the table and refreshes the shared handle. insertProducts writes a batch
 * through insertProduct inside one transaction. queryByCategory returns a cursor whose rows look
 * like product rows, with uid also exposed as _id.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

import com.tencent.wcdb.database.SQLiteDatabase;

public class TempProductStore {
    private static TempProductStore instance;

    private SQLiteDatabase database;

    private TempProductStore() {
        database = DbHelper.getDatabase();
    }

    /**
     * Lazily builds the single instance; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized TempProductStore getInstance() {
        if (null == instance) {
            instance = new TempProductStore();
        }

        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // UNIQUE(uid) allows one row per product uid. productOrder is never written by
        // insertProduct, so rows it adds keep the default 9999999.
        String sql = "CREATE TABLE IF NOT EXISTS "
                + "tempProduct"
                + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ","
                + "userId INTEGER,"
                + "name TEXT,"
                + "barcode TEXT,"
                + "buyPrice decimal(10,5),"
                + "sellPrice decimal(10,5),"
                + "stock decimal(10,5),"
                + "maxStock decimal(10,5),"
                + "minStock decimal(10,5),"
                + "pinyin TEXT,"
                + "sellPrice2 decimal(10,5),"
                + "customerPrice TEXT,"
                + "productionDate TEXT,"
                + "shelfLife INTEGER,"
                + "attribute1 TEXT,"
                + "attribute2 TEXT,"
                + "attribute3 TEXT,"
                + "attribute4 TEXT,"
                + "isPoint INTEGER,"
                + "isCustomerDiscount INTEGER,"
                + "enable INTEGER,"
                + "description TEXT,"
                + "createdDatetime TEXT,"
                + "updatedDatetime TEXT,"
                + "isGift INTEGER,"
                + "uid INTEGER,"
                + "categoryUid INTEGER,"
                + "supplierUid INTEGER,"
                + "productOrder INTEGER default 9999999,"
                + "iscaseproduct INTEGER default 0,"
                + "quickTick INTEGER default 0,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        return true;
    }

    public synchronized void insertProduct(SdkProduct product) {
        ContentValues initialValues = new ContentValues();
        // userId is always written as 0, and id is left to the autoincrement key.
        initialValues.put("userId", 0);
        initialValues.put("name", product.getName());
        AppLogger.debug("KKKKK barcode = " + product.getBarcode());
        initialValues.put("barcode", product.getBarcode());
        // Decimal fields, including customerPrice whose column is TEXT, are stored as
        // NumberUtils.formatDecimal strings.
        initialValues.put("buyPrice", NumberUtils.formatDecimal(product.getBuyPrice()));
        initialValues.put("sellPrice", NumberUtils.formatDecimal(product.getSellPrice()));
        initialValues.put("stock", NumberUtils.formatDecimal(product.getStock()));
        initialValues.put("maxStock", NumberUtils.formatDecimal(product.getMaxStock()));
        initialValues.put("minStock", NumberUtils.formatDecimal(product.getMinStock()));
        initialValues.put("pinyin", product.getPinyin());
        initialValues.put("sellPrice2",
                NumberUtils.formatDecimal(product.getSellPrice2()));
        initialValues.put("customerPrice",
                NumberUtils.formatDecimal(product.getCustomerPrice()));
        initialValues.put("productionDate", product.getProductionDate());
        initialValues.put("shelfLife", product.getShelfLife());
        initialValues.put("attribute1", product.getAttribute1());
        initialValues.put("attribute2", product.getAttribute2());
        initialValues.put("attribute3", product.getAttribute3());
        initialValues.put("attribute4", product.getAttribute4());
        initialValues.put("isPoint", product.getIsPoint());
        initialValues.put("isCustomerDiscount", product.getIsCustomerDiscount());
        initialValues.put("enable", product.getEnable());
        initialValues.put("description", product.getDescription());
        initialValues.put("createdDatetime", product.getCreatedDatetime());
        initialValues.put("updatedDatetime", product.getUpdatedDatetime());
        initialValues.put("isGift", product.getIsGift());
        initialValues.put("uid", product.getUid());

        // A linked SdkCategory takes precedence over the plain categoryUid field, e.g. an attached
        // category with uid 8 and categoryUid 0 is stored under 8.
        long categoryUid = product.getSdkCategory() == null ? product.getCategoryUid() : product.getSdkCategory().getUid();
        initialValues.put("categoryUid", categoryUid);

        SdkSupplier sdkSupplier = product.getSdkSupplier();
        // A product with no supplier is stored with supplierUid 0.
        long supplierUid = sdkSupplier == null ? 0 : sdkSupplier.getUid();
        initialValues.put("supplierUid", supplierUid);
        initialValues.put("iscaseproduct", product.getIsCaseProduct());

        initialValues.put("quickTick", product.getQuickTick());
        AppLogger.debug("FFFFFF getQuickTick() = " + product.getQuickTick());
        // A product whose uid is already stored breaks UNIQUE(uid) and is not added.
        database.insert("tempProduct", null, initialValues);
    }

    /**
     * 插入商品
     *
     * @param products 需要插入的商品
     */
    public synchronized void insertProducts(SdkProduct[] products) {
        // One transaction around the whole batch; it commits only if every call returned and
        // setTransactionSuccessful ran, otherwise endTransaction rolls it back.
        database.beginTransaction();
        try {
            for (SdkProduct product : products) {
                insertProduct(product);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public Cursor queryByCategory(long... categoryUids) {
        StringBuilder sb = new StringBuilder(256);
        // -999 as the first uid means no category filter
        if (null != categoryUids && categoryUids.length > 0 && categoryUids[0] != -999) {
            sb.append(" categoryUid IN (");
            for (long categoryUid : categoryUids) {
                sb.append("'");
                sb.append(categoryUid);
                sb.append("',");
            }
            // delete the last ","
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
        }
        // Aliasing the table as product lets the column list select product.* plus uid again under
        // the name _id.
        return database.query("tempProduct" + " AS product",
                new String[]{"product.*,product.uid _id"}, sb.toString(),
                null, null, null, null, null);
    }

}
