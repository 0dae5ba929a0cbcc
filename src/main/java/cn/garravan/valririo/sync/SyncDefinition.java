package cn.garravan.valririo.sync;

import java.util.ArrayList;
import java.util.List;

/** A list of changes (or selects) on sync entities, sent by or to the server. */
public class SyncDefinition {
    private String clientName;
    private List<SyncDefinitionItem> syncDefinitionItems = new ArrayList<>();

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public List<SyncDefinitionItem> getSyncDefinitionItems() {
        return syncDefinitionItems;
    }

    public void setSyncDefinitionItems(List<SyncDefinitionItem> syncDefinitionItems) {
        this.syncDefinitionItems = syncDefinitionItems;
    }
}
