/*
 * Reads and writes productimage rows as SdkProductImage objects through one shared EntityTable
 * instance.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkProductImage;

import java.util.ArrayList;

/**
 * The productimage table: product pictures by barcode; isCover marks the cover picture.
 */
public class ProductImageDao extends EntityTable<SdkProductImage> {
    private static ProductImageDao instance;

    private ProductImageDao() {
        super("productimage", SdkProductImage.class, "uid", false);
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized ProductImageDao getInstance() {
        if (instance == null) {
            instance = new ProductImageDao();
        }
        return instance;
    }

    @Override
    public ArrayList<SdkProductImage> query(String where, String... args) {
        return super.query(where, args);
    }

    /**
     * Runs the caller's clause as given and adds no isCover condition of its own.
     */
    public ArrayList<SdkProductImage> queryCoverImages(String where, String[] args) {
        return query(where, args);
    }
}
