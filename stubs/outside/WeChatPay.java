// Stand-in for WeChat Pay's face-pay endpoints: payapp.weixin.qq.com/face/get_wxpayface_authinfo,
// api.mch.weixin.qq.com/pay/facepay and /pay/facepayquery.
package outside;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Checks each XML request's MD5 sign against the key of its merchant (mch_id); issues authinfo
 * for a device's rawdata; takes a face payment (face_code and openid from the face-pay device)
 * and keeps it by out_trade_no for the query. Replies are signed XML.
 */
public class WeChatPay {

    private static final Map<String, String> MERCHANT_KEYS = new ConcurrentHashMap<>();
    /** Paid orders: mch_id + out_trade_no -> the facepay reply fields. */
    private static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();

    /** A merchant of the face-pay service and its API key. */
    public static void addMerchant(String mchId, String key) {
        MERCHANT_KEYS.put(mchId, key);
    }

    void register(OutsideServer server) {
        server.on("payapp.weixin.qq.com/face/get_wxpayface_authinfo", body -> answer(body, "authinfo"));
        server.on("api.mch.weixin.qq.com/pay/facepay", body -> answer(body, "facepay"));
        server.on("api.mch.weixin.qq.com/pay/facepayquery", body -> answer(body, "query"));
    }

    private String answer(String body, String action) throws Exception {
        Map<String, String> request = parse(body);
        String key = MERCHANT_KEYS.get(request.get("mch_id"));
        Map<String, String> reply = new TreeMap<>();
        if (key == null || !sign(request, key).equals(request.get("sign"))) {
            reply.put("return_code", "FAIL");
            reply.put("return_msg", key == null ? "mch_id参数错误" : "签名错误");
            return xml(reply, null);
        }
        reply.put("return_code", "SUCCESS");
        reply.put("return_msg", "OK");
        reply.put("appid", request.get("appid"));
        reply.put("mch_id", request.get("mch_id"));
        reply.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        String orderKey = request.get("mch_id") + "/" + request.get("out_trade_no");
        if ("authinfo".equals(action)) {
            if (isEmpty(request.get("rawdata"))) {
                reply.put("return_code", "FAIL");
                reply.put("return_msg", "rawdata参数错误");
            } else {
                // The authinfo here comes from rawdata alone, so the same rawdata always gets the
                // same authinfo, and no other request field, such as the store or device, is
                // checked.
                reply.put("authinfo", "AUTH" + UUID.nameUUIDFromBytes(request.get("rawdata").getBytes(StandardCharsets.UTF_8)));
                reply.put("expires_in", "3600");
            }
        } else if ("facepay".equals(action)) {
            // Any non-empty face_code and openid pay here, with no check of the amount or of the
            // payer's account; the real service verifies the face credential before it takes the
            // payment.
            if (isEmpty(request.get("face_code")) || isEmpty(request.get("openid"))) {
                reply.put("result_code", "FAIL");
                reply.put("err_code", "FACE_CODE_INVALID");
                reply.put("err_code_des", "人脸凭证无效");
            } else if (ORDERS.containsKey(orderKey)) {
                reply.put("result_code", "FAIL");
                reply.put("err_code", "OUT_TRADE_NO_USED");
                reply.put("err_code_des", "商户订单号重复");
            } else {
                reply.put("result_code", "SUCCESS");
                reply.put("openid", request.get("openid"));
                reply.put("out_trade_no", request.get("out_trade_no"));
                reply.put("total_fee", request.get("total_fee"));
                reply.put("transaction_id", "42" + System.currentTimeMillis());
                reply.put("trade_state", "SUCCESS");
                ORDERS.put(orderKey, new TreeMap<>(reply));
            }
        } else {
            Map<String, String> order = ORDERS.get(orderKey);
            if (order == null) {
                reply.put("result_code", "FAIL");
                reply.put("err_code", "ORDERNOTEXIST");
                reply.put("err_code_des", "订单不存在");
            } else {
                // A query returns the stored facepay reply as it was, with only a new nonce_str,
                // so trade_state stays SUCCESS for every order kept here.
                reply.putAll(order);
                reply.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            }
        }
        return xml(reply, key);
    }

    private static Map<String, String> parse(String body) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(body))).getDocumentElement();
        Map<String, String> fields = new TreeMap<>();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                fields.put(child.getNodeName(), child.getTextContent());
            }
        }
        return fields;
    }

    /** MD5 of the non-empty fields but sign, sorted, "k=v&...&key=KEY", in upper-case hex. */
    private static String sign(Map<String, String> fields, String key) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet()) {
            if (!"sign".equals(field.getKey()) && !isEmpty(field.getValue())) {
                text.append(field.getKey()).append('=').append(field.getValue()).append('&');
            }
        }
        text.append("key=").append(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    private static String xml(Map<String, String> fields, String key) throws Exception {
        if (key != null) {
            fields.put("sign", sign(fields, key));
        }
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            xml.append('<').append(field.getKey()).append("><![CDATA[").append(field.getValue() == null ? "" : field.getValue())
                    .append("]]></").append(field.getKey()).append('>');
        }
        return xml.append("</xml>").toString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
