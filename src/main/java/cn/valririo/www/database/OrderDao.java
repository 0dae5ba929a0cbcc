/*
 * Stores web and take-out orders with their items in the productorder table keyed by orderNo, and
 * finds them by order number, web order number or row id. toValues adds the order's own id to each
 * written row, so updateState can later look the order up by that id and rewrite its state.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.valririo.www.vo.ProductOrderAndItems;


/**
 * The productorder table: web and take-out orders with their items, keyed by orderNo.
 */
public class OrderDao extends EntityTable<ProductOrderAndItems> {
    private static OrderDao instance;

    private OrderDao() {
        super("productorder", ProductOrderAndItems.class, "orderNo", true);
    }

    public static synchronized OrderDao getInstance() {
        if (instance == null) {
            instance = new OrderDao();
        }
        return instance;
    }

    /** The row id is the order's id (updateState finds the order by it). */
    @Override
    protected ContentValues toValues(ProductOrderAndItems order) {
        ContentValues values = super.toValues(order);
        // An id of 0 is left out of the values, so such an order writes no id of its own.
        if (order.getId() != 0) {
            values.put("id", order.getId());
        }
        return values;
    }

    public int countOrders(String where, String[] args) {
        return count(where, args);
    }

    public ProductOrderAndItems queryByOrderNo(String orderNo) {
        return queryFirst("orderNo=?", new String[]{orderNo});
    }

    public ProductOrderAndItems queryByWebOrderNo(String webOrderNo) {
        if (webOrderNo == null) {
            return null; // a sale at the till has no web order
        }
        // Matches either column, so a caller holding only one of the two numbers still finds the
        // order.
        return queryFirst("orderNo=? OR webOrderNo=?", new String[]{webOrderNo, webOrderNo});
    }

    public int updateOrder(ProductOrderAndItems order) {
        return update(order);
    }

    public synchronized void updateState(int id, int state) {
        ProductOrderAndItems order = queryFirst("id=?", new String[]{id + ""});
        if (order != null) {
            order.setState(state);
            update(order);
        }
    }

    public void updateOrderStatus(int id, int state) {
        updateState(id, state);
    }

    public synchronized void updateOrderState(String orderNo, int state) {
        // Every row with this orderNo gets the new state, whereas updateState changes only the
        // single row queryFirst returns for an id.
        for (ProductOrderAndItems order : query("orderNo=?", new String[]{orderNo})) {
            order.setState(state);
            update(order);
        }
    }
}
