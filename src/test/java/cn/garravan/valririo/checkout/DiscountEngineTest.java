/*
 * Prices baskets with DiscountEngine against promotion rows written into the local database
 * through the sync's own persistence call, with roughly one promotion kind per test. Before each
 * test, bindEngine empties the tables and reloads RamStatic. The test then stores rows with store
 * and rule, builds a basket with item and basket, and optionally adds a member, coupon codes or
 * fees to the DiscountContext. Totals are checked with assertMoney. Several tests re-store a row
 * under the same uid and price again, relying on the new row replacing the old one.
 */
package cn.garravan.valririo.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.vo.Basket;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.Customer;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.RoundingType;
import cn.garravan.valririo.sync.SyncService;
import cn.garravan.valririo.sync.query.SelectResult;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.CheckoutBasketManager;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;

/**
 * The discount engine as the app runs it: rules stored in the local tables the way the sync
 * stores them, the promotion service the app sets at start-up, a basket priced by
 * DiscountEngine.calculate.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountEngineTest {

    /**
     * Every table a test may write. bindEngine empties them all, so rows stored by one test cannot
     * change another test's totals.
     */
    private static final String[] TABLES = {"promotionrule", "promotionproductdiscount", "promotiongift",
            "promotioncombogroup", "promotioncombo", "promotionoptionpackage", "promotionsecondproducthalfprice",
            "promotionsecondproducthalfpricegroup", "promotiongradientdiscount", "promotiongradientdiscountitem",
            "promotionproductredemption", "promotionproductredemptiongroup", "promotionproductredemptionnew",
            "promotioncashback", "promotionproductselectionruleitem", "promotionrulecustomercategory",
            "promotioncoupon", "passproduct", "passProductPromotion", "customerpassproduct",
            "customerpointrule", "customerpointexchangeamount", "customerpointexchangeproduct", "product"};

    @Before
    public void bindEngine() {
        // The tables are cleared before reloadAll runs, so the reload starts from empty promotion
        // data.
        for (String table : TABLES) {
            DbHelper.getDatabase().delete(table, null, null);
        }
        // what the app runs once an account is signed in (PosApplication.initLoginState)
        RamStatic.reloadAll(false);
    }

    /** Stores rows as the sync does: entity name, then one JSON object per row. */
    static void store(String entity, String... rows) {
        SelectResult result = new SelectResult();
        for (String row : rows) {
            // Gson's JsonParser parses leniently, which is why the rows can use unquoted keys and
            // single-quoted strings such as {uid:1,name:'p1'}.
            result.getRowResults().add(JsonParser.parseString(row).getAsJsonObject());
        }
        SyncService.persistSelectResult(entity, result);
    }

    /** A promotionrule row of this type, enabled and in its dates, plus extra "k:v" JSON members. */
    static void rule(long uid, String type, String extra) {
        // For rule(11, "promotionproductdiscount", "") this stores
        // {uid:11,userId:1,type:'promotionproductdiscount',enable:1,name:'r11',...}. A non-empty
        // extra such as "forCustomer:1" is appended after one more comma, and the wide date range
        // keeps the rule in force.
        store("SyncPromotionRule", "{uid:" + uid + ",userId:1,type:'" + type + "',enable:1,name:'r" + uid
                + "',startDatetime:'2020-01-01 00:00:00',endDatetime:'2099-12-31 23:59:59'"
                + (extra.isEmpty() ? "" : "," + extra) + "}");
    }

    static BasketItem item(long productUid, String qty, String price) {
        // The price serves both as the item price and as its retail price. Quantity and price come
        // in as strings, so values such as "12.5" stay exact in BigDecimal.
        BasketItem item = new BasketItem(productUid, new BigDecimal(qty), new BigDecimal(price),
                new BigDecimal(100), new BigDecimal(100));
        item.setRetailPrice(new BigDecimal(price));
        item.setName("p" + productUid);
        // Name and barcode are built from the uid; for example, uid 3 gives "p3" and "693".
        item.setBarcode("69" + productUid);
        return item;
    }

    static DiscountContext basket(BasketItem... items) {
        DiscountContext context = new DiscountContext();
        // User 1 matches the userId written into every stored rule row.
        context.setUserId(1);
        Basket basket = new Basket();
        // The items are copied into an ArrayList, so the basket list is resizable, unlike the
        // fixed-size Arrays.asList view.
        basket.setBasketItems(new ArrayList<>(Arrays.asList(items)));
        context.setBasket(basket);
        return context;
    }

    static Customer member(long uid, String points) {
        Customer customer = new Customer();
        customer.setUid(uid);
        customer.setPoint(new BigDecimal(points));
        // Category 5 is the one the rule-filter test admits with its second category row; its
        // first row names 6.
        customer.setCustomerCategoryUid(5);
        customer.setCustomerCategoryIsPoint(1);
        return customer;
    }

    static DiscountResult price(DiscountContext context) {
        return new DiscountEngine().calculate(context);
    }

    static void assertMoney(String expected, BigDecimal actual) {
        // Both sides are compared as plain strings without trailing zeros, so scale does not
        // matter. 16.00 and 16 both give "16", and 22500, which stripTrailingZeros turns into
        // 2.25E+4, still prints as "22500".
        assertEquals(new BigDecimal(expected).stripTrailingZeros().toPlainString(),
                actual.stripTrailingZeros().toPlainString());
    }

    static BigDecimal total(DiscountContext context) {
        return price(context).getTotalAmountAfterDiscountAppliedWithAdditionalPrice();
    }

    @Test
    public void productDiscount() {
        rule(11, "promotionproductdiscount", "");
        store("SyncPromotionProductDiscount", "{uid:111,userId:1,promotionRuleUid:11,productUid:1,discount:80}");
        // Product 1 at 80 % gives 2 × 10 × 0.8 = 16; product 2 stays at 5; the total is 21.
        DiscountResult result = price(basket(item(1, "2", "10"), item(2, "1", "5")));
        assertMoney("21", result.getTotalAmountAfterDiscountAppliedWithAdditionalPrice());
        assertEquals(Arrays.asList(11L), result.getPromotionRuleUids());
        // one discount group per rule, the untouched item in its own
        assertEquals(2, result.getDiscountGroups().size());
        assertEquals(Long.valueOf(11), result.getDiscountGroups().get(0).getPromotionRuleUid());
        // The first group belongs to rule 11 and holds only the discounted 16.
        assertMoney("16", result.getDiscountGroups().get(0).getTotalAmountAfterDiscountAppliedWithAdditionalPrice());
        assertEquals(1, result.getDiscountsOfType(DiscountType.PROMOTION_PRODUCT_DISCOUNT).size());
    }

    /** The sale screen's path: app products through CheckoutBasketManager into the engine. */
    @Test
    public void saleBasketThroughCheckoutBasketManager() {
        // Zero tax and service rates are stored and loaded first, so the total is just the
        // discounted 3 × 10 × 0.8 = 24.
        store("SyncUserOption", "{userId:1,taxFeeRate:0,serviceFeeRate:0}");
        AppSettings.loadSettings();
        rule(11, "promotionproductdiscount", "");
        store("SyncPromotionProductDiscount", "{uid:111,userId:1,promotionRuleUid:11,productUid:1,discount:80}");
        SdkProduct sdkProduct = new SdkProduct(1);
        sdkProduct.setSellPrice(new BigDecimal(10));
        sdkProduct.setBarcode("691");
        DiscountResult result = CheckoutBasketManager.getDefault()
                .calculateDiscount(Arrays.asList(new Product(sdkProduct, new BigDecimal(3))), null, false);
        assertMoney("24", result.getTotalAmountAfterDiscountAppliedWithAdditionalPrice());
    }

    /** Expected rules win in their order over other rules, also when three are expected. */
    @Test
    public void firstExpectedProductDiscountWins() {
        BasketItem a = item(1, "1", "10");
        DiscountContext context = basket(a);
        // Rules 10 to 13 give 90, 89, 88 and 87 % on product 1. The string concatenation gives
        // their detail rows the uids 101, 111, 121 and 131.
        for (long uid = 10; uid <= 13; uid++) {
            rule(uid, "promotionproductdiscount", "");
            store("SyncPromotionProductDiscount", "{uid:" + uid + "1,userId:1,promotionRuleUid:" + uid + ",productUid:1,discount:" + (100 - uid) + "}");
            if (uid > 10) {
                // Only rules 11, 12 and 13 are expected, in that order; rule 10 is stored but not
                // expected.
                context.getExpectedPromotionRule().addExpectMatch(uid, Arrays.asList(a));
            }
        }
        DiscountResult result = price(context);
        assertEquals(Arrays.asList(11L), result.getPromotionRuleUids());
        // Rule 11 wins although rule 13 is cheaper: 10 × 0.89 = 8.9, not 8.7.
        assertMoney("8.9", result.getTotalAmountAfterDiscountAppliedWithAdditionalPrice());
    }

    @Test
    public void giftBuyTwoGetOneFree() {
        rule(12, "promotiongift", "");
        // basketProductsAndCount '1:2' asks for two units of product 1, and giftProductsAndCount
        // '2:1' gives one unit of product 2.
        store("SyncPromotionGift", "{uid:121,userId:1,promotionRuleUid:12,basketProductsAndCount:'1:2',giftProductsAndCount:'2:1'}");
        // 2 x 10 bought, the 5 gift free
        assertMoney("20", total(basket(item(1, "2", "10"), item(2, "1", "5"))));
    }

    @Test
    public void quorumGiftLeavesUnitsBeyondItsQuorumToOtherRules() {
        rule(12, "promotiongift", "");
        // Traced: product 1 is free at 0, two units of product 2 cost 2 × 20 = 40, and three cost
        // 3 × 20 × 0.8 = 48; the total is 88.
        store("SyncPromotionGift", "{uid:121,userId:1,promotionRuleUid:12,basketProductsAndCount:'1:1|2:1',basketProductOptionQuantity:3,giftProductOptionQuantity:1}");
        rule(11, "promotionproductdiscount", "");
        store("SyncPromotionProductDiscount", "{uid:111,userId:1,promotionRuleUid:11,productUid:2,discount:80}");
        // any 3 give the cheapest free: p1 free, two p2 at 20, the other three p2 at 16
        assertMoney("88", total(basket(item(1, "1", "10"), item(2, "5", "20"))));
    }

    @Test
    public void comboPrice() {
        rule(13, "promotioncombo", "");
        store("SyncPromotionComboGroup", "{uid:131,userId:1,promotionRuleUid:13,comboName:'set',comboPrice:12,showInCategory:1}");
        // Products 1 and 2, one of each, make up the combo at 12 instead of 10 + 5 = 15.
        store("SyncPromotionCombo", "{uid:132,promotionComboGroupUid:131,productUid:1,productQuantity:1}",
                "{uid:133,promotionComboGroupUid:131,productUid:2,productQuantity:1}");
        BasketItem a = item(1, "1", "10");
        BasketItem b = item(2, "1", "5");
        DiscountContext context = basket(a, b, item(3, "1", "4"));
        // Items a and b are named as the combo's match, so item 3 stays at 4: 12 + 4 = 16.
        context.getExpectedPromotionRule().addExpectMatch(13L, Arrays.asList(a, b));
        assertMoney("16", total(context));
    }

    /** The sale screen's category list opens with the combos whose group shows in it, at their fixed price. */
    @Test
    public void comboListedOnTheSaleScreen() {
        rule(13, "promotioncombo", "forCustomer:0");
        store("SyncProduct", "{uid:1,userId:1,name:'p1',sellPrice:10,enable:1}", "{uid:2,userId:1,name:'p2',sellPrice:5,enable:1}");
        store("SyncPromotionComboGroup", "{uid:131,userId:1,promotionRuleUid:13,comboName:'set',comboPrice:12.5,showInCategory:1}");
        store("SyncPromotionCombo", "{uid:132,promotionComboGroupUid:131,productUid:1,productQuantity:1}",
                "{uid:133,promotionComboGroupUid:131,productUid:2,productQuantity:1}");
        // The first entry of the category list must carry uid -998.
        assertEquals(-998L, RamStatic.sellingManager.loadCategoryOptions(true, false).get(0).getSdkCategory().getUid());
        SdkPromotionComboGroup combo = RamStatic.sellingManager.comboGroups.get(0);
        assertEquals("set", combo.getComboName());
        // The group's fixed price of 12.5 is shown, not the 15 its products cost separately, while
        // rule 13 applies to everyone.
        assertMoney("12.5", combo.getComboPrice());
        assertEquals(13, combo.getSdkPromotionRule().getUid());
        // a rule not in force (customer-only): the range of the fixed item plus one of the options
        rule(13, "promotioncombo", "forCustomer:1");
        store("SyncProduct", "{uid:3,userId:1,name:'p3',sellPrice:8,enable:1}");
        store("SyncPromotionOptionPackage", "{uid:134,userId:1,optionQuantity:1}");
        // Re-storing combo row 133 with package 134 makes product 2 an option beside product 3.
        store("SyncPromotionCombo", "{uid:133,promotionComboGroupUid:131,productUid:2,productQuantity:1,promotionOptionPackageUid:134}",
                "{uid:135,promotionComboGroupUid:131,productUid:3,productQuantity:1,promotionOptionPackageUid:134}");
        combo = RamStatic.sellingManager.loadPromotionCombos().get(0);
        // Without the fixed price, the range is product 1 plus the cheaper or the dearer option:
        // 10 + 5 = 15 up to 10 + 8 = 18.
        assertMoney("15", combo.getComboPrice());
        assertMoney("18", combo.getComboPriceMax());
    }

    @Test
    public void secondItemHalfPrice() {
        rule(14, "promotionsecondproducthalfprice", "maxDiscountableQuantity:1");
        store("SyncPromotionSecondProductHalfPriceGroup", "{uid:141,userId:1,promotionRuleUid:14,secondProductDiscount:50}");
        // Traced: three units at 10 plus one unit at 10 × 0.5 gives 30 + 5 = 35.
        store("SyncPromotionSecondProductHalfPrice", "{uid:142,userId:1,promotionRuleUid:14,productUid:1,promotionSecondProductHalfPriceGroupUid:141}");
        // 4 units, at most one at half price
        assertMoney("35", total(basket(item(1, "4", "10"))));
    }

    @Test
    public void twoHalfPriceRulesOnOneProductEachKeepTheirRateAndLimit() {
        rule(14, "promotionsecondproducthalfprice", "maxDiscountableQuantity:1");
        rule(15, "promotionsecondproducthalfprice", "maxDiscountableQuantity:1");
        store("SyncPromotionSecondProductHalfPriceGroup", "{uid:141,userId:1,promotionRuleUid:14,secondProductDiscount:50}",
                "{uid:151,userId:1,promotionRuleUid:15,secondProductDiscount:80}");
        // Each rule has its own group with its own rate, 50 and 80 %, on the same product 1; 6 ×
        // 10 + 5 + 8 = 73.
        store("SyncPromotionSecondProductHalfPrice", "{uid:142,userId:1,promotionRuleUid:14,productUid:1,promotionSecondProductHalfPriceGroupUid:141}",
                "{uid:152,userId:1,promotionRuleUid:15,productUid:1,promotionSecondProductHalfPriceGroupUid:151}");
        // one unit at 5, one at 8, six at 10
        assertMoney("73", total(basket(item(1, "8", "10"))));
    }

    @Test
    public void memberAndManualAndWholeOrderDiscount() {
        BasketItem member = item(1, "1", "10");
        // The member item at 90 % gives 9, and the manual item at 50 % gives 5, for a total of 14.
        member.setCustomerDiscount(new BigDecimal(90));
        BasketItem manual = item(2, "1", "10");
        manual.setManualDiscount(new BigDecimal(50));
        DiscountContext context = basket(member, manual);
        context.setCustomer(member(7, "0"));
        assertMoney("14", total(context));
        context = basket(item(1, "2", "10"));
        // An 80 % whole-order discount on 2 × 10 = 20 gives 16.
        context.setEntireDiscount(new BigDecimal(80));
        assertMoney("16", total(context));
    }

    @Test
    public void gradientTiers() {
        rule(15, "PromotionGradientDiscount", "");
        // With discountType 0, requireQuantity is a unit count: 2 units reach the 90 % tier and 3
        // units reach the 80 % tier.
        store("SyncPromotionGradientDiscount", "{uid:151,userId:1,promotionRuleUid:15,discountType:0,preferentialType:0}");
        store("SyncPromotionGradientDiscountItem", "{uid:152,userId:1,promotionGradientDiscountUid:151,requireQuantity:2,discount:90}",
                "{uid:153,userId:1,promotionGradientDiscountUid:151,requireQuantity:3,discount:80}");
        assertMoney("18", total(basket(item(1, "2", "10"))));
        // Traced: 2 × 10 × 0.9 = 18 and 3 × 10 × 0.8 = 24.
        assertMoney("24", total(basket(item(1, "3", "10"))));
        // tiers by amount: the highest reached wins, also above 21474.83
        store("SyncPromotionGradientDiscount", "{uid:151,userId:1,promotionRuleUid:15,discountType:1,preferentialType:0}");
        store("SyncPromotionGradientDiscountItem", "{uid:152,userId:1,promotionGradientDiscountUid:151,requireQuantity:1000,discount:95}",
                "{uid:153,userId:1,promotionGradientDiscountUid:151,requireQuantity:25000,discount:90}");
        // With discountType 1, the same requireQuantity field acts as an amount: 25000 reaches
        // both tiers and the 90 % tier applies, 25000 × 0.9 = 22500.
        assertMoney("22500", total(basket(item(1, "1", "25000"))));
    }

    @Test
    public void redemptionByRule() {
        rule(16, "promotionproductredemption", "");
        // Spend threshold 20, and a redemption price of 1 for one unit of product 3.
        store("SyncPromotionProductRedemption", "{uid:161,userId:1,promotionRuleUid:16,requireTotalAmount:20,redemptionPrice:1,redemptionProductsAndCount:'3:1'}");
        // spend 20 on other goods, then product 3 (8) for 1
        assertMoney("21", total(basket(item(1, "2", "10"), item(3, "1", "8"))));
        // Only 10 of other goods is bought, so product 3 keeps its full price: 10 + 8 = 18.
        assertMoney("18", total(basket(item(1, "1", "10"), item(3, "1", "8"))));
    }

    @Test
    public void redemptionByGroup() {
        rule(17, "promotionproductredemption", "");
        store("SyncPromotionProductRedemptionGroup", "{uid:171,userId:1,promotionRuleUid:17,requireTotalAmount:20,redemptionPrice:3}");
        store("SyncPromotionOptionPackage", "{uid:172,userId:1,optionQuantity:1}");
        // Product 3 is the only choice in option package 172, whose optionQuantity is 1, and it is
        // redeemed at 3 once 20 is spent: 20 + 3 = 23.
        store("SyncPromotionProductRedemptionNew", "{uid:173,userId:1,promotionRuleUid:17,promotionProductRedemptionGroupUid:171,productUid:3,promotionOptionPackageUid:172}");
        assertMoney("23", total(basket(item(1, "2", "10"), item(3, "1", "9"))));
    }

    @Test
    public void cashBack() {
        rule(18, "promotioncashback", "");
        store("SyncPromotionCashBack", "{uid:181,userId:1,promotionRuleUid:18,requireAmount:50,backAmount:10,stackableQuantity:2}");
        // Traced: 5 × 10 = 50 reaches the threshold once, giving 50 − 10 = 40. At 150, three backs
        // would fit, but stackableQuantity caps them at two: 150 − 20 = 130.
        assertMoney("40", total(basket(item(1, "5", "10"))));
        // stacked twice at 100 and more, no further
        assertMoney("130", total(basket(item(1, "15", "10"))));
    }

    @Test
    public void passCardCoversUnits() {
        // A ten-use card for 80 makes each covered unit worth 80 / 10 = 8; the customer's card has
        // two uses left.
        store("SyncPassProduct", "{uid:191,userId:1,productUid:1,productName:'ten washes',passQuantity:10,price:80,enable:1}");
        store("SyncCustomerPassProduct", "{uid:193,userId:1,customerUid:7,passProductUid:191,availableTimes:2}");
        DiscountContext context = basket(item(1, "3", "10"));
        context.setCustomer(member(7, "0"));
        context.setApplyPassProduct(true);
        DiscountResult result = price(context);
        // two units at 80 / 10 = 8 each from the card, the third at 10
        assertMoney("26", result.getTotalAmountAfterDiscountAppliedWithAdditionalPrice());
        // The pass amount covers only the two carded units, 2 × 8 = 16, and is part of the 26
        // total.
        assertMoney("16", result.getPassProductAmount());
    }

    @Test
    public void pointsAsMoney() {
        store("SyncCustomerPointRule", "{uid:201,enable:1,pointMode:1,pointExchangeType:1,pointExchangeAmount:100,amountToExchange:1}");
        // 100 points buy 1 of money, so all 500 points take 5 off the basket of 20, leaving 15.
        store("SyncCustomerPointExchangeAmount", "{uid:202,userId:1,point:100,amount:1,enable:1}");
        DiscountContext context = basket(item(1, "2", "10"));
        context.setCustomer(member(7, "500"));
        context.setApplyCustomerPoint(true);
        DiscountResult result = price(context);
        assertMoney("15", result.getTotalAmountAfterDiscountAppliedWithAdditionalPrice());
        assertMoney("500", result.getAppliedCustomerPoint());
    }

    @Test
    public void pointsForProducts() {
        store("SyncCustomerPointRule", "{uid:211,enable:1,pointMode:1,pointExchangeType:2}");
        // Each unit of product 1 costs 100 points.
        store("SyncCustomerPointExchangeProduct", "{uid:212,productUid:1,pointExchangeOneProduct:100}");
        DiscountContext context = basket(item(1, "3", "10"), item(2, "1", "5"));
        context.setCustomer(member(7, "250"));
        context.setApplyCustomerPoint(true);
        DiscountResult result = price(context);
        // 250 points buy two units of product 1
        assertMoney("15", result.getTotalAmountAfterDiscountAppliedWithAdditionalPrice());
        // Only whole units are bought, so 200 points are used and 50 remain: 35 − 2 × 10 = 15.
        assertMoney("200", result.getAppliedCustomerPoint());
    }

    @Test
    public void expectedTotal() {
        DiscountContext context = basket(item(1, "1", "30"), item(2, "1", "10"));
        // The basket costs 30 + 10 = 40; the engine must bring the total down to the requested 30.
        context.setExpectedEntireTotalAmountWithAdditionalPrice(new BigDecimal(30));
        assertMoney("30", total(context));
    }

    @Test
    public void taxServiceFeeSurchargeAndRounding() {
        DiscountContext context = basket(item(1, "1", "10.07"));
        context.setTaxFeeRate(new BigDecimal(10));
        context.setServiceFeeRate(new BigDecimal(5));
        context.setAdditionalRatePriceItem("surcharge", new BigDecimal(2));
        context.setRoundingType(RoundingType.ROUNDING_YUAN);
        DiscountResult result = price(context);
        assertMoney("10.07", result.getItemSubtotal());
        // Tax is 10 % of 10.07 = 1.007, and the service fee is 5 % of 10.07 = 0.5035.
        assertMoney("1.007", result.getTaxFee());
        assertMoney("0.5035", result.getServiceFee());
        // 2 % of subtotal, tax and service fee
        assertMoney("0.23161", result.getAdditionalRateTotal());
        // Gross = 10.07 + 1.007 + 0.5035 + 0.23161 = 11.81211, where 0.23161 is 2 % of 11.5805.
        assertMoney("11.81211", result.getGrossTotal());
        assertMoney("-0.1879", result.getRounding());
        // ROUNDING_YUAN brings the gross to the whole unit, 12. The 0.18789 gap is reported by
        // getRounding as -0.1879.
        assertMoney("12", result.getTotalAmountAfterDiscountAppliedWithAdditionalPrice());
    }

    @Test
    public void rewardPointsAndCoupon() {
        // One reward point per 10 spent: 2 × 12.5 = 25 earns 2.
        store("SyncCustomerPointRule", "{uid:221,enable:0,pointRewardEnable:1,pointRewardType:1,amountExchangePoint:10}");
        // Coupon 222 needs a spend of 20 and has 8-character codes; coupon 223 needs 10 and has
        // 6-character codes.
        store("SyncPromotionCoupon", "{uid:222,name:'5 off',enable:1,printable:1,printingRequireAmount:1,requiredAmount:20,codeLength:8}",
                "{uid:223,name:'2 off',enable:1,printable:1,printingRequireAmount:1,requiredAmount:10,codeLength:6}");
        DiscountContext context = basket(item(1, "2", "12.5"));
        context.setCustomer(member(7, "0"));
        DiscountResult result = price(context);
        assertMoney("2", result.getCustomerRewardPoint());
        assertEquals(222, result.getCoupon().getPromotionCoupon().getUid());
        assertEquals(8, result.getCoupon().getCode().length());
        context = basket(item(1, "1", "15"));
        // A spend of 15 reaches only coupon 223's threshold of 10; at 25, coupon 222 was chosen,
        // and 5 reaches neither.
        assertEquals(223, price(context).getCoupon().getPromotionCoupon().getUid());
        assertNull(price(basket(item(1, "1", "5"))).getCoupon());
    }

    /** The rule filter: dates, cron schedule, excluded dates, customer-only and customer category. */
    @Test
    public void ruleFilterLeavesOutRulesNotInForce() {
        store("SyncPromotionProductDiscount", "{uid:111,userId:1,promotionRuleUid:11,productUid:1,discount:80}");
        DiscountContext context = basket(item(1, "1", "10"));
        // This row's date range has already ended, so the rule is not in force and the item stays
        // at 10.
        store("SyncPromotionRule", "{uid:11,userId:1,type:'promotionproductdiscount',enable:1,startDatetime:'2020-01-01 00:00:00',endDatetime:'2021-01-01 00:00:00'}");
        assertMoney("10", total(context));
        rule(11, "promotionproductdiscount", "cronExpression:'* * * * * 2'");
        // The deprecated Date constructor counts years from 1900 and months from zero.
        context.setDiscountDate(new Date(126, 11, 15, 12, 0)); // a Tuesday
        assertMoney("10", total(context));
        context.setDiscountDate(new Date(126, 11, 14, 12, 0)); // a Monday (day of week 2)
        assertMoney("8", total(context));
        // Re-storing rule 11 drops the cron expression. The excluded day is the Monday the context
        // still carries, so the price is 10 again.
        rule(11, "promotionproductdiscount", "excludeDatetime:'2026-12-14'");
        assertMoney("10", total(context));
        rule(11, "promotionproductdiscount", "forCustomer:1");
        assertMoney("10", total(context));
        context.setCustomer(member(7, "0"));
        assertMoney("8", total(context));
        // Once a category row exists, only the listed categories qualify. The member's category 5
        // fails against 6 and passes after row 232 adds 5.
        store("SyncPromotionRuleCustomerCategory", "{uid:231,ruleUserId:1,ruleUid:11,customerUserId:1,customerCategoryUid:6}");
        assertMoney("10", total(context));
        store("SyncPromotionRuleCustomerCategory", "{uid:232,ruleUserId:1,ruleUid:11,customerUserId:1,customerCategoryUid:5}");
        assertMoney("8", total(context));
    }

    @Test
    public void couponBoundRuleNeedsItsCoupon() {
        store("SyncPromotionCoupon", "{uid:241,name:'c',enable:1}");
        // Rule 11 applies only when a code of coupon 241 is given, and it discounts at most one
        // unit for each such code.
        rule(11, "promotionproductdiscount", "promotionCouponUid:241,maxDiscountableQuantity:1");
        store("SyncPromotionProductDiscount", "{uid:111,userId:1,promotionRuleUid:11,productUid:1,discount:80}");
        DiscountContext context = basket(item(1, "1", "10"));
        assertMoney("10", total(context));
        // With code C241 for coupon 241, the price is 10 × 0.8 = 8.
        context.getDiscountCredential().addCouponCode(241, "C241", null);
        DiscountResult result = price(context);
        assertMoney("8", result.getTotalAmountAfterDiscountAppliedWithAdditionalPrice());
        assertEquals(Arrays.asList("C241"), result.getCouponCodes());
        // two coupons of the kind, each good for one unit: both units discounted, both coupons used
        DiscountContext two = basket(item(1, "2", "10"));
        two.getDiscountCredential().addCouponCode(241, "C241", null);
        two.getDiscountCredential().addCouponCode(241, "C242", null);
        DiscountResult both = price(two);
        assertMoney("16", both.getTotalAmountAfterDiscountAppliedWithAdditionalPrice());
        assertEquals(Arrays.asList("C241", "C242"), both.getCouponCodes());
    }
}
