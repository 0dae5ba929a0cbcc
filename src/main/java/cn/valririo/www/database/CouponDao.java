/*
 * Stores SdkCreateCoupon entities in createcoupon, matched on code; the two public methods pass
 * straight to EntityTable. DbHelper lists the table as local, so sync resets keep it.
 */
package cn.valririo.www.database;

import cn.valririo.www.mo.SdkCreateCoupon;
import java.util.ArrayList;

/**
 * The createcoupon table.
 */
public class CouponDao extends EntityTable<SdkCreateCoupon> {
    private static CouponDao instance;

    private CouponDao() {
        // code is not UNIQUE, so updateCoupon changes every row that carries the coupon's code.
        super("createcoupon", SdkCreateCoupon.class, "code", false);
    }

    public static synchronized CouponDao getInstance() {
        if (instance == null) {
            instance = new CouponDao();
        }
        return instance;
    }

    public ArrayList<SdkCreateCoupon> queryCoupons(String where, String[] args) {
        return query(where, args);
    }

    public int updateCoupon(SdkCreateCoupon coupon) {
        return update(coupon);
    }
}
