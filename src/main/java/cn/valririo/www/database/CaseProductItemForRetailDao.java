/*
 * Shares one lazily built EntityTable for caseproductitemforretail rows keyed by uid, with the
 * flag true and the extra "caseItemProductUid INTEGER" argument passed to the table; getInstance
 * is synchronized, so only one instance is created.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkCaseProductItemForRetail;

/**
 * The caseproductitemforretail table.
 */
public class CaseProductItemForRetailDao extends EntityTable<SdkCaseProductItemForRetail> {
    private static CaseProductItemForRetailDao instance;

    private CaseProductItemForRetailDao() {
        super("caseproductitemforretail", SdkCaseProductItemForRetail.class, "uid", true, "caseItemProductUid INTEGER");
    }

    public static synchronized CaseProductItemForRetailDao getInstance() {
        if (instance == null) {
            instance = new CaseProductItemForRetailDao();
        }
        return instance;
    }
}
