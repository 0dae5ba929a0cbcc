/*
 * Shares one lazily built EntityTable for caseproductrequest rows, keyed by unPackUid with the
 * flag false, and adds named wrappers for query, delete and insert.
 */
package cn.valririo.www.database;

import cn.valririo.www.mo.SdkCaseProductRequest;
import java.util.ArrayList;

/**
 * The caseproductrequest table.
 */
public class CaseProductDb extends EntityTable<SdkCaseProductRequest> {
    private static CaseProductDb instance;

    private CaseProductDb() {
        super("caseproductrequest", SdkCaseProductRequest.class, "unPackUid", false);
    }

    public static synchronized CaseProductDb getInstance() {
        if (instance == null) {
            instance = new CaseProductDb();
        }
        return instance;
    }

    /**
     * Passes the where clause and its ? arguments straight to the inherited query and returns its
     * result unchanged.
     */
    public ArrayList<SdkCaseProductRequest> queryCaseProducts(String where, String[] args) {
        return query(where, args);
    }

    public int deleteCaseProduct(SdkCaseProductRequest request) {
        return delete(request);
    }


    /**
     * Returns whatever the inherited insert returns.
     */
    public long saveCaseProduct(SdkCaseProductRequest request) {
        return insert(request);
    }
}
