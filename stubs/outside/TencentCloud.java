// Stand-in for Tencent Cloud's face API (iai.tencentcloudapi.com, API 2018-03-01, signature v1).
package outside;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checks each form-POSTed request's HmacSHA1 signature against the key of its SecretId and its
 * timestamp (5 minutes), then answers GetGroupList from the enrolled persons' groups and
 * SearchFaces with the enrolled persons of the requested groups whose face image is the one sent.
 */
public class TencentCloud {

    public static final String HOST = "iai.tencentcloudapi.com";

    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();
    private static final List<String[]> PERSONS = new ArrayList<>();

    /** An API key pair of the account. */
    public static void addCredential(String secretId, String secretKey) {
        KEYS.put(secretId, secretKey);
    }

    /** Enrols a person's face image (base64 JPEG) in a group. */
    public static synchronized void addPerson(String groupId, String personId, String image) {
        PERSONS.add(new String[]{groupId, personId, image});
    }

    void register(OutsideServer server) {
        server.on(HOST + "/", this::answer);
    }

    private synchronized String answer(String body) throws Exception {
        TreeMap<String, String> params = new TreeMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String signature = params.remove("Signature");
        String key = KEYS.get(params.get("SecretId"));
        if (key == null) {
            return error("AuthFailure.SecretIdNotFound", "unknown SecretId");
        }
        StringBuilder plain = new StringBuilder("POST" + HOST + "/");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            plain.append(plain.indexOf("?") < 0 ? "?" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(plain.toString().getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(signature)) {
            return error("AuthFailure.SignatureFailure", "The provided credentials could not be validated.");
        }
        long timestamp = Long.parseLong(params.getOrDefault("Timestamp", "0"));
        if (Math.abs(System.currentTimeMillis() / 1000 - timestamp) > 300) {
            return error("AuthFailure.SignatureExpire", "Timestamp too far from the server's time.");
        }
        JsonObject response = new JsonObject();
        String action = params.get("Action");
        if ("GetGroupList".equals(action)) {
            JsonArray infos = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (String[] person : PERSONS) {
                if (!seen.contains(person[0])) {
                    seen.add(person[0]);
                    JsonObject info = new JsonObject();
                    info.addProperty("GroupId", person[0]);
                    // GroupName is set to the group id here, whereas the real service returns the
                    // name given when the group was created.
                    info.addProperty("GroupName", person[0]);
                    infos.add(info);
                }
            }
            response.add("GroupInfos", infos);
            response.addProperty("GroupNum", infos.size());
        } else if ("SearchFaces".equals(action)) {
            JsonArray candidates = new JsonArray();
            for (String[] person : PERSONS) {
                // A person matches when its group id equals the value of any request parameter and
                // its stored image string equals Image exactly; the real service compares the
                // faces themselves and scores their similarity, while this stub always gives a
                // Score of 100.
                if (params.containsValue(person[0]) && person[2].equals(params.get("Image"))) {
                    JsonObject candidate = new JsonObject();
                    candidate.addProperty("PersonId", person[1]);
                    candidate.addProperty("FaceId", UUID.nameUUIDFromBytes(person[2].getBytes(StandardCharsets.UTF_8)).toString());
                    candidate.addProperty("Score", 100.0);
                    candidates.add(candidate);
                }
            }
            JsonObject result = new JsonObject();
            result.add("Candidates", candidates);
            result.addProperty("RetCode", 0);
            JsonArray results = new JsonArray();
            results.add(result);
            response.add("Results", results);
            // FaceNum is 1 here for every request, whatever the image holds.
            response.addProperty("FaceNum", 1);
        } else {
            return error("InvalidAction", "no action " + action);
        }
        return wrap(response);
    }

    private static String error(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Code", code);
        error.addProperty("Message", message);
        JsonObject response = new JsonObject();
        response.add("Error", error);
        return wrap(response);
    }

    private static String wrap(JsonObject response) {
        response.addProperty("RequestId", UUID.randomUUID().toString());
        JsonObject root = new JsonObject();
        root.add("Response", response);
        return root.toString();
    }
}
