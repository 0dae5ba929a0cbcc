/*
 * Ties one product and its quantity to a promotion combo entry under its own uid, together with a
 * SyncPromotionOptionPackage.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import java.io.Serializable;
import java.math.BigDecimal;

public class SdkPromotionCombo implements Serializable {
    private long uid;
    /**
     * A full SdkProduct reference; SdkProduct compares by uid, so combos pointing to different
     * product objects with the same uid name the same product.
     */
    private SdkProduct sdkProduct;
    /**
     * Null until set, so arithmetic on it needs a null check first.
     */
    private BigDecimal productQuantity;
    private SyncPromotionOptionPackage syncPromotionOptionPackage;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public SyncPromotionOptionPackage getSyncPromotionOptionPackage() {
        return syncPromotionOptionPackage;
    }

    public void setSyncPromotionOptionPackage(SyncPromotionOptionPackage syncPromotionOptionPackage) {
        this.syncPromotionOptionPackage = syncPromotionOptionPackage;
    }
}
