/*
 * Holds an int named maxSizeOfQuerySyncByEntityKeys and a postBackKey String, the same type as the
 * postBackKey in SyncEntityKeys. Until they are set, these read as 0 and null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SyncPollInitData implements Serializable {
    private int maxSizeOfQuerySyncByEntityKeys;
    private String postBackKey;

    public int getMaxSizeOfQuerySyncByEntityKeys() {
        return maxSizeOfQuerySyncByEntityKeys;
    }

    public void setMaxSizeOfQuerySyncByEntityKeys(int maxSizeOfQuerySyncByEntityKeys) {
        this.maxSizeOfQuerySyncByEntityKeys = maxSizeOfQuerySyncByEntityKeys;
    }

    public String getPostBackKey() {
        return postBackKey;
    }

    public void setPostBackKey(String postBackKey) {
        this.postBackKey = postBackKey;
    }
}
