/*
 * Serializable holder for a list of long uids; the setter and getter pass the same list reference
 * through.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SdkRemovalEntity implements Serializable {
    private List<Long> uids;

    public List<Long> getUids() {
        return uids;
    }

    public void setUids(List<Long> uids) {
        this.uids = uids;
    }
}
