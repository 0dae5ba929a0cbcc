/*
 * Builds member-related server requests and filters or converts their replies before screens and
 * checkout use them. Request methods copy ApiConfig.commonParams into a fresh map, add their own
 * keys and either add an ApiRequest to PosApplication's request queue with a tag or go through
 * ApiRequestQueue with a callback. Reply helpers join member pass products with
 * RamStatic.passProducts, drop unusable pass products, cards and coupons in place, and look up
 * coupon definitions and promotion rules in local tables. Date checks compare date-time strings
 * lexically with DateUtils.getNowDateTime, which orders correctly only when both sides use the
 * same fixed-width format.
 */
package cn.valririo.www.order;

import android.content.Context;

import cn.garravan.valririo.checkout.model.PassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.PromotionCouponDao;
import cn.valririo.www.database.PromotionRuleTable;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiRequestQueue;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.ValidateCustomerPassProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Member requests (customer, pass products, shopping cards, coupons) and the conversions of their
 * replies into what the screens and the checkout engine use.
 */
public class CouponConverter {

    /**
     * Suffix added to a caller's base tag in validatePassProducts, so each caller can pick out its
     * own validation reply.
     */
    public static final String TAG_VALIDATE_PASS_PRODUCT = "VALIDATE_CUSTOMER_PASS_PRODUCT";

    /**
     * A fresh copy on every call, so the keys a request adds never change the shared commonParams
     * map or leak into another request.
     */
    private static Map<String, Object> params() {
        return new HashMap<String, Object>(ApiConfig.commonParams);
    }

    /**
     * Every tag-based request goes to hostUrl plus path and names the class its reply is parsed
     * as; the tag travels with the request so the caller can match the reply.
     */
    private static void send(String path, Map<String, Object> params, Class<?> resultClass, String tag) {
        PosApplication.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.hostUrl, path), params, resultClass, tag));
    }

    // ---------------------------------------------------------------- customer

    /**
     * The member with every field (arrears, guider...), as SdkCustomer under tag.
     */
    public static void queryCustomerFullInfo(String customerUid, String tag) {
        Map<String, Object> params = params();
        params.put("customerUid", customerUid);
        // Uses the full-info endpoint, unlike searchCustomers, which asks queryByUid; both expect
        // an SdkCustomer.
        send("pos/v1/customer/queryCustomerFullInfo", params, SdkCustomer.class, tag);
    }

    /**
     * The member as it is on the server now, as SdkCustomer under tag.
     */
    public static void searchCustomers(String customerUid, String tag) {
        Map<String, Object> params = params();
        params.put("customerUid", customerUid);
        send("pos/v1/customer/queryByUid", params, SdkCustomer.class, tag);
    }

    /**
     * Same endpoint and reply type as searchCustomers; it only forwards.
     */
    public static void queryCustomer(String customerUid, String tag) {
        searchCustomers(customerUid, tag);
    }

    /**
     * Asks the same queryByUid endpoint, but through ApiRequestQueue with a null request type and
     * the given context and callback instead of a tag on the shared queue.
     */
    public static void refreshCustomer(String customerUid, Context context, ApiCallback callback) {
        Map<String, Object> params = params();
        params.put("customerUid", customerUid);
        ApiRequestQueue.enqueue(ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/customer/queryByUid"), context, params, SdkCustomer.class, null, callback);
    }

    // ---------------------------------------------------------------- pass products

    public static void requestPassProducts(long customerUid, String tag) {
        Map<String, Object> params = params();
        // Here customerUid is a long, not the String the customer queries take, and goes into the
        // map boxed.
        params.put("customerUid", customerUid);
        send("pos/v1/passproduct/queryCustomerPassProducts", params, SyncCustomerPassProduct[].class, tag);
    }

    /**
     * Asks how often the limited pass products customerPassProductUids were used in their period;
     * the reply (ValidateCustomerPassProduct[]) comes under baseTag + "VALIDATE_CUSTOMER_PASS_PRODUCT".
     */
    public static void validatePassProducts(String baseTag, long customerUid, List<Long> customerPassProductUids) {
        Map<String, Object> params = params();
        params.put("customerUid", customerUid);
        params.put("customerPassProductUids", customerPassProductUids);
        // The tag is the base plus the suffix, so a base of "Sale" gives
        // "SaleVALIDATE_CUSTOMER_PASS_PRODUCT".
        send("pos/v1/passproduct/validateCustomerPassProducts", params, ValidateCustomerPassProduct[].class, baseTag + TAG_VALIDATE_PASS_PRODUCT);
    }

    /**
     * The member's pass products joined with their local definitions (RamStatic.passProducts).
     * One whose definition is not known here is left out.
     */
    public static List<PassProduct> toPassProducts(SyncCustomerPassProduct[] customerPassProducts) {
        List<PassProduct> result = new ArrayList<>();
        // Null input or no loaded definitions yields an empty list, never null.
        if (customerPassProducts == null || RamStatic.passProducts == null) {
            return result;
        }
        for (SyncCustomerPassProduct customerPassProduct : customerPassProducts) {
            // Scans every definition for each member entry; the break keeps only the first
            // definition with a matching uid.
            for (PassProduct definition : RamStatic.passProducts) {
                if (definition.getUid() == customerPassProduct.getPassProductUid()) {
                    // Works on a copy so the member-specific values set next never change the
                    // shared definition held in RamStatic.passProducts.
                    PassProduct passProduct = copy(definition);
                    // The member's record overrides the copied definition's member uid, remaining
                    // times and pay method; every other field comes from the definition.
                    passProduct.setCustomerPassProductUid(customerPassProduct.getUid());
                    passProduct.setAvailableTimes(customerPassProduct.getAvailableTimes());
                    passProduct.setPayMethod(customerPassProduct.getPayMethod());
                    result.add(passProduct);
                    break;
                }
            }
        }
        return result;
    }

    public static List<PassProduct> convertPassProducts(SyncCustomerPassProduct[] customerPassProducts) {
        return toPassProducts(customerPassProducts);
    }

    /**
     * Copies field by field; a field added to PassProduct but not listed here is left at its
     * default in every copy.
     */
    private static PassProduct copy(PassProduct p) {
        PassProduct c = new PassProduct();
        c.setId(p.getId());
        c.setUid(p.getUid());
        c.setProductUid(p.getProductUid());
        c.setProductName(p.getProductName());
        c.setDescription(p.getDescription());
        c.setCustomerPassProductUid(p.getCustomerPassProductUid());
        c.setPromotionRuleUid(p.getPromotionRuleUid());
        c.setAvailableTimes(p.getAvailableTimes());
        c.setPassQuantity(p.getPassQuantity());
        c.setRefundTimes(p.getRefundTimes());
        c.setPrice(p.getPrice());
        c.setCustomPrice(p.getCustomPrice());
        c.setEnable(p.getEnable());
        c.setSellable(p.getSellable());
        c.setTimeLimitable(p.getTimeLimitable());
        c.setPayMethod(p.getPayMethod());
        c.setExpireDate(p.getExpireDate());
        c.setExpireDateTime(p.getExpireDateTime());
        c.setLimitEndDateTime(p.getLimitEndDateTime());
        c.setEndTime(p.getEndTime());
        c.setUsageLimitType(p.getUsageLimitType());
        c.setUsageLimitTimes(p.getUsageLimitTimes());
        return c;
    }

    /**
     * Drops the pass products that cannot be used: disabled, used up or expired.
     */
    public static void preparePassProducts(List<PassProduct> passProducts) {
        if (passProducts == null) {
            return;
        }
        // Taken once, so every item in the list is compared with the same moment.
        String now = DateUtils.getNowDateTime();
        // Removes through the iterator to avoid ConcurrentModificationException; the list must
        // support removal, so a fixed-size list such as one from Arrays.asList would throw
        // UnsupportedOperationException.
        Iterator<PassProduct> iterator = passProducts.iterator();
        while (iterator.hasNext()) {
            PassProduct passProduct = iterator.next();
            String expire = passProduct.getExpireDateTime();
            // An item goes when enable is 0, when fewer than one use remains, or when a non-empty
            // expiry sorts before now; a null or empty expiry counts as never expiring.
            if (passProduct.getEnable() == 0 || passProduct.getAvailableTimes() <= 0
                    || (expire != null && !expire.isEmpty() && expire.compareTo(now) < 0)) {
                iterator.remove();
            }
        }
    }

    public static void filterPassProducts(List<PassProduct> passProducts) {
        preparePassProducts(passProducts);
    }

    /**
     * The member pass-product uids of those with a usage limit per period.
     */
    public static ArrayList<Long> getLimitedPassProductUids(List<PassProduct> passProducts) {
        ArrayList<Long> uids = new ArrayList<>();
        if (passProducts == null) {
            return uids;
        }
        for (PassProduct passProduct : passProducts) {
            // A usage-limit type of 0 is treated as unlimited; every other value puts the member
            // pass-product uid in the list that validatePassProducts sends.
            if (passProduct.getUsageLimitType() != 0) {
                uids.add(passProduct.getCustomerPassProductUid());
            }
        }
        return uids;
    }

    /**
     * Forwards to getLimitedPassProductUids with the same result.
     */
    public static List<Long> getUids(List<PassProduct> passProducts) {
        return getLimitedPassProductUids(passProducts);
    }

    // ---------------------------------------------------------------- shopping cards

    public static void requestShoppingCards(long customerUid, String tag) {
        Map<String, Object> params = params();
        params.put("customerUid", customerUid);
        // The reply is parsed as an SdkShoppingCard array and comes back under the caller's tag.
        send("pos/v1/shoppingCard/queryCustomerShoppingCards", params, SdkShoppingCard[].class, tag);
    }

    /**
     * Drops the cards that cannot pay: disabled, empty or out of their period.
     */
    public static void prepareShoppingCards(List<SdkShoppingCard> cards) {
        if (cards == null) {
            return;
        }
        String now = DateUtils.getNowDateTime();
        Iterator<SdkShoppingCard> iterator = cards.iterator();
        while (iterator.hasNext()) {
            SdkShoppingCard card = iterator.next();
            String expire = card.getExpireDateTime();
            // A null balance is dropped like a zero or negative one, and an expiry that is null or
            // empty never expires a card.
            if (card.getEnable() == 0 || card.getBalance() == null || card.getBalance().signum() <= 0
                    || (expire != null && !expire.isEmpty() && expire.compareTo(now) < 0)) {
                iterator.remove();
            }
        }
    }

    /**
     * Keeps the member's usable cards for the sale when they belong to its member.
     */
    public static void saveShoppingCards(List<SdkShoppingCard> cards) {
        // Filters in place first, so the list the caller passed is changed even when nothing is
        // stored below.
        prepareShoppingCards(cards);
        // With no selling manager or no selling data there is no sale to hold the cards, so the
        // call ends after filtering.
        if (RamStatic.sellingManager == null || RamStatic.sellingManager.sellingData == null) {
            return;
        }
        SdkCustomer member = RamStatic.sellingManager.sellingData.loginMember;
        // Only the first card's customer uid is compared with the logged-in member; an empty list
        // also passes, which replaces the sale's cards with an empty list.
        if (member != null && (cards.isEmpty() || cards.get(0).getCustomerUid() == member.getUid())) {
            RamStatic.sellingManager.sellingData.sdkShoppingCards = cards;
        }
    }

    /**
     * Forwards to saveShoppingCards with the same filtering and storing.
     */
    public static void updateShoppingCards(List<SdkShoppingCard> cards) {
        saveShoppingCards(cards);
    }

    // ---------------------------------------------------------------- coupons

    /**
     * Drops the coupons already expired, or whose promotion has ended or is not known here.
     */
    public static void prepareCoupons(List<CustomerCoupon> coupons) {
        if (coupons == null) {
            return;
        }
        String now = DateUtils.getNowDateTime();
        Iterator<CustomerCoupon> iterator = coupons.iterator();
        while (iterator.hasNext()) {
            CustomerCoupon coupon = iterator.next();
            // Each coupon costs one lookup in the local coupon table; a coupon whose definition is
            // not found there is removed.
            SdkPromotionCoupon promotionCoupon = findPromotionCoupon(coupon.getPromotionCouponUid());
            String expired = coupon.getExpiredDate();
            // The null check on the definition comes first, so the end-date test after it never
            // runs on a missing definition; a null end date never removes a coupon.
            if (promotionCoupon == null
                    || (expired != null && !expired.isEmpty() && expired.compareTo(now) < 0)
                    || (promotionCoupon.getEndDate() != null && promotionCoupon.getEndDate().compareTo(now) < 0)) {
                iterator.remove();
            }
        }
    }

    /**
     * Builds the checkout form of each coupon from its local definition and skips any coupon
     * without one, so the result can be shorter than the input.
     */
    public static List<CustomerPromotionCoupon> toPromotionCoupons(List<CustomerCoupon> coupons) {
        List<CustomerPromotionCoupon> result = new ArrayList<>();
        if (coupons == null) {
            return result;
        }
        for (CustomerCoupon coupon : coupons) {
            SdkPromotionCoupon promotionCoupon = findPromotionCoupon(coupon.getPromotionCouponUid());
            if (promotionCoupon == null) {
                continue;
            }
            // Carries over the coupon's code, expiry and creation time onto the definition through
            // the Builder.
            CustomerPromotionCoupon customerPromotionCoupon = new CustomerPromotionCoupon.Builder(false, coupon.getCode(), promotionCoupon)
                    .expiredDate(coupon.getExpiredDate())
                    .createdDateTime(coupon.getCreatedDateTime())
                    .create();
            result.add(customerPromotionCoupon);
        }
        return result;
    }

    /**
     * The coupon when it can be applied now (its start has come), otherwise null.
     */
    public static CustomerPromotionCoupon toApplyCoupon(CustomerPromotionCoupon coupon) {
        // The coupon itself must not be null; only a missing definition inside it is handled, by
        // returning null.
        SdkPromotionCoupon promotionCoupon = coupon.getPromotionCoupon();
        if (promotionCoupon == null) {
            return null;
        }
        String now = DateUtils.getNowDateTime();
        String start = promotionCoupon.getStartDate();
        // Start becomes the later of the promotion start and the coupon's creation time: a coupon
        // created after the promotion began cannot be applied before its own creation time.
        if (coupon.getCreatedDateTime() != null && (start == null || coupon.getCreatedDateTime().compareTo(start) > 0)) {
            start = coupon.getCreatedDateTime();
        }
        // A null start, with no creation time either, puts no lower bound on when the coupon
        // applies.
        if (start != null && start.compareTo(now) > 0) {
            return null;
        }
        return coupon;
    }

    /**
     * Checks a typed or scanned coupon code; the reply is the SdkPromotionCoupon it belongs to.
     */
    public static void checkCouponCode(String code, String tag) {
        // The code is sent as typed or scanned; any check of its form happens on the server.
        Map<String, Object> params = params();
        params.put("code", code);
        send("pos/v1/promotionCoupon/checkCouponCode", params, SdkPromotionCoupon.class, tag);
    }

    /**
     * Names the promotions the coupon promotionCouponUid takes part in, "" when none.
     */
    public static String getUsageDesc(long promotionCouponUid) {
        // Looks up every local promotion rule tied to the coupon; names that are null or empty are
        // skipped, so rules named "A", "" and "B" give "A, B".
        List<SdkPromotionRule> rules = PromotionRuleTable.getInstance().query("promotionCouponUid=?", new String[]{String.valueOf(promotionCouponUid)});
        StringBuilder sb = new StringBuilder();
        for (SdkPromotionRule rule : rules) {
            if (rule.getName() == null || rule.getName().isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(rule.getName());
        }
        return sb.toString();
    }

    private static SdkPromotionCoupon findPromotionCoupon(long promotionCouponUid) {
        List<SdkPromotionCoupon> list = PromotionCouponDao.getInstance().query("uid=?", new String[]{String.valueOf(promotionCouponUid)});
        // Takes the first of any matching rows; null or empty results both give null.
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
