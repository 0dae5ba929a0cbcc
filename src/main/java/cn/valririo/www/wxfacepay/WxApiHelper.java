/*
 * Drives in-store face payment through the WxPayFace SDK and a few HTTP calls. initWxpayface
 * starts the SDK, and once it answers, getRawData caches the device rawdata in TokenStore.
 * getAuthInfo posts that rawdata to get an authinfo token, which is kept in the static authInfo
 * with a fetch time so it is reused until its expires_in seconds pass. goWxFacePay opens the SDK
 * face screen with that token, a new out_trade_no and the amount in cents, posts the returned
 * face_code for payment, and ends in doSuccess or showFail, which report to WxApiPayCallBack. All
 * state here is static and shared by every caller.
 */
package cn.valririo.www.wxfacepay;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.garravan.valririo.sync.entity.SyncApiConfig;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ConfigDatabase;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiRequestQueue;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.vo.WxFacePayConfig;
import cn.valririo.www.wxfacepay.bean.AuthInfo;
import cn.valririo.www.wxfacepay.bean.FacePayQuery;
import cn.valririo.www.wxfacepay.bean.FacePayQueryRespondXML;
import cn.valririo.www.wxfacepay.bean.FacePayQueryXML;
import cn.valririo.www.wxfacepay.bean.FacePayRequest;
import cn.valririo.www.wxfacepay.bean.FacePayRequestXML;
import cn.valririo.www.wxfacepay.bean.FacePayRespondXML;
import cn.valririo.www.wxfacepay.bean.WxRequestQueryXML;
import cn.valririo.www.wxfacepay.bean.WxRequestXML;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.api.ApiRequestByteArray;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class WxApiHelper {

    /**
     * Log tag for the Log.d calls. The other messages go through AppLogger.
     */
    public static final String TAG = "WxApiHelper";
    public static final String RESULT_CODE = "code";

    /**
     * Keys of the parameter maps handed to the WxPayFace SDK calls in goWxFacePay, doSuccess and
     * preReportOrder.
     */
    private static final String PARAMS_ASK_FACE_PERMIT = "ask_face_permit";
    private static final String PARAMS_FACE_AUTHTYPE = "face_authtype";
    private static final String PARAMS_STORE_ID = "store_id";
    private static final String PARAMS_TOTAL_FEE = "total_fee";
    private static final String PARAMS_OUT_TRADE_NO = "out_trade_no";
    private static final String PARAMS_AUTHINFO = "authinfo";
    private static final String PARAMS_PAYRESULT = "payresult";
    /**
     * Cached token shared by getAuthInfo, getTestAuthInfo, goWxFacePay and doSuccess. It stays
     * null until a fetch succeeds, and doSuccess reads authInfo.authinfo without a null check.
     */
    public static AuthInfo authInfo;
    /**
     * Wall-clock millis of the last successful fetch. It starts at 0, so the first elapsed
     * interval is huge, although authInfo is still null at that point anyway.
     */
    public static long lastAuthinfoTimeStamp;
    /**
     * Attempt counter for reportOrder. preReportOrder resets it, and it is shared by every report
     * chain that is running.
     */
    private static int retryTime = 0;
    public static boolean hasGoFacePayPage;//是否去了微信刷脸页面

    /**
     * 注册微信刷脸接口
     */
    public static boolean initWxpayface() {
        // initWxpayface throws when the SDK cannot start. The catch turns that into a toast and a
        // false result instead of a crash.
        try {
            WxPayFace.getInstance().initWxpayface(PosApplication.getInstance(), new IWxPayfaceCallback() {

                @Override
                public void response(Map info) {
                    // Rawdata is fetched only after the SDK has answered the init call, so
                    // getAuthInfo has something in TokenStore to use.
                    getRawData();
                }
            });
            return true;
        } catch (Exception e) {
            Toast.makeText(PosApplication.getInstance(), "请先安装微信刷脸支付插件apk", Toast.LENGTH_LONG).show();
            return false;
        }
    }


    /**
     * Turns a response body into text, inflating it first when it starts with the gzip magic
     * bytes. It needs at least two bytes, because k[0] and k[1] are read without a length check.
     * readLine drops line breaks, so multi-line text comes back joined into one line. Decoding
     * uses the platform default charset, and any read error leaves whatever text was gathered so
     * far.
     */
    private static String getRealString(byte[] k) {
        byte[] b = new byte[2];
        b[0] = k[0];
        b[1] = k[1];
        // For bytes 0x1f, 0x8b: 0x1f << 8 gives 0x1f00, and 0x8b & 0xff gives 0x8b, so the result
        // is 0x1f8b. A first byte of 0x80 or more sign-extends to a negative value, which never
        // matches.
        int byte0 = getShort(b);
        boolean isZip = false;
        // gzip 头部魔数
        if (byte0 == 0x1f8b) {
            isZip = true;
        }
        StringBuilder response = new StringBuilder();
        try {
            InputStream in = new ByteArrayInputStream(k);
            GZIPInputStream gzip = null;
            BufferedReader r = null;
            if (isZip) {
                gzip = new GZIPInputStream(in);
                r = new BufferedReader(new InputStreamReader(gzip), 1000);
            } else {
                r = new BufferedReader(new InputStreamReader(in), 1000);
            }
            String line;
            while ((line = r.readLine()) != null) {
                response.append(line);
            }
            // Closing the gzip stream also closes the wrapped input stream, so only one of the two
            // needs closing.
            if (gzip != null) {
                gzip.close();
            } else {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    /**
     * Combines two bytes into a big-endian int. Only the second byte is masked, so the sign of the
     * first byte carries into the result.
     */
    private static int getShort(byte[] data) {
        return (data[0] << 8) | (data[1] & 0xff);
    }

    /**
     * Writes to the app's private files directory, not external storage. FileOutputStream
     * truncates the file, so each call replaces the earlier rawdata. createNewFile just returns
     * false when the file already exists.
     */
    private static void writeFileToSDCard(String data) throws IOException {
        File sdCardDir = PosApplication.getInstance().getFilesDir(); //获取应用私有目录

        File solutionFile = new File(sdCardDir, "rawdata.txt");
        solutionFile.createNewFile();

        FileOutputStream fos = new FileOutputStream(solutionFile);
        byte[] bytes = data.getBytes();
        fos.write(bytes, 0, bytes.length);
        fos.flush();
        fos.close();
    }

    public static void getRawData() {
        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {
            @Override
            public void response(Map info) {
                // The rawdata is saved to TokenStore first, so a failure while writing the file
                // below does not lose it. A missing "rawdata" key throws a NullPointerException
                // inside the SDK callback.
                TokenStore.saveRawdata(info.get("rawdata").toString());
                try {
                    writeFileToSDCard(info.get("rawdata").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 获取authinfo授权信息
     */
    public static void getAuthInfo(Context context, final WxApiAuthInfoCallBack callBack) {
        // Uses whatever rawdata TokenStore already holds. A fresh copy is requested further down
        // but only arrives later, for the next call.
        String rawdata = TokenStore.getRawdata();
        if (StringUtils.isNullOrEmpty(rawdata)) {
            callBack.errorToast("微信rawdata下载失败,请检查网络重启软件再试");
            return;
        }


        // Elapsed time in whole seconds, compared with expires_in. For example, with expires_in
        // 7200 and a fetch 3600 s ago, 3600 < 7200, so the method returns and keeps the cached
        // token. The callback is not called on this path.
        long lastAuthinfoInterval = (System.currentTimeMillis() - lastAuthinfoTimeStamp) / 1000;
        AppLogger.log("WxApiHelper间隔时间秒=" + lastAuthinfoInterval);
        if (authInfo != null && lastAuthinfoInterval < authInfo.getExpires_in()) {//小于过期时间无需重复获取
            return;//不过时，不继续下载
        }
        AppLogger.log("WxApiHelperauthinfo过期或者为空");

        //获取配置
        WxFacePayConfig config = getWxFacePayConfig(callBack);
        if (config == null) {
            return;
        }

        // Test accounts take the OkHttp path in getTestAuthInfo instead of the signed request
        // below. That fetch is asynchronous too.
        if (WxFacePayConstence.isTestAccount()) {
            try {
                getTestAuthInfo(rawdata);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        // Refreshes TokenStore asynchronously. The request below still sends the rawdata read at
        // the start of this method.
        getRawData();

        AuthInfoRequest authInfoRequestDemo = new AuthInfoRequest();
        authInfoRequestDemo.setRawdata(rawdata);
        // Signing and merchant fields come from config through WxFacePayConstence. The result of
        // that call, not the demo object, is what gets sent.
        AuthInfoRequest authInfoRequest = WxFacePayConstence.setAuthInfoParams(authInfoRequestDemo, config);

        AuthInfoRequestXML authInfoRequestXML = new AuthInfoRequestXML();
        authInfoRequestXML.setXml(authInfoRequest);
        String toJson = JsonUtil.getInstance().toJson(authInfoRequestXML);
        AppLogger.log("WxApiHelpertoJson = " + toJson);
        ApiRequestByteArray request = new ApiRequestByteArray(com.android.volley.Request.Method.POST, "https://payapp.weixin.qq.com/face/get_wxpayface_authinfo"
                , new a.a.a.a_2.a_3(toJson).WY().WX(), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {


                // The reply may be gzip-compressed, so it goes through getRealString before it is
                // parsed as JSON.
                String realData = getRealString(response);
                AppLogger.log("WxApiHelperonResponse...." + realData);
                a.a.a.d.a_2 responseDecompression = new a.a.a.d.a_2(realData);

                String data = responseDecompression.Xd().WX();

                AuthInfoResponseXML authInfoResponseXML = JsonUtil.getInstance().fromJson(data, AuthInfoResponseXML.class);

                AppLogger.log("datadata.....authInfoResponseXML=" + authInfoResponseXML.getXml().toString());
                // On success the token and its fetch time are stored, but no callback fires.
                // Callers only hear about failures, through errorToast.
                if ("SUCCESS".equals(authInfoResponseXML.getXml().getReturn_code())) {
                    authInfo = new AuthInfo();

                    authInfo.setAuthinfo(authInfoResponseXML.getXml().getAuthinfo());
                    authInfo.setExpires_in(authInfoResponseXML.getXml().getExpires_in());
                    lastAuthinfoTimeStamp = System.currentTimeMillis();
                } else {
                    callBack.errorToast(authInfoResponseXML.getXml().getReturn_code() + "--->" + authInfoResponseXML.getXml().getReturn_msg());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.errorToast("VolleyError");
            }
        });
        // The request is only queued, so getAuthInfo returns before authInfo is updated.
        ApiRequestQueue.getRequestQueue(context).add(request);
    }


    /**
     * 刷脸支付
     */
    public static void goWxFacePay(final Context context, WxApiAuthInfoCallBack authInfoCallBack, final WxApiPayCallBack callBack) {
        // A repeated tap inside the fast-click window is ignored without any callback.
        if (ViewUtils.isFastClick()) {
            return;
        }
        //获取配置
        final WxFacePayConfig config = getWxFacePayConfig(authInfoCallBack);
        if (config == null) {
            return;
        }

        // This starts a fetch that may finish later. The null check right after it therefore sees
        // authInfo as it stands now, which is usually the token cached by an earlier call.
        getAuthInfo(context, authInfoCallBack);

        if (authInfo == null || authInfo.authinfo == null) {
            authInfoCallBack.errorToast("获取authinfo失败，请确认该账号是否配置刷脸支付功能");
            return;
        }


        // Set before the face page opens and cleared when it closes, in doSuccess and showFail.
        hasGoFacePayPage = true;
        HashMap<String, String> params = new HashMap<>();
        WxFacePayConstence.setCommonParams(params, config);

        params.put(PARAMS_FACE_AUTHTYPE, "FACEPAY");
        params.put(PARAMS_STORE_ID, RamStatic.store.getId() + "");
        // A new order number is made on each attempt and stored in RamStatic.loginData, so the
        // facepay request built in the SDK callback reuses the same number.
        RamStatic.loginData.outTradeNo = NumberUtils.generateId();
        params.put(PARAMS_OUT_TRADE_NO, RamStatic.loginData.outTradeNo + "");
        // The fee is sent in cents. For example, 12.345 yuan times 100 is 1234.500, and HALF_EVEN
        // rounding gives 1234, while 12.355 gives 1235.500, which rounds to 1236. The same
        // expression is repeated for the facepay request so both carry the same value.
        params.put(PARAMS_TOTAL_FEE, RamStatic.loginData.payInfo.amount.multiply(NumberUtils.HUNDRED).setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue() + "");
        params.put(PARAMS_AUTHINFO, authInfo.authinfo);
        // Fixed "0" for ask_face_permit on every payment.
        params.put(PARAMS_ASK_FACE_PERMIT, "0");

        // This log line includes the authinfo value and every other parameter.
        showParamsLogs(params);
        WxPayFace.getInstance().getWxpayfaceCode(params, new IWxPayfaceCallback() {

            @Override
            public void response(Map info) {
                String code = info.get("return_code").toString();

                Log.d(TAG, "response | getWxpayfaceCode " + info);

                Set keySet = info.keySet();
                for (Object key : keySet) {
                    AppLogger.log("info: " + key + "-" + info.get(key));
                }

                if (TextUtils.equals(code, "SUCCESS")) { // 获取成功
                    FacePayRequest facePayRequestDemo = new FacePayRequest();
                    facePayRequestDemo.setOut_trade_no(RamStatic.loginData.outTradeNo + "");
                    // openid and face_code are read only on SUCCESS. A missing key would throw
                    // inside the SDK callback.
                    facePayRequestDemo.setOpenid(info.get("openid").toString());
                    facePayRequestDemo.setFace_code(info.get("face_code").toString());
                    facePayRequestDemo.setTotal_fee(RamStatic.loginData.payInfo.amount.multiply(NumberUtils.HUNDRED).setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue());
                    // The goods_tag is added only when AppSettings.company equals "selfSaleWX".
                    if ("selfSaleWX".equals(AppSettings.company)) {
                        facePayRequestDemo.setGoods_tag("faceid");
                    }
                    WxFacePayConstence.setFacePayRequestParams(facePayRequestDemo, config);

                    FacePayRequestXML facePayRequestXML = new FacePayRequestXML();
                    facePayRequestXML.setXml(facePayRequestDemo);

                    AppLogger.log("toJson = " + JsonUtil.getInstance().toJson(facePayRequestXML));
                    WxRequestXML<FacePayRespondXML> facePayRequest = new WxRequestXML<>("https://api.mch.weixin.qq.com/pay/facepay", facePayRequestXML, new Response.Listener<FacePayRespondXML>() {

                        @Override
                        public void onResponse(FacePayRespondXML response) {
                            AppLogger.log("FacePayRespondXM....response=" + response.getXml().toString());
                            // Payment succeeds only when both return_code and result_code are
                            // SUCCESS. With return_code FAIL the message is return_msg, and in
                            // every other case it is err_code_des.
                            if ("SUCCESS".equals(response.getXml().getReturn_code())) {
                                if ("SUCCESS".equals(response.getXml().getResult_code())) {
                                    String transaction_id = response.getXml().getTransaction_id();
                                    String out_trade_no = response.getXml().getOut_trade_no();
                                    doSuccess(context, transaction_id, out_trade_no, config, callBack);
                                } else {
                                    showFail(callBack, response.getXml().getErr_code_des());
                                }
                            } else if ("FAIL".equals(response.getXml().getReturn_code())) {
                                showFail(callBack, response.getXml().getReturn_msg());
                            } else {
                                showFail(callBack, response.getXml().getErr_code_des());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showFail(callBack, "网络错误");
                        }
                    });
                    // Queued on the application-wide Volley queue. The result comes back on the
                    // listeners above.
                    PosApplication.getRequestQueue().add(facePayRequest);

                } else if (TextUtils.equals(code, "FAIL")) { // 获取失败
                    showFail(callBack, info.get("return_msg").toString());

                } else if (TextUtils.equals(code, "USER_CANCEL")) { // 用户取消
                    // User cancel passes an empty message and the scan-payment choice passes the
                    // literal "code", so payFail callers can tell these cases apart by the
                    // message. Any other return_code reaches no branch, so no callback fires and
                    // hasGoFacePayPage stays true.
                    showFail(callBack, "");
                } else if (TextUtils.equals(code, "SCAN_PAYMENT")) { // 用户选择扫码支付
                    showFail(callBack, "code");

                }

            }
        });
    }

    /**
     * Clears the page flag and sends an empty result map to the SDK before telling the caller.
     * Every failure branch of goWxFacePay ends here.
     */
    private static void showFail(WxApiPayCallBack payCallBack, String msg) {
        hasGoFacePayPage = false;
        closeWxPayWindow();
        payCallBack.payFail(msg);
    }

    private static void facePayQuery(final Context context,final WxFacePayConfig config,final WxApiPayCallBack callBack){

        FacePayQuery facePayQueryDemo = new FacePayQuery();
        facePayQueryDemo.setOut_trade_no(RamStatic.loginData.outTradeNo + "");

        WxFacePayConstence.setFacePayQueryParams(facePayQueryDemo, config);

        FacePayQueryXML facePayQueryXML = new FacePayQueryXML();
        facePayQueryXML.setXml(facePayQueryDemo);
        WxRequestQueryXML<FacePayQueryRespondXML> facePayQuery = new WxRequestQueryXML<>("https://api.mch.weixin.qq.com/pay/facepayquery", facePayQueryXML, new Response.Listener<FacePayQueryRespondXML>() {
            @Override
            public void onResponse(FacePayQueryRespondXML response) {
                AppLogger.log("FacePayQueryRespondXML....response=" + response.getXml().toString());
                if (("SUCCESS".equals(response.getXml().getReturn_code())) &&
                        "SUCCESS".equals(response.getXml().getResult_code()) &&
                        "SUCCESS".equals(response.getXml().getTrade_state())) {
                    String transaction_id = response.getXml().getTransaction_id();
                    String out_trade_no = response.getXml().getOut_trade_no();

                    doSuccess(context, transaction_id, out_trade_no, config, callBack);
                } else {
                    if ("FAIL".equals(response.getXml().getReturn_code())) {
                        callBack.payFail(response.getXml().getReturn_msg());
                    } else {
                        callBack.payFail(response.getXml().getErr_code_des());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.payFail("网络错误");
            }
        });
        PosApplication.getRequestQueue().add(facePayQuery);
    }



    /**
     * Builds the log line in HashMap iteration order, not insertion order, and leaves a trailing
     * comma before the closing brace.
     */
    private static void showParamsLogs(HashMap<String, String> params) {
        String paramsLogs = "getWxpayfaceCode{";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            paramsLogs += entry.getKey() + ":" + entry.getValue() + ",";
        }
        paramsLogs += "}";
        AppLogger.log("getWxpayfaceCode" + paramsLogs);
    }


    /**
     * The backend push and the SDK order report run only when both ids are non-empty. The SUCCESS
     * result is sent to the SDK either way. paySuccess fires only from the SDK's answer to that
     * update, so the caller hears nothing if the SDK never responds.
     */
    private static void doSuccess(final Context context, final String transaction_id, final String out_trade_no, final WxFacePayConfig config, final WxApiPayCallBack callBack) {
        hasGoFacePayPage = false;
        if (!TextUtils.isEmpty(transaction_id) && !TextUtils.isEmpty(out_trade_no)) {
            AppLogger.log("FacePayRespondXM....transaction_id=" + transaction_id + ",out_trade_no=" + out_trade_no);
            pushExternalorder(context, transaction_id, out_trade_no);
            preReportOrder(out_trade_no);
        }
        HashMap<String, String> params = new HashMap<>();
        WxFacePayConstence.setCommonParams(params, config);
        params.put(PARAMS_STORE_ID, RamStatic.store.getId() + "");
        // This needs authInfo to be non-null. goWxFacePay checks that before the face screen
        // opens.
        params.put(PARAMS_AUTHINFO, authInfo.authinfo);
        params.put(PARAMS_PAYRESULT, "SUCCESS");
        WxPayFace.getInstance().updateWxpayfacePayResult(params, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) {
                callBack.paySuccess(transaction_id, out_trade_no);
                AppLogger.log("FacePayRespondXM....updateWxpayfacePayResult== " + info);
                Set keySet = info.keySet();
                for (Object key : keySet) {
                    AppLogger.log("info: " + key + "-" + info.get(key));
                }

            }
        });
    }

    /**
     * Receives only error text. A successful token fetch is not signalled through it.
     */
    public interface WxApiAuthInfoCallBack {
        void errorToast(String msg);
    }

    /**
     * paySuccess gets the payment transaction id and the local order number. payFail gets the text
     * that showFail passes in, which may be empty or the marker "code".
     */
    public interface WxApiPayCallBack {
        void paySuccess(String transaction_id, String out_trade_no);

        void payFail(String msg);
    }

    public static void preReportOrder(String out_trade_no) {
        //获取配置
        WxFacePayConfig wxFacePayConfig = getWxFacePayConfig(null);
        if (wxFacePayConfig == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        WxFacePayConstence.setCommonParams(params, wxFacePayConfig);
        params.put(PARAMS_OUT_TRADE_NO, out_trade_no);

        // The counter is reset before the first attempt, so each successful payment gets a new
        // retry budget.
        retryTime = 0;
        reportOrder(params);
    }

    /**
     * The counter goes up before each SDK call, and a failure retries while it is at most 6. A run
     * of failures therefore makes 7 calls: counts 1 to 6 retry, and count 7 stops. The same info
     * map is sent on every retry.
     */
    private static void reportOrder(final HashMap info) {
        retryTime = retryTime + 1;
        WxPayFace.getInstance().reportOrder(info, new IWxPayfaceCallback() {

            @Override
            public void response(Map info1) {
                Log.d(TAG, "response | reportOrder " + info1);
                String code = info1.get("return_code").toString();

                Set keySet = info1.keySet();
                for (Object key : keySet) {
                    AppLogger.log("info: " + key + "-" + info1.get(key));
                }
                if (!TextUtils.equals(code, "SUCCESS")) { // 上报失败则重试
                    if (retryTime <= 6) {
                        reportOrder(info);
                    }
                }
            }
        });
    }

    private static void pushExternalorder(Context context, String externalOrderNo, String out_trade_no) {
        String url = ApiConfig.getUrl(ApiConfig.hostUrl, "pos/v1/UnifiedPayment/pushexternalorder");
        // The shared commonParams are copied into a new map, so adding the fields below leaves
        // them unchanged.
        Map<String, Object> params = new HashMap(ApiConfig.commonParams);
        params.put("account", RamStatic.valririoAccount.getAccount());
        params.put("externalOrderNo", externalOrderNo);
        params.put("localOrderNo", out_trade_no);
        // totalAmount is the BigDecimal amount in yuan as stored, unlike the cent value sent to
        // the SDK.
        params.put("totalAmount", RamStatic.loginData.payInfo.amount);
        params.put("paymethod", "wxpayInStore");
        params.put("payDatetime", DateUtils.getDateTimeStr());

        // Success and error are only logged. A failed push is neither retried nor passed back to
        // the payment callback.
        ApiRequestQueue.sendRequest(url, context, params, null, 111, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                AppLogger.log("pushExternalorder....response=" + apiRespondData.getRaw());
            }

            @Override
            public void error(ApiRespondData error) {
                AppLogger.log("pushExternalorder....response=" + error.getRaw());
            }
        });

    }

    private static void closeWxPayWindow() {
        // Sends a result update with no parameters and ignores the reply. showFail calls it so the
        // SDK is told something before the caller gets payFail.
        WxPayFace.getInstance().updateWxpayfacePayResult(new HashMap<String, String>(), new IWxPayfaceCallback() {

            @Override
            public void response(Map info) {

            }
        });
    }

    /**
     * Releases what initWxpayface set up, using the same application context.
     */
    public static void releaseWxpayface() {
        WxPayFace.getInstance().releaseWxpayface(PosApplication.getInstance());
    }


    public static WxFacePayConfig getWxFacePayConfig(WxApiAuthInfoCallBack callBack) {
        // Test accounts get a config built in code, so no database row is needed.
        if (WxFacePayConstence.isTestAccount()) {
            WxFacePayConfig config = new WxFacePayConfig();
            config.setAppid("YOUR_APP_ID");
            config.setMch_id("YOUR_MCH_ID");
            config.setKey("YOUR_API_KEY");
            return config;
        }


        // Only the first matching row is used. A missing row or empty customJson raises errorToast
        // when a callback is given.
        List<SyncApiConfig> list = ConfigDatabase.getInstance().query("typeNumber=?", new String[]{"1004"});
        if (ListUtils.isNotEmpty(list)) {
            String customJson = list.get(0).getCustomJson();
            if (StringUtils.isNotNullOrEmpty(customJson)) {
                AppLogger.log("customJson.....length=" + customJson.length());
                WxFacePayConfig wxFacePayConfig = JsonUtil.getInstance().fromJson(customJson, WxFacePayConfig.class);
                // When the JSON parses to null, the method falls through to return null without
                // calling errorToast.
                if (wxFacePayConfig != null) {
                    AppLogger.log("wxFacePayConfig....appid=" + wxFacePayConfig.getAppid() + "....mchid=" + wxFacePayConfig.getMch_id());
                    return wxFacePayConfig;
                }
            } else {

                if (callBack != null) {
                    callBack.errorToast(PosApplication.getInstance().getString(R.string.no_wx_facepay));
                }
            }
        } else {
            if (callBack != null) {
                callBack.errorToast(PosApplication.getInstance().getString(R.string.no_wx_facepay));
            }
        }
        return null;
    }


    public static void getTestAuthInfo(String rawdata) throws IOException {

        try {
            OkHttpClient okHttpClient = new OkHttpClient.Builder().
                    build();

            // Posts the raw rawdata string with no media type through OkHttp instead of the Volley
            // queue.
            RequestBody requestBody = RequestBody.create(null, rawdata);

            final Request request = new Request.Builder()
                    .url("https://wxpay.wxutil.com/wxfacepay/api/getWxpayFaceAuthInfo.php")
                    .post(requestBody)
                    .build();

            Call call2 = okHttpClient.newCall(request);
            call2.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Log.d(TAG, "onFailure | getAuthInfo " + e.toString());
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) {

                    // authInfo is set to an empty AuthInfo before parsing. If parsing throws, that
                    // empty object stays, lastAuthinfoTimeStamp is not updated, and later
                    // getAuthInfo calls compare against the old timestamp.
                    authInfo = new AuthInfo();
                    try {
                        authInfo = ReturnXMLParser.parseGetAuthInfoXML(response.body().byteStream());
                        lastAuthinfoTimeStamp = System.currentTimeMillis();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closing in finally releases the response body whether parsing succeeds
                        // or fails.
                        response.close();
                    }
                    if (authInfo != null) {
                        Log.d(TAG, "onResponse | getAuthInfo " + authInfo.authinfo);
                    }

                }
            });

        } catch (Exception e) {
            // Exceptions thrown while building or enqueuing the request are rethrown unchecked as
            // RuntimeException, so getAuthInfo's IOException catch does not handle them.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


}
