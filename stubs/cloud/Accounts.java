package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Cloud stand-in: dispatch, account sign-in, the demo account and cashier sign-in, against the
 * "account" and "cashier" tables. Sign-in checks the request's "data-signature" header: the
 * upper-case hex MD5 of the stored password followed by the request body (as the app's
 * CryptoUtil.sign makes it). A signed-in account gets an access token (table "token") and its
 * shop's user as top-level "user" (from the account row: userId, shopName, industry).
 */
public class Accounts implements CloudServer.Area {

    @Override
    public void register(CloudServer server) {
        server.on("valririo-dispatch/dispatch/queryAreaDomainConfig.do", call -> {
            // every account lives on this server: its own address is the area domain
            JsonObject area = new JsonObject();
            area.addProperty("account", call.param("account"));
            area.addProperty("domain", CloudServer.get().address());
            JsonArray areas = new JsonArray();
            areas.add(area);
            return Reply.ok(areas);
        });
        server.on("auth/user/signin", call -> {
            JsonObject account = server.getStore().find("account", "account", call.param("account"));
            if (account == null) {
                return Reply.error(1031, "账号不存在");
            }
            String sign = call.header("data-signature");
            if (sign == null || !sign.equals(sign(call.text(), account.get("password").getAsString()))) {
                return Reply.error(1032, "账号或密码错误");
            }
            JsonObject reply = Reply.ok(null);
            reply.addProperty("isMaster", account.has("isMaster") && account.get("isMaster").getAsBoolean());
            reply.add("token", issueToken(server.getStore(), account.get("account").getAsString()));
            // the shop's user (SdkUser): id, account, company, industry
            JsonObject user = new JsonObject();
            user.add("id", account.get("userId"));
            user.add("account", account.get("account"));
            user.add("company", account.get("shopName"));
            user.add("industry", account.get("industry"));
            reply.add("user", user);
            return reply;
        });
        server.on("mobile/visitor/configuration/get", call -> {
            JsonObject demo = server.getStore().find("account", "demo", true);
            if (demo == null) {
                return Reply.error(1, "没有体验账号");
            }
            JsonObject demoUser = new JsonObject();
            demoUser.add("account", demo.get("account"));
            demoUser.add("password", demo.get("password"));
            JsonObject reply = Reply.ok(null);
            reply.add("demoUser", demoUser);
            return reply;
        });
        server.on("auth/pad/cashier/signin", call -> {
            JsonObject shop = Sync.shopOf(server.getStore(), call);
            if (shop == null) {
                return Reply.error(401, "未登录");
            }
            for (JsonObject cashier : server.getStore().where("cashier", "userId", shop.get("userId").getAsString())) {
                if (cashier.get("jobNumber").getAsString().equals(call.param("cashierJobNumber"))) {
                    if (!cashier.get("password").getAsString().equals(call.param("cashierPassword"))) {
                        return Reply.error(1032, "收银员密码错误");
                    }
                    JsonObject signin = new JsonObject();
                    signin.add("cashierUid", cashier.get("uid"));
                    signin.addProperty("loginDatetime", call.param("loginDatetime"));
                    server.getStore().insert("cashierSignin", signin);
                    return Reply.ok(cashier);
                }
            }
            return Reply.error(1033, "收银员不存在");
        });
    }

    /** A new token for the account, kept in "token". */
    static JsonObject issueToken(Store store, String account) {
        JsonObject token = new JsonObject();
        token.addProperty("accessToken", UUID.randomUUID().toString());
        token.addProperty("refreshToken", UUID.randomUUID().toString());
        token.addProperty("expiresIn", 7200);
        JsonObject row = token.deepCopy();
        row.addProperty("account", account);
        store.insert("token", row);
        return token;
    }

    /** The account a call's bearer token belongs to, or null. */
    static String accountOf(Store store, Call call) {
        JsonObject token = store.find("token", "accessToken", call.bearer());
        return token == null ? null : token.get("account").getAsString();
    }

    /** Upper-case hex MD5 of key + json. */
    static String sign(String json, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest((key + json).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
