/*
 * Bus event that bundles an int type with a customer and that customer's list of shopping cards.
 */
package cn.valririo.www.otto;

import java.util.List;

import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkShoppingCard;

public class CustomerEvent {

    /**
     * All three fields are filled by setters after construction. A subscriber may therefore find a
     * null customer or card list when the poster set only the type.
     */
    private int type;
    private SdkCustomer sdkCustomer;
    private List<SdkShoppingCard> sdkShoppingCards;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public List<SdkShoppingCard> getSdkShoppingCards() {
        return sdkShoppingCards;
    }

    public void setSdkShoppingCards(List<SdkShoppingCard> sdkShoppingCards) {
        this.sdkShoppingCards = sdkShoppingCards;
    }
}
