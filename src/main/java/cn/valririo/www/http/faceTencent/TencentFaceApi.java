/*
 * Builds signed POST requests for a cloud face recognition service and adds them to the app's
 * shared request queue. searchFaces and getGroupList each fill a parameter map with an Action and
 * its arguments. formatRequestData then adds the common fields, signs a sorted copy through
 * TencentSign and turns the map into a URL-encoded body. bitmapToBase64 turns the search image
 * into the Image parameter. Neither method returns a value; results come back through the queued
 * HttpRequest, matched by its tag or callback.
 */
package cn.valririo.www.http.faceTencent;

import android.graphics.Bitmap;
import android.util.Base64;

import cn.garravan.valririo.sync.entity.FaceConfigModel;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.HttpRequest;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.log.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class TencentFaceApi {

    public static final String HOST = "iai.tencentcloudapi.com";
    public static final String URL = "https://" + HOST + "/";
    private static final String REQ_POST = "POST";
    public static final String TAG_TENCENT_SEARCHFACEA = "tencentSearchFaces";
    public static final String TAG_TENCENT_GETGROUPLIST = "tencentGetGroupList";

    private static String formatRequestData(HashMap<String, Object> params, FaceConfigModel model)
    {
        // Nonce and Timestamp change on every call, and Timestamp is in whole seconds, so 12345678
        // ms becomes 12345.
        params.put("Nonce", String.valueOf(java.lang.Math.abs(new Random().nextInt())));
        params.put("Timestamp",String.valueOf((System.currentTimeMillis()/1000)));
        params.put("Version","2018-03-01");
        params.put("SecretId", model.getTecentCloudConfig().getSecretId());
        //待签名的字符串
        String plainText =  TencentSign.makeSignPlainText(new TreeMap<String, Object>(params),REQ_POST,HOST,"/");
        //获取签名
        String Signature =  TencentSign.sign(model.getTecentCloudConfig().getSecretKey(),plainText,"HmacSHA1");
        // The body follows the HashMap's own iteration order, while the signature covers the
        // TreeMap's sorted order with raw, unencoded values; Signature is added last and is not
        // part of the signed text.
        String paramstr = "";
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Every value must be non-null, because toString is called on each one;
                    // numbers such as Offset are sent as their decimal text.
                    paramstr += (URLEncoder.encode(entry.getKey(), "utf-8") + "=" + URLEncoder.encode(entry.getValue().toString(), "utf-8") + "&");
            }
            paramstr += ("Signature="+URLEncoder.encode(Signature,"utf-8"));
        }
        catch (UnsupportedEncodingException e)
        {
        }
        return paramstr;
    }


    /**
     * 人脸搜索
     * @param tag  请求标签前缀
     * @param image  待搜索的图片
     * @param model  人脸配置
     */
    public static void searchFaces(String tag, Bitmap image, FaceConfigModel model)
    {
        HashMap<String,Object> params = new HashMap<>();
        params.put("Action", "SearchFaces");
        // Up to 100 known group ids are sent, as GroupIds.0 to GroupIds.99, so with 150 ids the
        // indices from 100 up are dropped. With no ids, the current user id is sent as the only
        // group.
        if (ListUtils.isNotEmpty(FaceController.group_ids)) {
            for (int i = 0; i < FaceController.group_ids.size() && i <= 99; i++) {
                params.put("GroupIds." + i, FaceController.group_ids.get(i));
            }
        } else {
            params.put("GroupIds." + 0, "" + RamStatic.userOption.getUserId());
        }
        String base64String = bitmapToBase64(image);
        params.put("Image",base64String);
        String paramstr = formatRequestData(params, model);
        // The caller's prefix is joined to the fixed tag, so "main" becomes
        // "maintencentSearchFaces".
        tag += TAG_TENCENT_SEARCHFACEA;
        AppLogger.log("jcs---->SearchFaces === URL="+URL);
        // Unlike getGroupList, this request gets no callback.
        HttpRequest request = new HttpRequest(URL,paramstr,tag,null,null);
        PosApplication.getRequestQueue().add(request);

    }


    /**
     * Page size for getGroupList; to read past the first page, a caller passes offset 1000, then
     * 2000, and so on.
     */
    public static final int LIMIT = 1000;
    /**
     * GetGroupList用于获取已创建的分组列表
     * @param offset  分页偏移量
     * @param model  人脸配置
     * @param callback  请求回调
     */
    public static void getGroupList(int offset,FaceConfigModel model,ApiCallback callback)
    {
        HashMap<String,Object> params = new HashMap<>();
        params.put("Action", "GetGroupList");
        params.put("Offset", offset);//	分页偏移量
        params.put("Limit", LIMIT);//	查询列举记录的条数
        String paramstr = formatRequestData(params, model);
        // Uses the fixed tag with no caller prefix.
        HttpRequest request = new HttpRequest(URL,paramstr,TAG_TENCENT_GETGROUPLIST,null,callback);
        PosApplication.getRequestQueue().add(request);
    }


    //Bitmap转Base64
    public static String bitmapToBase64(Bitmap bitmap) {
        // A null bitmap gives null rather than an empty string.
        if (bitmap == null) {
            return null;
        }
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // Encodes the image as JPEG at quality 100 into memory; NO_WRAP below keeps the Base64
            // text free of line breaks.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            baos.flush();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // written bytes, and the second close in finally likewise changes nothing.
            baos.close();

            byte[] bitmapBytes = baos.toByteArray();
            result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
