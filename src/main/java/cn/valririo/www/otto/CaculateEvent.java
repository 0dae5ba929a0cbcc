/*
 * Event carrying a product list, which is held by reference and not copied.
 */
package cn.valririo.www.otto;

import java.util.List;

import cn.valririo.www.mo.Product;

public class CaculateEvent {

    private List<Product> products;

    public CaculateEvent(List<Product> products) {
        this.products = products;
    }

    public List<Product> getProducts() {
        return products;
    }
}
