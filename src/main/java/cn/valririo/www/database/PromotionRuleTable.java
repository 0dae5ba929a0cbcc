/*
 * Stores promotion rules: createTable defines the promotionrule table and query rebuilds
 * SdkPromotionRule objects from matching rows. A lazily built shared instance holds the handle
 * from DbHelper, and createTable refreshes it. query reads each column by its position in the
 * CREATE statement, so the two must change together. When an insert omits them, enable defaults to
 * 1 and the shop and customer flags default to 0.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.log.AppLogger;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.vo.SdkPromotionRule;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 促销规则
 */

public class PromotionRuleTable {

    private SQLiteDatabase database;
    private static PromotionRuleTable instance;

    private PromotionRuleTable() {
        database = DbHelper.getDatabase();
    }

    /**
     * 保存单例对象
     *
     * @return
     */
    public synchronized static PromotionRuleTable getInstance() {
        if (instance == null) {
            instance = new PromotionRuleTable();
        }
        return instance;
    }

    /**
     * 新建表
     *
     * @return
     */
    public boolean createTable() {
        database = DbHelper.getDatabase();
        // uid, not the autoincrement id, is the unique key. The column order here fixes the
        // indexes query uses, from 1 for userId to 16 for discountHighPriceProductFirst.
        String sql = "CREATE TABLE IF NOT EXISTS promotionrule (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "type TEXT," +
                "enable INTEGER DEFAULT 1," +
                "name TEXT," +
                "startDatetime TEXT," +
                "endDatetime TEXT," +
                "uid INTEGER," +
                "promotionCouponUid INTEGER default null," +
                "forRShop INTEGER default 0," +
                "forEShop INTEGER default 0," +
                "forCustomer INTEGER default 0," + // 只发放于会员
                "cronExpression VARCHAR(200) default NULL," +
                "excludeDatetime VARCHAR(500) default NULL," +
                "enjoyCustomerDiscount TINYINT(1) default NULL," + // 是否享受会员折扣
                "maxDiscountableQuantity DECIMAL(10,5) default NULL," + // 最多对多少件
                "discountHighPriceProductFirst TINYINT(1) default NULL," + // 是否优先对价格高的品项商品进行促销
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }

    /**
     * searchKeywords is the WHERE body with ? placeholders, and values binds them in order;
     * passing null selects every rule. The list is empty, never null, when the cursor is null or
     * nothing matches.
     */
    public ArrayList<SdkPromotionRule> query(String searchKeywords, String[] values) {
        ArrayList<SdkPromotionRule> result = new ArrayList<>();
        String tbname = "promotionrule";
        Cursor c = database.query(tbname, null, searchKeywords, values, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Reads start at index 2: index 0 is id and index 1 is userId, which is not
                    // copied into the rule.
                    String type = c.getString(2);
                    int enable = c.getInt(3);
                    String name = c.getString(4);
                    String startDatetime = c.getString(5);
                    String endDatetime = c.getString(6);
                    long uid = c.getLong(7);
                    long promotionCouponUid = c.getLong(8);
                    int forRShop = c.getInt(9);
                    int forEShop = c.getInt(10);
                    int forCustomer = c.getInt(11);
                    String cronExpression = c.getString(12);
                    String excludeDatetime = c.getString(13);
                    int enjoyCustomerDiscount = c.getInt(14);
                    // maxDiscountableQuantity is read as a string and handed to
                    // NumberUtils.parseDecimal rather than read as a number.
                    String mdq = c.getString(15);
                    int discountHighPriceProductFirst = c.getInt(16);

                    AppLogger.log("cronExpression = " + cronExpression);
                    AppLogger.log("excludeDatetime = " + excludeDatetime);
                    // Only uid, name, type, enable, the two datetimes and promotionCouponUid go
                    // through the constructor, with nulls in the slots between them. The other
                    // columns are applied by setters, with forRShop going to setForShop.
                    SdkPromotionRule rule = new SdkPromotionRule(uid, name, type, enable, startDatetime, endDatetime, null, null, null, null, null, null, null, null, null, promotionCouponUid);
                    rule.setForCustomer(forCustomer);
                    rule.setCronExpression(cronExpression);
                    rule.setExcludeDateTime(excludeDatetime);
                    rule.setEnjoyCustomerDiscount(enjoyCustomerDiscount);
                    rule.setMaxDiscountableQuantity(NumberUtils.parseDecimal(mdq));
                    rule.setDiscountHighPriceProductFirst(discountHighPriceProductFirst);
                    rule.setForShop(forRShop);
                    rule.setForEShop(forEShop);
                    result.add(rule);
                    c.moveToNext();
                }
            }
            c.close();
        }
        return result;
    }


}
