package cn.valririo.www.database;

import cn.valririo.www.vo.SdkPromotionCombo;
import java.util.ArrayList;

/**
 * The promotioncombo table.
 */
public class PromotionComboDao extends EntityTable<SdkPromotionCombo> {
    private static PromotionComboDao instance;

    private PromotionComboDao() {
        super("promotioncombo", SdkPromotionCombo.class, "uid", true, "promotionComboGroupUid INTEGER",
                "productUid INTEGER", "promotionOptionPackageUid INTEGER", "additionMoney NUMERIC");
    }

    public static synchronized PromotionComboDao getInstance() {
        if (instance == null) {
            instance = new PromotionComboDao();
        }
        return instance;
    }

    public ArrayList<SdkPromotionCombo> queryCombos(String where, String[] args) {
        return query(where, args);
    }
}
