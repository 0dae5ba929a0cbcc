/*
 * Gives one lazily built, shared EntityTable for caseproductitem rows keyed by uid with the flag
 * true; the synchronized getInstance keeps concurrent first calls to one instance.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkCaseProductItem;

/**
 * The caseproductitem table.
 */
public class CaseProductDao extends EntityTable<SdkCaseProductItem> {
    private static CaseProductDao instance;

    private CaseProductDao() {
        super("caseproductitem", SdkCaseProductItem.class, "uid", true);
    }

    public static synchronized CaseProductDao getInstance() {
        if (instance == null) {
            instance = new CaseProductDao();
        }
        return instance;
    }
}
