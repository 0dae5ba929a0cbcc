/*
 * Serializable bean pairing an SdkProduct with a default barcode string and the three boolean
 * flags last, barcodeExist and barcodeRepeat.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ColorSizeProduct implements Serializable {
    private SdkProduct sdkProduct;
    private String defaultBarcode;

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public String getDefaultBarcode() {
        return defaultBarcode;
    }

    public void setDefaultBarcode(String defaultBarcode) {
        this.defaultBarcode = defaultBarcode;
    }

    /**
     * Each flag is false until its setter is called.
     */
    private boolean last;
    private boolean barcodeExist;
    private boolean barcodeRepeat;

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public boolean isBarcodeExist() {
        return barcodeExist;
    }

    public void setBarcodeExist(boolean barcodeExist) {
        this.barcodeExist = barcodeExist;
    }

    public boolean isBarcodeRepeat() {
        return barcodeRepeat;
    }

    public void setBarcodeRepeat(boolean barcodeRepeat) {
        this.barcodeRepeat = barcodeRepeat;
    }
}
