/*
 * Mutable bus event whose fields are all filled by setters: a type, free-text content, a delete
 * flag, a list of uids, and lists of categories, product options and self-service orders. A poster
 * fills only the fields it needs and the rest stay null or false, so subscribers should read only
 * the fields that go with the type. TakeOutPollingService posts one with nothing set, so its type
 * is 0.
 */
package cn.valririo.www.otto;

import java.util.List;

import cn.garravan.valririo.sync.entity.SyncProductOption;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.vo.SdkCategory;

/** Data changed by sync; type tells what (10 categories, 11 products, ... see SyncManager). */
public class RefreshEvent {

    private int type;
    private String content;
    private boolean isDelete;
    /**
     * Each of these lists is null rather than empty when the poster did not set it, so check
     * before iterating.
     */
    private List<Long> uids;
    private List<SdkCategory> sdkCategories;
    private List<SyncProductOption> syncProductOptions;
    private List<SyncSelfServiceOrder> syncSelfServiceOrders;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public List<Long> getUids() {
        return uids;
    }

    public void setUids(List<Long> uids) {
        this.uids = uids;
    }

    public List<SdkCategory> getSdkCategories() {
        return sdkCategories;
    }

    public void setSdkCategories(List<SdkCategory> sdkCategories) {
        this.sdkCategories = sdkCategories;
    }

    public List<SyncProductOption> getSyncProductOptions() {
        return syncProductOptions;
    }

    public void setSyncProductOptions(List<SyncProductOption> syncProductOptions) {
        this.syncProductOptions = syncProductOptions;
    }

    public List<SyncSelfServiceOrder> getSyncSelfServiceOrders() {
        return syncSelfServiceOrders;
    }

    public void setSyncSelfServiceOrders(List<SyncSelfServiceOrder> syncSelfServiceOrders) {
        this.syncSelfServiceOrders = syncSelfServiceOrders;
    }
}
