/*
 * Bundles a customer's attached records into one serializable object: pass products, shopping
 * cards, coupons and tag mappings, each kept as a separate list. The accessors return and store
 * the list references themselves, so a caller that changes a returned list changes this object's
 * state as well.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.vo.SdkShoppingCard;

public class CustomerAttachedInfo implements Serializable {
    /**
     * All four lists are null until set, and nothing here replaces a missing list with an empty
     * one.
     */
    private List<SyncCustomerPassProduct> passProducts;
    private List<SdkShoppingCard> sdkShoppingCards;
    private List<CustomerCoupon> customerCoupons;
    private List<CustomerTagMapping> customerTagMappings;

    public List<SyncCustomerPassProduct> getPassProducts() {
        return passProducts;
    }

    public void setPassProducts(List<SyncCustomerPassProduct> passProducts) {
        this.passProducts = passProducts;
    }

    public List<SdkShoppingCard> getSdkShoppingCards() {
        return sdkShoppingCards;
    }

    public void setSdkShoppingCards(List<SdkShoppingCard> sdkShoppingCards) {
        this.sdkShoppingCards = sdkShoppingCards;
    }

    public List<CustomerCoupon> getCustomerCoupons() {
        return customerCoupons;
    }

    public void setCustomerCoupons(List<CustomerCoupon> customerCoupons) {
        this.customerCoupons = customerCoupons;
    }

    public List<CustomerTagMapping> getCustomerTagMappings() {
        return customerTagMappings;
    }

    public void setCustomerTagMappings(List<CustomerTagMapping> customerTagMappings) {
        this.customerTagMappings = customerTagMappings;
    }
}
