/*
 * Holds a cashier record with job number, name, password text, int permission flags, a lowest
 * discount and a list of SdkCashierAuth links; hasAuth searches that list, deepCopy duplicates the
 * record, and equality uses uid alone.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SdkCashier implements Serializable {
    private long uid;
    private String jobNumber;
    private String name;
    private String password;
    private int authFrontend;
    private int authBackend;
    private Integer lowestDiscount;
    private int enable;
    private List<SdkCashierAuth> sdkCashierAuths;

    public SdkCashier() {
    }

    public SdkCashier(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAuthFrontend() {
        return authFrontend;
    }

    public void setAuthFrontend(int authFrontend) {
        this.authFrontend = authFrontend;
    }

    public int getAuthBackend() {
        return authBackend;
    }

    public void setAuthBackend(int authBackend) {
        this.authBackend = authBackend;
    }

    public Integer getLowestDiscount() {
        return lowestDiscount;
    }

    public void setLowestDiscount(Integer lowestDiscount) {
        this.lowestDiscount = lowestDiscount;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public List<SdkCashierAuth> getSdkCashierAuths() {
        return sdkCashierAuths;
    }

    public void setSdkCashierAuths(List<SdkCashierAuth> sdkCashierAuths) {
        this.sdkCashierAuths = sdkCashierAuths;
    }

    /**
     * Returns true at the first entry whose enable is non-zero, whose SdkAuth is non-null and
     * whose uid equals authUid; a null or empty list, or no such entry, gives false. Example:
     * entries (enable 0, uid 7) and (enable 1, uid 7) give true from the second.
     */
    public boolean hasAuth(long authUid) {
        if (sdkCashierAuths == null) {
            return false;
        }
        for (SdkCashierAuth cashierAuth : sdkCashierAuths) {
            if (cashierAuth.getEnable() != 0 && cashierAuth.getSdkAuth() != null && cashierAuth.getSdkAuth().getUid() == authUid) {
                return true;
            }
        }
        return false;
    }

    public SdkCashier deepCopy() {
        SdkCashier copy = new SdkCashier(uid);
        copy.jobNumber = jobNumber;
        copy.name = name;
        copy.password = password;
        copy.authFrontend = authFrontend;
        copy.authBackend = authBackend;
        copy.lowestDiscount = lowestDiscount;
        copy.enable = enable;
        // A new list, so adding or removing entries on the copy leaves the original list alone,
        // though the entries themselves are the same objects.
        copy.sdkCashierAuths = sdkCashierAuths == null ? null : new ArrayList<>(sdkCashierAuths);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only uid counts: cashiers with uid 5 but different names are equal, and instances from
        // the no-argument constructor all share uid 0.
        return o instanceof SdkCashier && ((SdkCashier) o).uid == uid;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 as Long.hashCode does; uid 4294967297 (2^32 + 1)
        // XOR 1 is 2^32, which casts to 0.
        return (int) (uid ^ (uid >>> 32));
    }
}
