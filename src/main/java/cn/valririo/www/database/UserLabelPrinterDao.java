/*
 * Single shared access point to the userlabelprinter table of SdkUserLabelPrinter rows; the
 * inherited table code does all reading and writing, with uid as the key column.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkUserLabelPrinter;

/**
 * The userlabelprinter table.
 */
public class UserLabelPrinterDao extends EntityTable<SdkUserLabelPrinter> {
    private static UserLabelPrinterDao instance;

    private UserLabelPrinterDao() {
        super("userlabelprinter", SdkUserLabelPrinter.class, "uid", true);
    }

    public static synchronized UserLabelPrinterDao getInstance() {
        if (instance == null) {
            instance = new UserLabelPrinterDao();
        }
        return instance;
    }
}
