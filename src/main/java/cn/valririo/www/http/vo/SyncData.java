/*
 * Holds the execute results returned for a sync call, read and replaced through its accessors.
 */
package cn.valririo.www.http.vo;

import cn.garravan.valririo.sync.SyncDefinitionItemExecuteResult;

import java.util.List;

/**
 * Reply of pos/v1/sync/sync: one result per item of the sent SyncDefinition.
 */
public class SyncData {
    /**
     * Null until set; nothing here initialises it.
     */
    private List<SyncDefinitionItemExecuteResult> syncDefinitionItemExecuteResults;

    public List<SyncDefinitionItemExecuteResult> getSyncDefinitionItemExecuteResults() {
        return syncDefinitionItemExecuteResults;
    }

    public void setSyncDefinitionItemExecuteResults(List<SyncDefinitionItemExecuteResult> syncDefinitionItemExecuteResults) {
        this.syncDefinitionItemExecuteResults = syncDefinitionItemExecuteResults;
    }
}
