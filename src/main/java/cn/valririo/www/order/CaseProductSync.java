package cn.valririo.www.order;

import android.content.ContentValues;

import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.database.CaseProductDb;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiRequestQueue;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unpacking a case product into its parts ("拆零"): on the server, or locally when offline, and the
 * stocks that result.
 */
public class CaseProductSync {

    public static final String UNPACK_PATH = "/pos/v1/product/unPackByNeedStock";

    /**
     * Asks the server to unpack enough cases for the part stock the request needs; the reply is
     * SdkCaseProductResponse[] (the new stocks), with requestType as its request type.
     */
    public static void requestUnpack(SdkCaseProductRequest request, Integer requestType, ApiCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>(ApiConfig.commonParams);
        params.put("unPackUid", request.getUnPackUid());
        params.put("caseItemProductUid", request.getCaseItemProductUid());
        params.put("atLeastNeedCaseItemProductStock", request.getAtLeastNeedCaseItemProductStock());
        params.put("createTime", request.getCreateTime());
        params.put("caseProductItemRuleUId", request.getCaseProductItemRuleUId());
        ApiRequestQueue.enqueue(ApiConfig.buildUrl(ApiConfig.baseUrl, UNPACK_PATH), PosApplication.getInstance(), params,
                SdkCaseProductResponse[].class, requestType, callback);
    }

    /**
     * Writes the returned stocks into the product table.
     */
    public static void saveResponses(List<SdkCaseProductResponse> responses) {
        for (SdkCaseProductResponse response : responses) {
            ContentValues values = new ContentValues();
            values.put("stock", NumberUtils.formatDecimal(response.getStock()));
            DbHelper.getDatabase().update("product", values, "uid=?", new String[]{String.valueOf(response.getProductUid())});
        }
    }

    public static void syncCaseProducts(ArrayList<SdkCaseProductResponse> responses) {
        saveResponses(responses);
    }

    /**
     * Unpacks as many whole cases of caseProduct as the part product needs to reach neededQty
     * (at most the cases in stock), stores the unpack for upload, and returns the two new stocks.
     * Empty when nothing has to or can be unpacked.
     */
    public static List<SdkCaseProductResponse> unpackLocal(SdkProduct caseProduct, SdkProduct partProduct, BigDecimal neededQty,
                                                           SdkCaseProductItemForRetail rule) {
        List<SdkCaseProductResponse> result = new ArrayList<>(2);
        BigDecimal perCase = rule.getCaseItemProductQuantity();
        if (perCase == null || perCase.signum() <= 0 || neededQty == null) {
            return result;
        }
        BigDecimal partStock = partProduct.getStock() == null ? BigDecimal.ZERO : partProduct.getStock();
        BigDecimal caseStock = caseProduct.getStock() == null ? BigDecimal.ZERO : caseProduct.getStock();
        BigDecimal shortage = neededQty.subtract(partStock);
        if (shortage.signum() <= 0) {
            return result;
        }
        BigDecimal cases = shortage.divide(perCase, 0, RoundingMode.CEILING);
        BigDecimal wholeCasesInStock = caseStock.setScale(0, RoundingMode.FLOOR);
        if (cases.compareTo(wholeCasesInStock) > 0) {
            cases = wholeCasesInStock;
        }
        if (cases.signum() <= 0) {
            return result;
        }

        SdkCaseProductResponse caseResponse = new SdkCaseProductResponse();
        caseResponse.setProductUid(caseProduct.getUid());
        caseResponse.setStock(caseStock.subtract(cases));
        result.add(caseResponse);
        SdkCaseProductResponse partResponse = new SdkCaseProductResponse();
        partResponse.setProductUid(partProduct.getUid());
        partResponse.setStock(partStock.add(cases.multiply(perCase)));
        result.add(partResponse);

        SdkCaseProductRequest request = new SdkCaseProductRequest();
        request.setUnPackUid(NumberUtils.generateUid());
        request.setCaseItemProductUid(partProduct.getUid());
        request.setAtLeastNeedCaseItemProductStock(neededQty);
        request.setCreateTime(DateUtils.getDateTimeStr());
        request.setCaseProductItemRuleUId(rule.getUid());
        CaseProductDb.getInstance().saveCaseProduct(request);
        return result;
    }
}
