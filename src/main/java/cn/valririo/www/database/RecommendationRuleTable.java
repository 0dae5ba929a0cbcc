/*
 * Reads and writes recommendationrule rows as SdkRecommenDationRule objects through one shared
 * EntityTable instance, with no extra column declarations.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkRecommenDationRule;

/**
 * The recommendationrule table.
 */
public class RecommendationRuleTable extends EntityTable<SdkRecommenDationRule> {
    private static RecommendationRuleTable instance;

    private RecommendationRuleTable() {
        super("recommendationrule", SdkRecommenDationRule.class, "uid", true);
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized RecommendationRuleTable getInstance() {
        if (instance == null) {
            instance = new RecommendationRuleTable();
        }
        return instance;
    }
}
