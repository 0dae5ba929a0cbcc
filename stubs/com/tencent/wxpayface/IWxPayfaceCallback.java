// Stand-in for com.tencent.wxpayface.IWxPayfaceCallback of the WeChat face-pay SDK (no registry serves it).
package com.tencent.wxpayface;

import java.util.Map;

public abstract class IWxPayfaceCallback {

    public abstract void response(Map info);
}
