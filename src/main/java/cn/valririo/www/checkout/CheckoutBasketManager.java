/*
 * Turns the products in a checkout basket into discount-engine basket items and runs the discount
 * engine on them. Each BasketItem is built from the product's catalog data, a per-customer
 * discount or price, its tags, and lookups in the attribute, common-attribute and tag-mapping
 * tables. calculateDiscountDetailed rebuilds the instance's item list on every call, then fills a
 * DiscountContext from RamStatic selling state (points, coupons, customer, fees, surcharge,
 * expected promotions) before calling DiscountEngine. Three fixed instances, reached through
 * instanceOf, each keep their own Basket and item list.
 */
package cn.valririo.www.checkout;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.vo.Basket;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.Customer;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.SalesType;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.database.ProductAttributeMappingDao;
import cn.valririo.www.database.ProductCommonAttributeDao;
import cn.valririo.www.database.ProductTagMappingDao;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttributeMapping;
import cn.valririo.www.vo.SdkProductTagMapping;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static cn.valririo.www.anim.NumberUtils.DEFAULT_VALUE;

public class CheckoutBasketManager {

    /**
     * Three separate managers built once at class load, so instanceOf(1), instanceOf(2) and every
     * other number each reach a distinct Basket and item list.
     */
    private static CheckoutBasketManager defaultManager = new CheckoutBasketManager();
    private static CheckoutBasketManager first = new CheckoutBasketManager();
    private static CheckoutBasketManager second = new CheckoutBasketManager();

    /**
     * Created once in the constructor and reused; each calculation hands it the current
     * basketItems list.
     */
    private Basket basket;
    /**
     * Cleared and refilled by each calculateDiscountDetailed call, so between calls it holds the
     * items of the last calculation on this instance.
     */
    public ArrayList<BasketItem> basketItems = new ArrayList<>();

    private CheckoutBasketManager() {
        this.basket = new Basket();
    }

    /**
     * Only 1 and 2 pick a dedicated instance; any other value, including 0 from getDefault, falls
     * back to the default one.
     */
    public static CheckoutBasketManager instanceOf(int no) {
        if (no == 1) {
            return first;
        } else if (no == 2) {
            return second;
        }

        return defaultManager;
    }

    public static CheckoutBasketManager getDefault() {
        return instanceOf(0);
    }

    // 只保留与该商品存在映射关系的标签
    private static List<SdkProductAttribute> getEnableTags(SdkProduct sdkProduct, List<SdkProductAttribute> tags) {
        AppLogger.info("CCCCCC getEnableTags start");

        List<SdkProductAttribute> sdkProductAttributes = new ArrayList<>();
        // A null or empty tag list returns a new empty list and runs no queries.
        if (tags == null || tags.size() == 0) {
            return sdkProductAttributes;
        }

        // Runs one mapping query per tag; a tag is kept only if one of its mappings names this
        // product's uid, and the break stops once the first match is found so each tag is added at
        // most once.
        for (SdkProductAttribute sdkProductAttribute : tags) {
            List<SdkProductAttributeMapping> mappings = ProductAttributeMappingDao.getInstance().query("productAttributeUid=?", new String[]{sdkProductAttribute.getUid() + ""});
            int count = mappings.size();
            for (int i = 0; i < count; i++) {
                SdkProductAttributeMapping m = mappings.get(i);
                if (m.getProductUid() == sdkProduct.getUid()) {
                    sdkProductAttributes.add(sdkProductAttribute);
                    break;
                }
            }

        }

        AppLogger.info("CCCCCC getEnableTags end = " + sdkProductAttributes);

        return sdkProductAttributes;
    }

    /**
     * Returns a new item that carries the product's quantity, its base price and its manual
     * discount, with the customer discount filled in only when a customer is given. It also sets
     * rewards, tags, tax, category and properties, and, as a side effect, replaces the product's
     * tag list with only the tags mapped to it.
     */
    public static BasketItem buildBasketItem(Product product, SdkCustomer loginCustomer) {
        SdkProduct sdkProduct = product.getSdkProduct();
        AppLogger.info("product.getManualDiscount() = " + product.getManualDiscount());
        // A null manual discount becomes DEFAULT_VALUE.
        BigDecimal productDst = product.getManualDiscount() == null ? DEFAULT_VALUE : product.getManualDiscount();
        AppLogger.info("DDDD productDst = " + productDst);
        // The base price is sellPrice2 in the wholesale industry and sellPrice otherwise; the
        // second price argument is always DEFAULT_VALUE here.
        BasketItem item = new BasketItem(sdkProduct.getUid(), product.getQty(),
                RamStatic.isWholesaleIndustry() ? sdkProduct.getSellPrice2() : sdkProduct.getSellPrice(),
                DEFAULT_VALUE, productDst);

        // 条码
        item.setBarcode(sdkProduct.getBarcode());
        item.setIsPoint(sdkProduct.getIsPoint());
        item.setName(sdkProduct.getName());

        // Without a logged-in customer the reward point fields and customer discount are left
        // unset on the item.
        if (loginCustomer != null) {
            // 赠送积分
            ArrayList<SyncProductCommonAttribute> cas = ProductCommonAttributeDao.getInstance().query("productUid=?", new String[]{sdkProduct.getUid() + ""});
            BigDecimal rewardPoint = null;
            BigDecimal rewardPointType = null;
            // Reward point and its type come from the first common-attribute row for the product,
            // and stay null when there are no rows.
            if (ListUtils.isNotEmpty(cas)) {
                rewardPoint = cas.get(0).getRewardPoint();
                rewardPointType = cas.get(0).getRewardPointType();
            }

            item.setRewardPoint(rewardPoint);
            item.setRewardPointType(rewardPointType);

            if (!RamStatic.isWholesaleIndustry()) {
                // A product flagged for customer discount uses the customer category's discount
                // when the category exists with a non-zero uid, and the customer's own discount
                // otherwise.
                if (sdkProduct.getIsCustomerDiscount() == 1) {
                    BigDecimal customerDiscount = DEFAULT_VALUE;
                    SdkCustomerCategory cc = loginCustomer.getSdkCustomerCategory();
                    if (cc != null && cc.getUid() != 0) {
                        customerDiscount = cc.getDiscount();
                    } else {
                        customerDiscount = loginCustomer.getDiscount();
                    }

                    item.setCustomerDiscount(customerDiscount);
                } else {
                    if (product.getUseCustomerPrice()) {
                        boolean set = false;
                        SyncProductCustomerPrice cp = RamStatic.getCustomerPrice(sdkProduct, loginCustomer);
                        if (cp != null) {
                            // A zero item sell price takes DEFAULT_VALUE rather than being
                            // converted from the customer price.
                            if (item.getSellPrice().compareTo(BigDecimal.ZERO) == 0) {
                                item.setCustomerDiscount(DEFAULT_VALUE);
                            } else {
                                item.setCustomerDiscountByPrice(cp.getPrice());
                            }

                            set = true;
                        }

                        if (!set) {
                            BigDecimal sellPrice = sdkProduct.getSellPrice();
                            BigDecimal customerPrice = sdkProduct.getCustomerPrice();
                            // Fallback when no customer price record exists: the discount is
                            // derived from the product's own customerPrice scaled by DEFAULT_VALUE
                            // against sellPrice. A zero sellPrice or a null customerPrice gives
                            // DEFAULT_VALUE, which keeps those values out of calculateRate.
                            if (sellPrice.compareTo(BigDecimal.ZERO) == 0 || customerPrice == null) {
                                item.setCustomerDiscount(DEFAULT_VALUE);
                            } else {
                                AppLogger.info("CCCCCCPrice = " + customerPrice);
                                BigDecimal customerDiscount = NumberUtils.calculateRate(customerPrice.multiply(DEFAULT_VALUE), sellPrice);
                                item.setCustomerDiscount(customerDiscount);
                            }

                        }

                    } else {
                        item.setCustomerDiscount(DEFAULT_VALUE);
                    }
                }
            } else {
                // Wholesale ignores the product's customer-discount flag: a customer price record
                // wins, otherwise the customer's own discount is used.
                boolean set = false;
                SyncProductCustomerPrice cp = RamStatic.getCustomerPrice(sdkProduct, loginCustomer);
                if (cp != null) {
                    if (item.getSellPrice().compareTo(BigDecimal.ZERO) == 0) {
                        item.setCustomerDiscount(DEFAULT_VALUE);
                    } else {
                        item.setCustomerDiscountByPrice(cp.getPrice());
                    }

                    set = true;
                }

                if (!set) {
                    AppLogger.info("loginCustomer.getDiscount()....." + loginCustomer.getDiscount());
                    item.setCustomerDiscount(loginCustomer.getDiscount());
                }
            }

        }

        List<SdkProductAttribute> tags = product.getTags();

        // Collects the tag uids mapped to the product in the database; the selected tags added
        // below are appended to the same list without any duplicate check.
        List<SdkProductTagMapping> pms = ProductTagMappingDao.getInstance().query("productUid=?", new String[]{sdkProduct.getUid() + ""});

        List<Long> productTagUid = null;
        if (ListUtils.isNotEmpty(pms)) {
            productTagUid = new ArrayList<>(pms.size());
            for (SdkProductTagMapping pm : pms) {
                productTagUid.add(pm.getProductTagUid());
            }
        } else {
            // An empty list, not null, so the selected tags can still be appended below.
            productTagUid = new ArrayList<>(0);
        }

        BigDecimal taxFeeRate = sdkProduct.getTaxFeeRate();
        item.setTaxFeeRate(taxFeeRate);

        // Each selected tag becomes an additional price item keyed by its uid, priced from the
        // parsed original attribute value.
        if (ListUtils.isNotEmpty(tags)) {
            for (SdkProductAttribute t : tags) {
                productTagUid.add(t.getUid());

                BigDecimal tmpPrice = NumberUtils.parseBigDecimal(t.getOriginalAttributeValue());
                boolean tmpEnjoyDiscount = false;
                // A gift with a manual discount of exactly zero always counts as enjoying the
                // discount. Otherwise the first attribute package whose uid matches the tag's
                // package decides, and no match leaves it false.
                if (sdkProduct.getIsGift() == 1 && product.getManualDiscount() != null && product.getManualDiscount().compareTo(BigDecimal.ZERO) == 0) {
                    tmpEnjoyDiscount = true;
                } else {
                    for (SyncProductAttributePackage pap : RamStatic.productAttributePackages) {
                        if (pap.getUid() == t.getPackageUid()) {
                            tmpEnjoyDiscount = pap.getEnjoyDiscount() == 1;
                            break;
                        }
                    }
                }

                item.addAdditionalPriceItems(t.getUid() + "", tmpPrice, tmpEnjoyDiscount);
            }

        }

        item.setDisableEntireDiscount(sdkProduct.isDisableDiscountProduct());

        // Filtering happens after the additional price items and the "tags" property take the
        // unfiltered list, so the item is priced with every selected tag while the product keeps
        // only the mapped ones.
        List<SdkProductAttribute> pTags = getEnableTags(product.getSdkProduct(), product.getTags());
        product.setTags(pTags);

        // Carries order data the engine does not price (remarks, hang and combo identifiers,
        // guiders) alongside the item; the combo keys may be reset later in
        // calculateDiscountDetailed.
        PropertyBag propertyBag = new PropertyBag();
        propertyBag.putProperty("remarks", product.getRemarks());
        propertyBag.putProperty("tags", tags);
        propertyBag.putProperty("hang_item_uid", product.getHangItemUid());
        propertyBag.putProperty("hang_ticket_uid", product.getHangReceiptUid());
        propertyBag.putProperty("guider", product.getSdkGuiders());
        propertyBag.putProperty("hang_item_flag", product.getFlag());
        propertyBag.putProperty("combo_group_uid", product.getGroupUid());
        propertyBag.putProperty("combo_group_batch_uid", product.getGroupBatchUId());
        propertyBag.putProperty("combo_group_package", product.getTicketItemPackage());
        item.setPropertyBag(propertyBag);

        item.setSellPriceContainsTaxFee(AppSettings.enableKitchenMerge);

        // Items without a category get uid 0.
        SdkCategory sdkCategory = sdkProduct.getSdkCategory();
        if (sdkCategory != null) {
            item.setCategoryUid(sdkCategory.getUid());
        } else {
            item.setCategoryUid(0L);
        }

        item.setGift(sdkProduct.getIsGift() == 1);

        item.setProductTagUids(productTagUid);
        item.setDisableMergeAndSplit(product.getDisableMergeAndSplit());

        item.setScaleWeighing(product.isScaleWeighing());
        return item;
    }

    /**
     * Returns the engine's result for the given products; each call replaces basketItems and
     * builds a fresh DiscountContext and DiscountEngine.
     */
    public DiscountResult calculateDiscountDetailed(List<Product> basketProducts, SdkCustomer loginMember,
                                                    boolean poundRound, List<CustomerPromotionCoupon> promotionCoupons,
                                                    BigDecimal entireDiscount, boolean considerServiceFee) {
        basketItems.clear();

        int pLen = basketProducts.size();
        for (int a = 0; a < pLen; a++) {
            Product item = basketProducts.get(a);
            // Null entries in the product list are skipped, so basketItems can be shorter than
            // basketProducts.
            if (item != null) {
                BasketItem bi = buildBasketItem(item, loginMember);
                basketItems.add(bi);
            }
        }

        basket.setBasketItems(basketItems);

        DiscountContext discountContext = new DiscountContext();
        discountContext.setUserId(RamStatic.userOption.getUserId());
        discountContext.setBasket(basket);

        // Points are applied only when system config exists with point mode 1. Exchange type 1
        // applies them when a positive point amount is chosen; any other type applies them only
        // when the exchange-product choice is 1.
        if (RamStatic.systemConfig != null && RamStatic.systemConfig.getPointMode() == 1) {
            if (RamStatic.systemConfig.getPointExchangeType() == 1) {
                if (RamStatic.loginData.sellingData.customerPointToUse.compareTo(BigDecimal.ZERO) > 0) {
                    discountContext.setApplyCustomerPoint(true);
                } else {
                    discountContext.setApplyCustomerPoint(false);
                }
            } else {
                if (RamStatic.loginData.sellingData.exchangeProductChoice == 1) {
                    discountContext.setApplyCustomerPoint(true);
                } else {
                    discountContext.setApplyCustomerPoint(false);
                }
            }
        } else {
            discountContext.setApplyCustomerPoint(false);
        }
        discountContext.setApplyPassProduct(RamStatic.loginData.sellingData.passProductChoice == 1);
        discountContext.setEntireDiscount(entireDiscount);
        AppLogger.debug("chl", "entireDiscount === " + entireDiscount);
        discountContext.setRoundingType(RamStatic.roundingType);
        if (promotionCoupons != null) {
            for (CustomerPromotionCoupon cc : promotionCoupons) {
                // A coupon expires at its own expired date when set, otherwise at its promotion's
                // end date, and has no expiry when both are null.
                Date expiredAt = null;
                if (cc.getExpiredDate() != null) {
                    expiredAt = DateUtils.normalizeDate(cc.getExpiredDate());
                } else if (cc.getPromotionCoupon().getEndDate() != null) {
                    expiredAt = DateUtils.normalizeDate(cc.getPromotionCoupon().getEndDate());
                }

                discountContext.getDiscountCredential().addCouponCode(cc.getPromotionCoupon().getUid(), cc.getCode(), expiredAt);
                AppLogger.debug("chl", "couponUid === " + cc.getPromotionCoupon().getUid());
            }
        }

        // No Customer is set on the context when there is no logged-in member.
        if (loginMember != null) {
            Customer customer = new Customer();
            customer.setCustomerNumber(loginMember.getNumber());
            customer.setUid(loginMember.getUid());
            AppLogger.info("RamStatic.sellingMrg.sellingData.customerPointToUse = " + RamStatic.loginData.sellingData.customerPointToUse);

            // A positive chosen point amount replaces the member's full point balance, so the
            // engine only sees the points the cashier chose to spend.
            if (RamStatic.loginData.sellingData.customerPointToUse.compareTo(BigDecimal.ZERO) > 0) {
                customer.setPoint(RamStatic.loginData.sellingData.customerPointToUse);
            } else {
                customer.setPoint(loginMember.getPoint());
            }
            SdkCustomerCategory cc = loginMember.getSdkCustomerCategory();
            // A missing category or one with uid 0 is treated as allowing points under category
            // uid 0.
            if (cc == null || cc.getUid() == 0) {
                customer.setCustomerCategoryIsPoint(1);
                customer.setCustomerCategoryUid(0);
            } else {
                Integer AccessPoint = cc.getIsPoint();
                // A null category point flag is treated as 0.
                if (AccessPoint == null) {
                    AccessPoint = 0;
                }
                customer.setCustomerCategoryIsPoint(AccessPoint);
                customer.setCustomerCategoryUid(cc.getUid());
            }

            customer.setBirthday(loginMember.getBirthday());
            discountContext.setCustomer(customer);
        }

        discountContext.setExpectedCustomerPassProductUids(RamStatic.loginData.sellingData.expectedPassProductUids);
        discountContext.setTaxFeeRate(RamStatic.userOption.getTaxFeeRate());
        // When service fee is not considered, a zero rate is passed rather than leaving the field
        // unset.
        if (considerServiceFee) {
            discountContext.setServiceFeeRate(RamStatic.userOption.getServiceFeeRate());
        } else {
            discountContext.setServiceFeeRate(BigDecimal.ZERO);
        }

        discountContext.setServiceFeeLevyTax(AppSettings.enableTableMerge);
        // A surcharge goes in as an additional rate price item only when it is non-zero.
        if (RamStatic.loginData.sellingData.surchargeAmount.compareTo(BigDecimal.ZERO) != 0) {
            discountContext.setAdditionalRatePriceItem("surcharge", RamStatic.loginData.sellingData.surchargeAmount);
        }

        // 期望生效的优惠规则
        List<ExpectPromotion> expectPromotions;
        // Stored expected promotions take precedence. In that case every item's combo batch uid is
        // reset to 0 and its combo package is cleared, so earlier combo grouping does not act
        // alongside them.
        if (ListUtils.isNotEmpty(RamStatic.loginData.sellingData.expectPromotions)) {
            expectPromotions = RamStatic.loginData.sellingData.expectPromotions;
            for (BasketItem basketItem : basketItems) {
                basketItem.getPropertyBag().putProperty("combo_group_batch_uid", 0);
                basketItem.getPropertyBag().putProperty("combo_group_package", null);
            }
        } else {
            // With nothing stored, expected promotions are derived from the freshly built items.
            expectPromotions = RamStatic.loginData.buildExpectPromotions(basketItems);
        }

        AppLogger.info("basketItems:" + JsonUtil.getInstance().toJson(basketItems));
        if (expectPromotions.size() > 0) {
            for (ExpectPromotion item : expectPromotions) {
                AppLogger.info("expectPromotion:" + JsonUtil.getInstance().toJson(item.getBasketItems()));
                discountContext.getExpectedPromotionRule().addExpectMatch(item.getPromotionRuleUid(), item.getBasketItems());
            }
        }

        // Sale mode 2 prices the basket as a refund; every other mode is a sale.
        discountContext.setSalesType(RamStatic.loginData.saleMode == 2 ? SalesType.REFUND : SalesType.SALE);
        discountContext.setServiceFeeBaseOnDiscountResult(AppSettings.serviceFeeBaseOnDiscountResult);
        discountContext.setExpectedEntireTotalAmountWithAdditionalPrice(RamStatic.loginData.sellingData.manualAmount);

        discountContext.setComboShallAutoMatch(RamStatic.isCustomizedMode());

        // A new engine per call, so no engine state carries over between calculations.
        DiscountEngine discountEngine = new DiscountEngine();
        return discountEngine.calculate(discountContext);
    }

    /**
     * Prices without coupons, with service fee included and the stored entire-order discount.
     */
    public DiscountResult calculateDiscount(List<Product> results, SdkCustomer customer,
                                            boolean poundRound) {
        return calculateDiscountDetailed(results, customer, poundRound, null,
                RamStatic.loginData.sellingData.entireDiscount, true);
    }

    /**
     * Like calculateDiscount but with the given coupons and service-fee choice, and rounding taken
     * from the weigh-round setting instead of a parameter.
     */
    public DiscountResult calculateDiscountWithCoupons(List<Product> results, SdkCustomer customer,
                                                       List<CustomerPromotionCoupon> promotionCoupons,
                                                       boolean considerServiceFee) {
        return calculateDiscountDetailed(results, customer, AppSettings.enableWeighRound,
                promotionCoupons, RamStatic.loginData.sellingData.entireDiscount, considerServiceFee);
    }
}
