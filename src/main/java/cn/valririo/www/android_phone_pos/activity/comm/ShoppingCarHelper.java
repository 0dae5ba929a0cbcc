/*
 * Hands a product to the logged-in session's cart through RamStatic.loginData.addProductToTop and
 * returns that call's boolean answer.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.Product;

/**
 * Adds products to the current sale's cart for a screen.
 */
public class ShoppingCarHelper {

    private final Activity activity;

    private ShoppingCarHelper(Activity activity) {
        this.activity = activity;
    }

    public static ShoppingCarHelper create(Activity activity) {
        return new ShoppingCarHelper(activity);
    }

    /**
     * Same as create.
     */
    public static ShoppingCarHelper of(Activity activity) {
        return create(activity);
    }

    public boolean addProduct(Product product) {
        return RamStatic.loginData.addProductToTop(product);
    }
}
