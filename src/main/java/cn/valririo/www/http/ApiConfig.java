package cn.valririo.www.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server addresses and the parameters every request starts from. PosApplication sets the hosts at
 * start-up; the area domains from the dispatch server replace the POS API base.
 */
public class ApiConfig {
    /** Area/domain dispatch server. */
    public static String dispatchUrl = "http://dispatch.vendor.example/";
    public static String dispatchBaseUrl = dispatchUrl;
    /** POS API base ("pos/v1/...", "pos/v1_02/..."). */
    public static String apiUrl = "https://service.vendor.example/shop-api/api/";
    public static String apiV2Url = "https://service.vendor.example/shop-api2/";
    public static String ticketAddUrl = apiV2Url + "pos/v1/ticket/add";
    public static String ticketUploadUrl = ticketAddUrl;
    /** SDK API base of the "auth/..." paths. */
    public static String storeApiUrl = "http://storeapi.vendor.example/";
    public static String storeImageUrl = "http://storeimg.vendor.example/";
    public static String URL_INVOICE = "http://stores.vendor.example/";
    public static String companyUrl = "http://company.vendor.example:28080/";

    // The POS API base under the names its callers use; kept equal to apiUrl by applyApiUrl.
    public static String baseUrl = apiUrl;
    public static String hostUrl = apiUrl;
    public static String baseHost = apiUrl;
    public static String apiBase = apiUrl;
    public static String apiBaseUrl = apiUrl;
    public static String apiHost = apiUrl;
    public static String posApiUrl = apiUrl;
    public static String posApiHost = apiUrl;
    public static String paymentHost = apiUrl;
    public static String customerApiUrl = apiUrl;
    public static String customerApiBaseUrl = apiUrl;
    public static String crmBaseUrl = apiUrl;

    /** Parameters every request body starts from (at least "account"). */
    public static final Map<String, String> commonParams = new HashMap<>();
    // The same map, seen with Object values by callers that add non-text values to their copies.
    @SuppressWarnings("unchecked")
    public static final Map<String, Object> defaultParams = (Map) commonParams;
    @SuppressWarnings("unchecked")
    public static final Map<String, Object> baseParams = (Map) commonParams;

    private static List<?> areaDomainConfigs;

    /**
     * Uses the given POS API base for every alias of it and derives the v2 and ticket addresses
     * the way PosApplication does.
     */
    public static synchronized void applyApiUrl(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        apiUrl = url;
        baseUrl = url;
        hostUrl = url;
        baseHost = url;
        apiBase = url;
        apiBaseUrl = url;
        apiHost = url;
        posApiUrl = url;
        posApiHost = url;
        paymentHost = url;
        customerApiUrl = url;
        customerApiBaseUrl = url;
        crmBaseUrl = url;
        apiV2Url = url.replace("shop-api/api", "shop-api2");
        ticketAddUrl = apiV2Url + "pos/v1/ticket/add";
        ticketUploadUrl = ticketAddUrl;
    }

    /**
     * Area domains from the dispatch server. An entry whose "domain" is an address becomes the
     * POS API base ("shop-api/api/" is appended when the address has no path).
     */
    public static synchronized void setAreaDomainConfigs(List<?> configs) {
        areaDomainConfigs = configs;
        dispatchBaseUrl = dispatchUrl;
        if (configs == null) {
            return;
        }
        Gson gson = new Gson();
        for (Object config : configs) {
            if (config == null) {
                continue;
            }
            JsonElement element = gson.toJsonTree(config);
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject obj = element.getAsJsonObject();
            if (obj.has("domain") && obj.get("domain").isJsonPrimitive()) {
                String domain = obj.get("domain").getAsString().trim();
                if (domain.isEmpty()) {
                    continue;
                }
                if (!domain.startsWith("http://") && !domain.startsWith("https://")) {
                    domain = "https://" + domain;
                }
                if (domain.indexOf('/', domain.indexOf("//") + 2) < 0) {
                    domain = domain + "/shop-api/api/";
                }
                applyApiUrl(domain);
                return;
            }
        }
    }

    public static void saveDomains(List<?> configs) {
        setAreaDomainConfigs(configs);
    }

    public static List<?> getAreaDomainConfigs() {
        return areaDomainConfigs;
    }

    /** Joins a base address and a path with exactly one "/" between them. */
    public static String buildUrl(String base, String path) {
        if (base == null) {
            base = apiUrl;
        }
        if (path == null) {
            return base;
        }
        path = path.trim();
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }

    public static String getUrl(String base, String path) {
        return buildUrl(base, path);
    }

    public static String joinUrl(String base, String path) {
        return buildUrl(base, path);
    }

    public static String buildHostUrl(String base, String path) {
        return buildUrl(base, path);
    }

    /** "auth/..." and "mobile/..." paths live on the SDK API host. */
    public static String buildAuthUrl(String path) {
        return buildUrl(storeApiUrl, path);
    }

    public static String buildUrl(String path) {
        return buildAuthUrl(path);
    }

    public static String getUrl(String path) {
        return buildAuthUrl(path);
    }

    /** The base address (baseUrl; its only caller downloads screen-ad files from it). */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getImageBaseUrl() {
        return storeImageUrl;
    }

    public static String getImageHostUrl() {
        return getImageBaseUrl();
    }

    public static String getImageHost() {
        return getImageBaseUrl();
    }
}
