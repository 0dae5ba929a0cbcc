/*
 * Reads and writes supplier rows as SdkSupplier objects through one shared EntityTable instance,
 * declaring an enable INTEGER column.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkSupplier;

/**
 * The supplier table.
 */
public class SupplierDao extends EntityTable<SdkSupplier> {
    private static SupplierDao instance;

    private SupplierDao() {
        super("supplier", SdkSupplier.class, "uid", true, "enable INTEGER");
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized SupplierDao getInstance() {
        if (instance == null) {
            instance = new SupplierDao();
        }
        return instance;
    }
}
