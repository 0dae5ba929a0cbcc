/*
 * Bus event that pairs an int type with an SdkSync object. Both are set through setters and
 * default to 0 and null.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.SdkSync;

public class ProductFlowEvent {

    private int type;
    private SdkSync sdkSync;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SdkSync getSdkSync() {
        return sdkSync;
    }

    public void setSdkSync(SdkSync sdkSync) {
        this.sdkSync = sdkSync;
    }
}
