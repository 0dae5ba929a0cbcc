/*
 * Wraps one boxed Long uid that is null until setUid is called.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkCaseProductItem implements Serializable {
    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
