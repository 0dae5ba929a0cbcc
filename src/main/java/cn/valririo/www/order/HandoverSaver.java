/*
 * Builds one shift-handover request from the cashier's uid, revolving cash and login and logout
 * times on top of a copy of the shared common parameters, then queues it; the reply is posted
 * under the caller's tag.
 */
package cn.valririo.www.order;

import cn.valririo.www.app.PosApplication;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a shift handover to the POS server; the answer goes on the bus under tag.
 */
public class HandoverSaver {

    public static void save(long cashierUid, BigDecimal revolvingAmount, String loginDatetime, String logoutDatetime, String tag) {
        String url = ApiConfig.buildAuthUrl("auth/pad/cashier/handover/");
        Map<String, Object> params = new HashMap<String, Object>(ApiConfig.commonParams);
        params.put("cashierUid", cashierUid);
        // A null revolving amount is sent as "0". toPlainString avoids exponent notation, so 1E+2
        // is sent as "100".
        params.put("revolvingAmount", revolvingAmount == null ? "0" : revolvingAmount.toPlainString());
        params.put("startDatetime", loginDatetime);
        params.put("endDatetime", logoutDatetime);
        PosApplication.getRequestQueue().add(new ApiRequest<>(url, params, null, tag));
    }
}
