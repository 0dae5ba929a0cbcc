package cn.valririo.www.android_phone_pos.activity.comm;

import android.icu.text.Transliterator;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.app.PosApplication;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.EditProductImageResponse;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductGuess;

/**
 * Product and product picture requests to the shop's cloud. Replies come back on the bus as ApiRespondData
 * under the given tag.
 */
public class ProductRequestHelper {

    public static final ProductRequestHelper instance = new ProductRequestHelper();

    private static Transliterator hanToLatin;

    /** Sends new products (full SdkProduct rows) to be created. */
    public static void addProducts(List<SdkProduct> products, String tag) {
        sendProducts("pos/v1/product/addProducts", products, tag);
    }

    /** Sends changed products to be saved. */
    public static void editProducts(List<SdkProduct> products, String tag) {
        sendProducts("pos/v1/product/editProducts", products, tag);
    }

    private static void sendProducts(String path, List<SdkProduct> products, String tag) {
        Map<String, Object> params = new HashMap<>(ApiConfig.baseParams);
        params.put("products", products);
        String url = ApiConfig.buildUrl(ApiConfig.apiHost, path);
        PosApplication.getRequestQueue().add(new ApiRequest<>(url, params, null, tag));
    }

    /** Asks the cloud's product library for name and price of a barcode; the reply is an SdkProductGuess. */
    public static void guessProduct(String barcode, String tag) {
        Map<String, Object> params = new HashMap<>(ApiConfig.baseParams);
        params.put("barcode", barcode);
        String url = ApiConfig.buildUrl(ApiConfig.apiHost, "pos/v1/product/guessProduct");
        PosApplication.getRequestQueue().add(new ApiRequest<>(url, params, SdkProductGuess.class, tag));
    }

    /** The pinyin initials of the name (e.g. 可口可乐 gives kkkl); other characters are kept, lower-cased. */
    public static synchronized String toPinyin(String name) {
        if (name == null) {
            return "";
        }
        if (hanToLatin == null) {
            hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        StringBuilder initials = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            String c = String.valueOf(name.charAt(i));
            if (Character.UnicodeScript.of(name.charAt(i)) == Character.UnicodeScript.HAN) {
                String latin = hanToLatin.transliterate(c).trim();
                initials.append(latin.isEmpty() ? c : latin.substring(0, 1));
            } else {
                initials.append(c);
            }
        }
        return initials.toString().toLowerCase();
    }

    /** Uploads the picture file for the product; the reply is an EditProductImageResponse. */
    public static void uploadImage(String barcode, final String path, String tag) {
        Map<String, Object> params = new HashMap<>(ApiConfig.baseParams);
        params.put("barcode", barcode);
        params.put("imageName", new File(path).getName());
        params.put("imageData", readBase64(path));
        String url = ApiConfig.buildUrl(ApiConfig.apiHost, "pos/v1/product/uploadImage");
        PosApplication.getRequestQueue().add(new ApiRequest<EditProductImageResponse>(url, params, EditProductImageResponse.class, tag) {
            // the callers tell the cover's upload by the reply's request text: the picture's path
            @Override
            protected Response<ApiRespondData<EditProductImageResponse>> parseNetworkResponse(NetworkResponse response) {
                Response<ApiRespondData<EditProductImageResponse>> parsed = super.parseNetworkResponse(response);
                parsed.result.setRequestJsonStr(path);
                return parsed;
            }
        });
    }

    /** Marks the uploaded picture as the product's cover (or not). */
    public static void updateProductImages(long imageUid, boolean cover, String tag) {
        Map<String, Object> params = new HashMap<>(ApiConfig.baseParams);
        params.put("imageUid", imageUid);
        params.put("isCover", cover ? 1 : 0);
        String url = ApiConfig.buildUrl(ApiConfig.apiHost, "pos/v1/product/updateProductImages");
        PosApplication.getRequestQueue().add(new ApiRequest<>(url, params, null, tag));
    }

    private static String readBase64(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
