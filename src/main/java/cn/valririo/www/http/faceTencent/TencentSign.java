/*
 * Produces the request signature: makeSignPlainText joins method, host, path and the key-sorted
 * parameters into one string, and sign computes a keyed MAC over that string and returns it as
 * Base64.
 */
package cn.valririo.www.http.faceTencent;

import android.util.Base64;
import android.util.Log;

import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TencentSign {
    public static String sign(String key,String s,String method)
    {
        String ret = null;
        try {
            // method names a Mac algorithm such as HmacSHA1; any failure, including an unknown
            // name, is logged and yields null.
            Mac mac = Mac.getInstance(method);
            SecretKeySpec secret = new SecretKeySpec(key.getBytes("UTF-8"), mac.getAlgorithm());
            mac.init(secret);
            byte[] bytes = mac.doFinal(s.getBytes("UTF-8"));
            ret = Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            Log.e("TencentSign", "sign failed", e);
        }
        return ret;
    }

    public static String makeSignPlainText(TreeMap<String,Object> requestParams, String requestMethod, String requestHost, String requestPath)
    {
        String retStr = "";
        retStr+=requestMethod;
        retStr+=requestHost;
        retStr+=requestPath;
        // With POST, the host, "/" and the parameters Action=GetGroupList and Limit=1000, the
        // result is "POST" + host + "/?Action=GetGroupList&Limit=1000".
        retStr+=buildParamStr(requestParams,requestMethod);
        return retStr;
    }

    protected static String buildParamStr(TreeMap<String,Object> requestParams, String requestMethod)
    {
        String retStr = "";
        // TreeMap order is plain string order, so GroupIds.10 sorts before GroupIds.2 and upper
        // case sorts before lower case.
        for (String key : requestParams.keySet())
        {
            String value = requestParams.get(key).toString();
            if(retStr.length() == 0)
            {
                retStr+="?";
            }
            else
            {
                retStr+="&";
            }
            // Values are not URL-encoded here, and underscores in keys become dots; an empty map
            // gives an empty string.
            retStr+=key.replace("_",".")+"="+value;
        }
        return retStr;
    }
}
