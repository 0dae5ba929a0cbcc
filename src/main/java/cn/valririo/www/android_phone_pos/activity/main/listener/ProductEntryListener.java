/*
 * Callback contract for adding a product and for confirm, enter and exit actions.
 */
package cn.valririo.www.android_phone_pos.activity.main.listener;

import cn.valririo.www.mo.Product;

public interface ProductEntryListener {

    void addProduct(Product product);

    void confirm();

    void enter();

    boolean exit();
}
