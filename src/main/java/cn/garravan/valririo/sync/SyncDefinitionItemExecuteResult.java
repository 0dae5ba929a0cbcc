package cn.garravan.valririo.sync;

import cn.garravan.valririo.sync.query.SelectResult;

/** Server result of one item of a sent definition; itemId is 1-based. */
public class SyncDefinitionItemExecuteResult {
    private int itemId;
    private SelectResult result;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public SelectResult getResult() {
        return result;
    }

    public void setResult(SelectResult result) {
        this.result = result;
    }
}
