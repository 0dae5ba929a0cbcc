/*
 * Reads and writes promotioncombogroup rows as SdkPromotionComboGroup objects through one shared
 * EntityTable instance, declaring promotionRuleUid and showInCategory columns.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkPromotionComboGroup;

/**
 * The promotioncombogroup table.
 */
public class PromotionComboGroupDao extends EntityTable<SdkPromotionComboGroup> {
    private static PromotionComboGroupDao instance;

    private PromotionComboGroupDao() {
        super("promotioncombogroup", SdkPromotionComboGroup.class, "uid", true, "promotionRuleUid INTEGER", "showInCategory INTEGER");
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized PromotionComboGroupDao getInstance() {
        if (instance == null) {
            instance = new PromotionComboGroupDao();
        }
        return instance;
    }
}
