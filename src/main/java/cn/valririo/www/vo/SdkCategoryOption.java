/*
 * Extends a sync-layer category option with a link to its SdkCategory, orders options by the
 * inherited category order, and counts two options as equal when their categories share a uid.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncCategoryOption;

import java.io.Serializable;
import java.util.Comparator;

public class SdkCategoryOption extends SyncCategoryOption implements Serializable, Comparator<SdkCategoryOption> {
    private static final long serialVersionUID = 7580380977540546114L;

    private SdkCategory sdkCategory;

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    public String geteShopDisplayName() {
        return getEShopDisplayName();
    }

    public void seteShopDisplayName(String eShopDisplayName) {
        setEShopDisplayName(eShopDisplayName);
    }

    @Override
    public int compare(SdkCategoryOption o1, SdkCategoryOption o2) {
        // Calls compareTo on o1's order, so o1 must have a non-null order.
        return o1.getCategoryOrder().compareTo(o2.getCategoryOrder());
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o.getClass() == SdkCategoryOption.class) {
            if (o == this) {
                return true;
            }

            SdkCategoryOption option = (SdkCategoryOption) o;
            // The other option's category must be non-null; two different options that both lack a
            // category are never equal.
            if (option.sdkCategory != null) {
                return option.sdkCategory.equals(sdkCategory);
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The identity fallback agrees with equals when there is no category.
        return sdkCategory != null ? sdkCategory.hashCode() : System.identityHashCode(this);
    }
}
