/*
 * Bean that links one product uid to two printer uid lists for a user. Every field is a plain
 * holder with no validation, and the primitive ids read 0 until set.
 */
package cn.garravan.valririo.sync.entity;

public class SyncCate extends Entity {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    private long productUid;
    /**
     * Kept as a single string, not a list. Nothing here splits or checks it, and both it and
     * labelPrinterUids are null until set.
     */
    private String printerUids;
    private String labelPrinterUids;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getPrinterUids() {
        return printerUids;
    }

    public void setPrinterUids(String printerUids) {
        this.printerUids = printerUids;
    }

    public String getLabelPrinterUids() {
        return labelPrinterUids;
    }

    public void setLabelPrinterUids(String labelPrinterUids) {
        this.labelPrinterUids = labelPrinterUids;
    }
}
