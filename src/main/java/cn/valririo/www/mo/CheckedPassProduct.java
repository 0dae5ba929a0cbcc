/*
 * Pairs a PassProduct with the results of a usability check: an int canUse value, a use count
 * measured from countStartTime, and that start time kept as a String. The class only stores these
 * values and computes none of them.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import cn.garravan.valririo.checkout.model.PassProduct;

public class CheckedPassProduct implements Serializable {
    private PassProduct passProduct;
    /**
     * An int rather than a boolean, and the class places no limit on which values it holds.
     */
    private int canUse;
    private int useTimesFromCountStartTime;
    private String countStartTime;

    public PassProduct getPassProduct() {
        return passProduct;
    }

    public void setPassProduct(PassProduct passProduct) {
        this.passProduct = passProduct;
    }

    public int getCanUse() {
        return canUse;
    }

    public void setCanUse(int canUse) {
        this.canUse = canUse;
    }

    public int getUseTimesFromCountStartTime() {
        return useTimesFromCountStartTime;
    }

    public void setUseTimesFromCountStartTime(int useTimesFromCountStartTime) {
        this.useTimesFromCountStartTime = useTimesFromCountStartTime;
    }

    public String getCountStartTime() {
        return countStartTime;
    }

    public void setCountStartTime(String countStartTime) {
        this.countStartTime = countStartTime;
    }
}
