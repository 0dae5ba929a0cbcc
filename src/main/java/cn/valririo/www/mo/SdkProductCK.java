/*
 * Holds one stock-count record: the counted product, the new and old stock, the unit, remarks,
 * plan and participant uids, and a timestamp. setSdkProduct keeps uid in step with the product,
 * and converToProduct turns the record back into a Product. Product.productConvert2Ck builds such
 * records from basket lines.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import cn.valririo.www.vo.SdkProduct;

public class SdkProductCK implements Serializable {
    private long id;
    /**
     * Derived from sdkProduct by setSdkProduct, but setUid can still overwrite it, so whichever of
     * the two runs last decides the value.
     */
    private long uid;
    private long syncUid;
    /**
     * Boxed, so an absent plan or participant stays null instead of 0.
     */
    private Long planUid;
    private Long participantUid;
    private SdkProduct sdkProduct;
    private BigDecimal updateStock;
    private BigDecimal oldStock;
    private Long productUnitUid;
    private String productUnitName;
    private String remarks;
    private String datetime;

    /** The counted line back as a basket product. */
    public Product converToProduct() {
        // updateStock becomes the product's qty. Only the product, quantity, unit uid, unit name
        // and remarks move. oldStock, plan, participant, ids and datetime stay on this record, and
        // the product keeps its defaults, such as manualDiscount 100.
        Product product = new Product(sdkProduct, updateStock);
        product.setProductUnitUid(productUnitUid);
        product.setProductUnitName(productUnitName);
        product.setRemarks(remarks);
        return product;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getSyncUid() {
        return syncUid;
    }

    public void setSyncUid(long syncUid) {
        this.syncUid = syncUid;
    }

    public Long getPlanUid() {
        return planUid;
    }

    public void setPlanUid(Long planUid) {
        this.planUid = planUid;
    }

    public Long getParticipantUid() {
        return participantUid;
    }

    public void setParticipantUid(Long participantUid) {
        this.participantUid = participantUid;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    /** The uid column is the counted product's uid (ProductCheckDao queries "uid=?" with it). */
    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
        // A null product resets uid to 0; otherwise getUid() is copied, so product and uid agree
        // right after this call.
        this.uid = sdkProduct == null ? 0 : sdkProduct.getUid();
    }

    public BigDecimal getUpdateStock() {
        return updateStock;
    }

    public void setUpdateStock(BigDecimal updateStock) {
        this.updateStock = updateStock;
    }

    public BigDecimal getOldStock() {
        return oldStock;
    }

    public void setOldStock(BigDecimal oldStock) {
        this.oldStock = oldStock;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
