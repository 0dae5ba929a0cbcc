/*
 * Provides the printerimage table of SdkPrinterImage rows keyed by uid, through one shared
 * instance created on the first getInstance call.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkPrinterImage;

/**
 * The printerimage table.
 */
public class PrinterImageDao extends EntityTable<SdkPrinterImage> {
    private static PrinterImageDao instance;

    private PrinterImageDao() {
        super("printerimage", SdkPrinterImage.class, "uid", true);
    }

    public static synchronized PrinterImageDao getInstance() {
        if (instance == null) {
            instance = new PrinterImageDao();
        }
        return instance;
    }
}
