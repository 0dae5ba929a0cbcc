package cn.valririo.www.database;

import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The restaurantarea table; each area's tables are rows of restauranttable.
 */
public class RestaurantAreaDao extends EntityTable<SdkRestaurantArea> {
    private static RestaurantAreaDao instance;

    private RestaurantAreaDao() {
        super("restaurantarea", SdkRestaurantArea.class, "uid", true, "areaType INTEGER");
    }

    public static synchronized RestaurantAreaDao getInstance() {
        if (instance == null) {
            instance = new RestaurantAreaDao();
        }
        return instance;
    }

    /**
     * Writes the area and replaces its tables with the ones it carries.
     */
    @Override
    public synchronized int insertOrUpdate(SdkRestaurantArea area) {
        int result = super.insertOrUpdate(area);
        RestaurantTableDao tableDao = RestaurantTableDao.getInstance();
        if (area.getSdkRestaurantTables() != null) {
            tableDao.delete("restaurantAreaUid=?", new String[]{area.getUid() + ""});
            for (SdkRestaurantTable restaurantTable : area.getSdkRestaurantTables()) {
                JsonObject object = gson.toJsonTree(restaurantTable).getAsJsonObject();
                object.addProperty("restaurantAreaUid", area.getUid());
                tableDao.insertOrUpdate(gson.fromJson(object, SdkRestaurantTable.class));
            }
        }
        return result;
    }

    /**
     * Removes the area with this uid and its tables, or the single table with this uid.
     */
    @Override
    public synchronized int delete(SdkRestaurantArea area) {
        String uid = area.getUid() + "";
        RestaurantTableDao.getInstance().delete("restaurantAreaUid=? OR uid=?", new String[]{uid, uid});
        return delete("uid=?", new String[]{uid});
    }

    /**
     * The areas with their tables.
     */
    @Override
    public ArrayList<SdkRestaurantArea> query(String where, String[] args) {
        ArrayList<SdkRestaurantArea> areas = super.query(where, args);
        for (SdkRestaurantArea area : areas) {
            area.setSdkRestaurantTables(RestaurantTableDao.getInstance()
                    .query("restaurantAreaUid=?", new String[]{area.getUid() + ""}));
        }
        return areas;
    }
}
