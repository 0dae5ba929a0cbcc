/*
 * Provides the localuserprinter table of LocalUserPrinter rows keyed by uid; callers get the
 * single shared instance from getInstance and use the inherited table methods.
 */
package cn.valririo.www.database;

import cn.valririo.www.mo.LocalUserPrinter;

/**
 * The localuserprinter table.
 */
public class LocalUserPrinterDao extends EntityTable<LocalUserPrinter> {
    private static LocalUserPrinterDao instance;

    private LocalUserPrinterDao() {
        super("localuserprinter", LocalUserPrinter.class, "uid", true);
    }

    public static synchronized LocalUserPrinterDao getInstance() {
        if (instance == null) {
            instance = new LocalUserPrinterDao();
        }
        return instance;
    }
}
