/*
 * Reads and writes restauranttable rows as SdkRestaurantTable objects through one shared
 * EntityTable instance, declaring the restaurantAreaUid column that ties a table to its area.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * The restauranttable table.
 */
public class RestaurantTableDao extends EntityTable<SdkRestaurantTable> {
    private static RestaurantTableDao instance;

    private RestaurantTableDao() {
        super("restauranttable", SdkRestaurantTable.class, "uid", true, "restaurantAreaUid INTEGER");
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized RestaurantTableDao getInstance() {
        if (instance == null) {
            instance = new RestaurantTableDao();
        }
        return instance;
    }
}
