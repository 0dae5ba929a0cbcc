/*
 * Holds a list of key and datetime pairs together with a post-back key String and an int named
 * needQueryNextPage. The list getter returns the stored list itself, so changes made through it
 * affect this object.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SyncEntityKeys implements Serializable {
    private List<SyncEntityKeysBean> syncEntityKeys;
    private String postBackKey;
    private int needQueryNextPage;

    public List<SyncEntityKeysBean> getSyncEntityKeys() {
        return syncEntityKeys;
    }

    public String getPostBackKey() {
        return postBackKey;
    }

    public void setPostBackKey(String postBackKey) {
        this.postBackKey = postBackKey;
    }

    public int getNeedQueryNextPage() {
        return needQueryNextPage;
    }

    /**
     * Declared as a static nested class, so each entry can be created and serialized without an
     * outer SyncEntityKeys instance. Its datetime is kept as a plain String.
     */
    public static class SyncEntityKeysBean implements Serializable {
        private String key;
        private String datetime;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }
    }
}
