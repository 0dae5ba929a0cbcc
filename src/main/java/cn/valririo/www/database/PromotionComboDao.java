/*
 * Reads and writes promotioncombo rows as SdkPromotionCombo objects. Each row read is completed
 * with its product and option package, which are loaded by their uids from the product and option
 * package tables.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.vo.SdkPromotionCombo;
import java.util.ArrayList;
import java.util.List;

/**
 * The promotioncombo table.
 */
public class PromotionComboDao extends EntityTable<SdkPromotionCombo> {
    private static PromotionComboDao instance;

    private PromotionComboDao() {
        super("promotioncombo", SdkPromotionCombo.class, "uid", true, "promotionComboGroupUid INTEGER",
                "productUid INTEGER", "promotionOptionPackageUid INTEGER", "additionMoney NUMERIC");
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized PromotionComboDao getInstance() {
        if (instance == null) {
            instance = new PromotionComboDao();
        }
        return instance;
    }

    public ArrayList<SdkPromotionCombo> queryCombos(String where, String[] args) {
        return query(where, args);
    }

    /** A row with its product and option package (the synced row holds only their uids). */
    @Override
    public SdkPromotionCombo readEntity(Cursor cursor) {
        SdkPromotionCombo combo = super.readEntity(cursor);
        // getColumnIndex returns -1 when the cursor lacks the column, so a missing or NULL
        // productUid leaves the product unset.
        int product = cursor.getColumnIndex("productUid");
        if (combo.getSdkProduct() == null && product >= 0 && !cursor.isNull(product)) {
            // queryByUid also attaches the product's category, so reading many rows costs extra
            // queries per row.
            combo.setSdkProduct(ProductDao.getInstance().queryByUid(cursor.getLong(product)));
        }
        int pack = cursor.getColumnIndex("promotionOptionPackageUid");
        // The same check as for the product: the package is looked up only when the row has none
        // and a non-null uid.
        if (combo.getSyncPromotionOptionPackage() == null && pack >= 0 && !cursor.isNull(pack)) {
            List<SyncPromotionOptionPackage> packs = PromotionOptionPackageTable.getInstance().query("uid=?", new String[]{cursor.getLong(pack) + ""});
            // The first match is used, and no match leaves the package null.
            combo.setSyncPromotionOptionPackage(packs.isEmpty() ? null : packs.get(0));
        }
        return combo;
    }
}
