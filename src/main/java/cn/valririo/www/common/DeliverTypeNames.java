package cn.valririo.www.common;

import cn.valririo.www.order.WebOrderHelper;

/** Display names of the delivery services (config 146). */
public class DeliverTypeNames {
    public static String getName(int type) {
        return WebOrderHelper.getDeliverName(type);
    }
}
