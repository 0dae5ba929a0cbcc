/*
 * Wraps the SQLiteDatabase passed to its constructor and hands back that same object; it keeps no
 * other state.
 */
package cn.garravan.valririo.checkout.promotion.query;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * The app database the promotion queries read.
 */
public class PromotionDatabase {
    private SQLiteDatabase database;

    public PromotionDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
