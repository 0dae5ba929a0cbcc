package cn.valririo.www.database;

import cn.valririo.www.vo.SdkProductColorSize;

/**
 * The productcolorsize table: the colours (type 1) and sizes (type 2) that variants are made of.
 */
public class ColorSizeDao extends EntityTable<SdkProductColorSize> {
    private static ColorSizeDao instance;

    private ColorSizeDao() {
        super("productcolorsize", SdkProductColorSize.class, "id", false);
    }

    public static synchronized ColorSizeDao getInstance() {
        if (instance == null) {
            instance = new ColorSizeDao();
        }
        return instance;
    }
}
