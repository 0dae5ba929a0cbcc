/*
 * Holds one ordered item's details (name, price, quantity, remarks, attributes, order and product
 * uids, an order item id, a timestamp string and a combo name), with plain accessors.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import cn.valririo.www.vo.SdkProductAttribute;

public class SdkKitchenProductItem implements Serializable {
    /**
     * uid, orderUid, productUid and orderItemId are separate longs that default to 0, so an unset
     * id reads as 0.
     */
    private long uid;
    private String name;
    /**
     * price and qty are kept apart and start null; no line total is computed here.
     */
    private BigDecimal price;
    private BigDecimal qty;
    private String remarks;
    /**
     * setSdkProductAttributes stores the caller's list itself, so later changes to that list show
     * here.
     */
    private List<SdkProductAttribute> sdkProductAttributes;
    private long orderUid;
    /**
     * A text timestamp; no format is enforced.
     */
    private String datetime;
    private long productUid;
    private long orderItemId;
    /**
     * Plain text, stored apart from name.
     */
    private String comboName;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    public long getOrderUid() {
        return orderUid;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(long orderItemId) {
        this.orderItemId = orderItemId;
    }

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }
}
