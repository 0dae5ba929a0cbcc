/*
 * Reads and writes the product table, on top of the generic query, count and write helpers
 * inherited from EntityTable. Callers get either SdkProduct lists or Cursors. Searches build a
 * WHERE clause from keywordClause, enableClause and categoryClause, filling an argument list in
 * the same order as the ? placeholders. They then open a cursor through productCursor, or through
 * checkCursor for stock taking, which left-joins one participant's counts. queryByUid attaches the
 * product's category, and getSdkProduct builds on it to also attach tags and tag packages.
 * saveProducts writes a batch inside one database transaction.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The product table. Cursors it hands out carry the product columns plus _id (= product uid).
 * In the searches, flag 1 means an exact barcode match and 0 a match on part of the barcode,
 * name or pinyin; categoryUid -999 (or 0) means every category; mode 3 (stock taking) also finds
 * disabled products.
 */
public class ProductDao extends EntityTable<SdkProduct> {
    /**
     * The one shared instance, created on the first getInstance call and returned by every later
     * one.
     */
    private static ProductDao instance;

    private ProductDao() {
        super("product", SdkProduct.class, "uid", true);
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each create
     * an instance.
     */
    public static synchronized ProductDao getInstance() {
        if (instance == null) {
            instance = new ProductDao();
        }
        return instance;
    }

    // Reading

    @Override
    public ArrayList<SdkProduct> query(String where, String... args) {
        return super.query(where, args);
    }

    public ArrayList<SdkProduct> query(String where, String[] args, String orderBy) {
        return query(where, args, orderBy, 0);
    }

    public ArrayList<SdkProduct> queryProducts(String where, String[] args) {
        return query(where, args);
    }

    public SdkProduct queryProduct(String where, String[] args) {
        return queryFirst(where, args);
    }

    /** The product with its category (the product editor shows and keeps it). */
    public SdkProduct queryByUid(long uid) {
        SdkProduct product = queryFirst("uid=?", new String[]{uid + ""});
        // The category is looked up only when the row did not already carry one and categoryUid is
        // not 0, so a product with categoryUid 0 keeps a null category.
        if (product != null && product.getSdkCategory() == null && product.getCategoryUid() != 0) {
            product.setSdkCategory(CategoryDao2.getInstance().queryCategory(product.getCategoryUid()));
        }
        return product;
    }

    /**
     * The product with the tags mapped to it and their packages (the product detail offers them); a
     * tag's price is its original value until a sale's discounts change its value.
     */
    public SdkProduct getSdkProduct(long uid) {
        SdkProduct product = queryByUid(uid);
        if (product != null) {
            // Subquery selecting the uids of the tags mapped to this product; it is embedded in
            // both queries below, each time bound to the same product uid through its own
            // one-element argument array.
            String tagUids = "SELECT productAttributeUid FROM productattributemapping WHERE productUid=?";
            product.setAttributes(ProductAttributeDao.getInstance().query("uid IN (" + tagUids + ")", new String[]{uid + ""}));
            for (SdkProductAttribute tag : product.getAttributes()) {
                // Copies each tag's current value into originalAttributeValue, so the loaded value
                // is kept once attributeValue changes.
                tag.setOriginalAttributeValue(tag.getAttributeValue());
            }
            // Packages come only through the packageUid of the product's mapped tags, so a package
            // none of those tags points to is not loaded.
            product.setAttributePackages(ProductAttributePackageDao.getInstance().query(
                    "uid IN (SELECT packageUid FROM productattribute WHERE uid IN (" + tagUids + "))", new String[]{uid + ""}));
        }
        return product;
    }

    /**
     * Full load with tags and packages, whereas getProduct and getProductById below return only
     * the product and its category.
     */
    public SdkProduct getProductByUid(long uid) {
        return getSdkProduct(uid);
    }

    public SdkProduct getProduct(long uid) {
        return queryByUid(uid);
    }

    public SdkProduct getProductById(long uid) {
        return queryByUid(uid);
    }

    public ArrayList<SdkProduct> queryByBarcode(String barcode) {
        return query("barcode=?", new String[]{barcode});
    }

    public BigDecimal queryStock(long productUid) {
        SdkProduct product = queryByUid(productUid);
        // A missing product and a null stock both give zero, so the result cannot tell an unknown
        // uid from an empty stock.
        return product == null || product.getStock() == null ? BigDecimal.ZERO : product.getStock();
    }

    /**
     * Enabled products of the categories, with stock left when stockCheck.
     */
    public List<SdkProduct> queryByCategory(int saleMode, boolean stockCheck, long... categoryUids) {
        // Only the listed categories match, not their children, unlike searchCursor; e.g. uids 5
        // and 7 with stockCheck give "enable=1 AND categoryUid IN (5,7) AND stock>0", sorted by
        // name.
        String where = "enable=1" + categoryClause("categoryUid", categoryUids) + (stockCheck ? " AND stock>0" : "");
        return query(where, null, "name ASC", 0);
    }

    public List<SdkProduct> queryProducts(int saleMode, boolean stockCheck, long... categoryUids) {
        return queryByCategory(saleMode, stockCheck, categoryUids);
    }

    public long countProducts(boolean includeDisabled, long... categoryUids) {
        // "1=1" gives the category clause, which always starts with " AND", something to attach to
        // when disabled products are included.
        return count((includeDisabled ? "1=1" : "enable=1") + categoryClause("categoryUid", categoryUids), null);
    }

    public long countByCategory(long categoryUid) {
        // Counts enabled products whose categoryUid is exactly this uid; products in child
        // categories are not counted.
        return count("enable=1 AND categoryUid=?", new String[]{categoryUid + ""});
    }

    public List<Long> queryUidsByCategory(long categoryUid) {
        List<Long> uids = new ArrayList<>();
        // Reads only the uid column and applies no enable filter, so disabled products are
        // included, unlike countByCategory.
        Cursor cursor = database.query(table, new String[]{"uid"}, "categoryUid=?", new String[]{categoryUid + ""},
                null, null, null);
        // A null cursor yields an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                uids.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return uids;
    }

    /**
     * Uids of every category below categoryUid, at any depth.
     */
    public List<Long> getChildCategoryUids(long categoryUid) {
        List<Long> result = new ArrayList<>();
        // Depth-first: each child's uid is followed by all of its descendants before the next
        // child, e.g. root 5 with children 8 and 9 and 10 under 8 gives [8, 10, 9].
        for (SdkCategory child : CategoryDao2.getInstance().query("parentUid=?", new String[]{categoryUid + ""})) {
            // A category listed as its own parent, or a child already collected in this call, is
            // skipped rather than added and expanded again.
            if (child.getUid() == categoryUid || result.contains(child.getUid())) {
                continue;
            }
            result.add(child.getUid());
            result.addAll(getChildCategoryUids(child.getUid()));
        }
        return result;
    }

    // Cursor rows

    public SdkProduct cursorToSdkProduct(Cursor cursor) {
        return readEntity(cursor);
    }

    /**
     * @param attachCategory load the category from categoryUid when the row carries none
     */
    public SdkProduct fromCursor(Cursor cursor, boolean attachCategory) {
        SdkProduct product = readEntity(cursor);
        // Passing false skips the per-row category lookup; the lookup also happens only when the
        // row carries no category and a non-zero categoryUid.
        if (attachCategory && product.getSdkCategory() == null && product.getCategoryUid() != 0) {
            product.setSdkCategory(CategoryDao2.getInstance().queryCategory(product.getCategoryUid()));
        }
        return product;
    }

    public Product cursorToProduct(Cursor cursor) {
        SdkProduct sdkProduct = readEntity(cursor);
        Product product = new Product(sdkProduct, BigDecimal.ONE);
        // a tile of one product shows its own price and barcode (the product adapters read these)
        product.setShowMinPrice(sdkProduct.getSellPrice());
        product.setShowMaxPrice(sdkProduct.getSellPrice());
        product.setShowBarcode(sdkProduct.getBarcode());
        return product;
    }

    public Product fromCursor(Cursor cursor) {
        return cursorToProduct(cursor);
    }

    public Product toProduct(Cursor cursor) {
        return cursorToProduct(cursor);
    }

    public Product readProduct(Cursor cursor) {
        return cursorToProduct(cursor);
    }

    // Searches returning cursors

    public Cursor searchCursor(String keyword, int flag, long categoryUid, int mode) {
        // Receives the bound values in the same order as their ? placeholders are appended to
        // where.
        List<String> args = new ArrayList<>();
        String where = keywordClause(keyword, flag, args) + enableClause(mode);
        // Both -999 and 0 mean no category filter.
        if (categoryUid != -999 && categoryUid != 0) {
            // The category's descendants with the category itself put first, e.g. 5 with
            // descendants 8 and 10 filters on "categoryUid IN (5,8,10)".
            List<Long> uids = getChildCategoryUids(categoryUid);
            uids.add(0, categoryUid);
            where += categoryClause("categoryUid", toArray(uids));
        }
        return productCursor(where, args.toArray(new String[0]));
    }

    public Cursor search(String keyword, int flag, long categoryUid, int mode) {
        return searchCursor(keyword, flag, categoryUid, mode);
    }

    public List<SdkProduct> searchList(String keyword, int flag, long categoryUid, int mode) {
        List<SdkProduct> products = new ArrayList<>();
        Cursor cursor = searchCursor(keyword, flag, categoryUid, mode);
        // Each row is read into a full SdkProduct and the cursor is closed here, so the caller has
        // no cursor to manage.
        while (cursor.moveToNext()) {
            products.add(readEntity(cursor));
        }
        cursor.close();
        return products;
    }

    public Cursor searchProducts(String keyword, int flag, int mode) {
        // -999 searches every category.
        return searchCursor(keyword, flag, -999, mode);
    }

    public Cursor queryCursor(String keyword, int flag, int mode) {
        return searchCursor(keyword, flag, -999, mode);
    }

    public Cursor searchInCategory(String keyword, int flag, long categoryUid, int mode) {
        return searchCursor(keyword, flag, categoryUid, mode);
    }

    /**
     * As searchCursor, within the listed categories (a list holding -999 means all).
     */
    public Cursor searchInCategories(String keyword, int flag, int mode, List<Long> categoryUids) {
        List<String> args = new ArrayList<>();
        String where = keywordClause(keyword, flag, args) + enableClause(mode);
        // The listed uids are used as given, with no child expansion; a null list or one holding
        // -999 anywhere drops the filter.
        if (categoryUids != null && !categoryUids.contains(-999L)) {
            where += categoryClause("categoryUid", toArray(categoryUids));
        }
        return productCursor(where, args.toArray(new String[0]));
    }

    /**
     * Products of the categories matching keyword, each with what the participant counted
     * (updateStock, productUnitName; null when not counted yet).
     */
    public Cursor queryProductsForCheck(long planUid, long participantUid, String keyword, long... categoryUids) {
        // Plan and participant uids go first because their placeholders sit in checkCursor's JOIN
        // condition, which comes before the WHERE clause in the SQL.
        List<String> args = new ArrayList<>();
        args.add(planUid + "");
        args.add(participantUid + "");
        // Flag 0 always matches on part of the text; the replace calls qualify the columns for the
        // joined query, turning "(barcode LIKE ? OR name LIKE ? OR pinyin LIKE ?)" into the
        // product.-prefixed form, and an empty keyword leaves "1=1".
        String where = keywordClause(keyword, 0, args).replace("barcode", "product.barcode")
                .replace("name LIKE", "product.name LIKE").replace("pinyin", "product.pinyin")
                + categoryClause("product.categoryUid", categoryUids);
        return checkCursor(where, args);
    }

    /**
     * Products of the categories with what the participant counted; when lack, only those not
     * counted yet.
     */
    public Cursor queryCategoryProducts(long planUid, long participantUid, boolean lack, List<Long> categoryUids) {
        List<String> args = new ArrayList<>();
        args.add(planUid + "");
        args.add(participantUid + "");
        // With lack, "pc.id IS NULL" keeps only products that no productcheck row of this plan and
        // participant matched, i.e. not counted yet.
        String where = "1=1" + (categoryUids == null || categoryUids.contains(-999L) ? ""
                : categoryClause("product.categoryUid", toArray(categoryUids))) + (lack ? " AND pc.id IS NULL" : "");
        return checkCursor(where, args);
    }

    private Cursor checkCursor(String where, List<String> args) {
        // The plan and participant are part of the join condition, so counts from other plans or
        // participants do not match and leave updateStock, productUnitName and remarks null.
        return database.rawQuery("SELECT product.*, product.uid AS _id, pc.updateStock AS updateStock,"
                + " pc.productUnitName AS productUnitName, pc.remarks AS remarks FROM product"
                + " LEFT JOIN productcheck pc ON pc.uid=product.uid AND pc.planUid=? AND pc.participantUid=?"
                + " WHERE " + where + " ORDER BY product.name", args.toArray(new String[0]));
    }

    private Cursor productCursor(String where, String[] args) {
        // Every column plus uid again under the name _id, ordered by name.
        return database.query(table, new String[]{"*", "uid AS _id"}, where, args, null, null, "name ASC");
    }

    private static String keywordClause(String keyword, int flag, List<String> args) {
        // A null or empty keyword matches every row and adds no argument.
        if (keyword == null || keyword.isEmpty()) {
            return "1=1";
        }
        // Exact barcode match with one bound argument.
        if (flag == 1) {
            args.add(keyword);
            return "barcode=?";
        }
        // Keyword "ab" binds "%ab%" three times, one for each LIKE; a % or _ typed in the keyword
        // acts as a LIKE wildcard.
        String like = "%" + keyword + "%";
        args.add(like);
        args.add(like);
        args.add(like);
        return "(barcode LIKE ? OR name LIKE ? OR pinyin LIKE ?)";
    }

    private static String enableClause(int mode) {
        // Mode 3 adds no enable condition, so disabled products are found too.
        return mode == 3 ? "" : " AND enable=1";
    }

    private static String categoryClause(String column, long... categoryUids) {
        // Null or empty input means no filter, and so does -999, which is checked only as the
        // first element.
        if (categoryUids == null || categoryUids.length == 0 || categoryUids[0] == -999) {
            return "";
        }
        // The uids are inlined as numbers rather than bound, e.g. column categoryUid with {5, 7}
        // gives " AND categoryUid IN (5,7)".
        StringBuilder sb = new StringBuilder(" AND ").append(column).append(" IN (");
        for (int i = 0; i < categoryUids.length; i++) {
            sb.append(i == 0 ? "" : ",").append(categoryUids[i]);
        }
        return sb.append(")").toString();
    }

    private static long[] toArray(List<Long> list) {
        long[] array = new long[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    // Writing

    public synchronized void saveProducts(SdkProduct[] products, int from, boolean replaceAll) {
        // If any write throws, setTransactionSuccessful is never reached and endTransaction rolls
        // back the whole batch, including the delete.
        database.beginTransaction();
        try {
            if (replaceAll) {
                // Clearing inside the same transaction means a failed batch keeps the old rows.
                deleteAllData();
            }
            // Writing starts at index from; a from at or past the array's end writes nothing, and
            // with replaceAll that leaves the table empty.
            for (int i = from; i < products.length; i++) {
                insertOrUpdate(products[i]);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public int updateSdkProduct(SdkProduct product, int flag) {
        // Returns insertOrUpdate's result.
        return insertOrUpdate(product);
    }

    public int delete(SdkProduct product, int flag) {
        return delete(product);
    }

    public synchronized void updateStock(long productUid, BigDecimal stock) {
        // Read, change and write happen under this DAO's lock; an unknown uid changes nothing.
        SdkProduct product = queryByUid(productUid);
        if (product != null) {
            product.setStock(stock);
            update(product);
        }
    }
}
