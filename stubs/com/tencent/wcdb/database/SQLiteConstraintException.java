// Stand-in for Tencent WCDB's com.tencent.wcdb.database.SQLiteConstraintException (WCDB's native library runs only on Android devices).
package com.tencent.wcdb.database;

public class SQLiteConstraintException extends android.database.sqlite.SQLiteConstraintException {
    public SQLiteConstraintException(String error) {
        super(error);
    }
}
