/*
 * Describes one product image by uid, file path, barcode, product name and an int cover code, and
 * can also point to a full SdkProduct.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductImage implements Serializable {
    private long uid;
    private String path;
    private String barcode;
    private String productName;
    /**
     * An int code that reads 0 when never set.
     */
    private int isCover;
    /**
     * barcode and productName are held separately from this reference, so setting sdkProduct does
     * not update them.
     */
    private SdkProduct sdkProduct;

    public SdkProductImage() {
    }

    /**
     * Sets only the uid; every other field keeps its default.
     */
    public SdkProductImage(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getIsCover() {
        return isCover;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }
}
