/*
 * Holds one discounted line and prices it. discount is the percent still paid, so a unit's price
 * is sellPrice times discount over 100, plus add-on amounts that BasketItems computes at the same
 * rate. When the sell price includes tax, the tax is split off by dividing by 1 + taxFeeRate/100.
 * Composites record which steps produced the rate, and getSinglePromotionRulePrice credits part of
 * a unit price to one rule through BasketDiscountUtils. groupBy places lines on rule pages. The
 * price methods need discount to be set first.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.discount3.BasketDiscountUtils;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.promotion.PromotionContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * One discounted line: basket items of one product priced at a rate (percent still paid), with the
 * composites that make up that rate.
 */
public class BasketItemDiscount implements Cloneable {
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /**
     * Marked transient so serializers that skip such fields leave out the DiscountResult.
     */
    private transient DiscountResult discountResult;
    private long productUid;
    /**
     * Percent still paid, which every price method multiplies by. Example: 80 on sell price 10
     * gives 8 per unit.
     */
    private BigDecimal discount;
    /**
     * Read only by getTotalPromotionRuleAmount; the price totals use each item's own quantity
     * instead.
     */
    private BigDecimal quantity;
    private BigDecimal basketItemSellPrice;
    private List<BasketItem> basketItems = new ArrayList<BasketItem>();
    private Long promotionRuleUid;
    private Long appliedCustomerPassProductUid;
    private List<DiscountComposite> discountComposites = new ArrayList<DiscountComposite>();
    /**
     * Kept apart from discountComposites, so getDiscountTypes and getSinglePromotionRulePrice
     * never see these.
     */
    private List<DiscountComposite> forgeryDiscountComposites = new ArrayList<DiscountComposite>();
    /**
     * A default page until groupBy assigns one.
     */
    private GroupPage groupPage = new GroupPage();

    /**
     * discount and quantity start null, so set discount before asking for any price.
     */
    public BasketItemDiscount(DiscountResult discountResult, long productUid) {
        this.discountResult = discountResult;
        this.productUid = productUid;
    }

    public DiscountResult getDiscountResult() {
        return discountResult;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getBasketItemSellPrice() {
        return basketItemSellPrice;
    }

    public void setBasketItemSellPrice(BigDecimal basketItemSellPrice) {
        this.basketItemSellPrice = basketItemSellPrice;
    }

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(Long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public Long getAppliedCustomerPassProductUid() {
        return appliedCustomerPassProductUid;
    }

    public void setAppliedCustomerPassProductUid(Long appliedCustomerPassProductUid) {
        this.appliedCustomerPassProductUid = appliedCustomerPassProductUid;
    }

    public List<DiscountComposite> getDiscountComposites() {
        return discountComposites;
    }

    public void addDiscountComposite(DiscountComposite composite) {
        discountComposites.add(composite);
    }

    /**
     * rate is the percent this step leaves to pay, amount the money it takes off one unit.
     */
    public void addDiscountComposite(DiscountType type, BigDecimal rate, BigDecimal amount) {
        discountComposites.add(createComposite(type, rate, amount));
    }

    public void addDiscountComposite(DiscountType type, BigDecimal rate, BigDecimal amount, Long promotionRuleUid) {
        DiscountComposite composite = createComposite(type, rate, amount);
        composite.getPromotionRuleCredential().setPromotionRuleUid(promotionRuleUid);
        discountComposites.add(composite);
    }

    public void addDiscountComposite(DiscountType type, BigDecimal rate, BigDecimal amount, PromotionContext credential) {
        DiscountComposite composite = createComposite(type, rate, amount);
        // A null credential keeps the composite's default credential instead of clearing it.
        if (credential != null) {
            composite.setPromotionRuleCredential(credential);
        }
        discountComposites.add(composite);
    }

    /**
     * A forgery composite only marks the line (e.g. that it may still take the customer discount);
     * it is not among the discount types and does not change the price.
     */
    public void addForgeryDiscountComposite(DiscountType type, BigDecimal rate, BigDecimal amount) {
        forgeryDiscountComposites.add(createComposite(type, rate, amount));
    }

    public boolean containsForgeryDiscountTypes(DiscountType type) {
        for (DiscountComposite composite : forgeryDiscountComposites) {
            // Any one composite of the type is enough.
            if (composite.getDiscountType() == type) {
                return true;
            }
        }
        return false;
    }

    private DiscountComposite createComposite(DiscountType type, BigDecimal rate, BigDecimal amount) {
        DiscountComposite composite = new DiscountComposite();
        composite.setDiscountType(type);
        composite.setDiscount(rate);
        composite.setDiscountPrice(amount);
        return composite;
    }

    /**
     * The distinct types of the real composites, in the order they were added.
     */
    public List<DiscountType> getDiscountTypes() {
        List<DiscountType> types = new ArrayList<DiscountType>();
        for (DiscountComposite composite : discountComposites) {
            // contains keeps only the first occurrence, so types added as A, B, A come back as A,
            // B.
            if (!types.contains(composite.getDiscountType())) {
                types.add(composite.getDiscountType());
            }
        }
        return types;
    }

    public void groupBy(Long ruleUid) {
        // Ignores ruleUid and sets both page keys to null, unlike the three-argument form.
        this.groupPage = new GroupPage(null, null);
    }

    /**
     * Lines of one rule application share the quantities key; applications with the same content
     * share the discounts key and so land on the same rule page.
     */
    public void groupBy(Long ruleUid, String discountsKey, String quantitiesKey) {
        // Hex hash codes keep the keys short, but distinct keys with equal hashes share a page.
        // Example: rule 7 with discountsKey "a" gives "7-61", because "a".hashCode() is 97. A null
        // key string throws.
        this.groupPage = new GroupPage(ruleUid + "-" + Integer.toHexString(discountsKey.hashCode()),
                Integer.toHexString(quantitiesKey.hashCode()));
    }

    public GroupPage getGroupPage() {
        return groupPage;
    }

    /**
     * Unit price after this discount, as entered (sell price plus add-on prices).
     */
    public BigDecimal getSingleBasketItemPriceAfterDiscount(BasketItem item) {
        // Dividing by 100 always terminates, so no scale is needed. Tax is not split off here.
        // Example: sell price 10 at 80 gives 8 plus add-ons.
        return item.getSellPrice().multiply(discount).divide(HUNDRED)
                .add(BasketItems.additionalAmount(item, HUNDRED, discount, null));
    }

    public BigDecimal getSingleBasketItemAdditionalPriceBeforeDiscountWithTax(BasketItem item) {
        // HUNDRED as both rates prices the add-ons at full rate.
        return BasketItems.additionalTotal(item, HUNDRED, HUNDRED, null);
    }

    public BigDecimal getSingleBasketItemAdditionalPriceAfterDiscountWithTax(BasketItem item, String key) {
        // key narrows the result to one add-on.
        return BasketItems.additionalTotal(item, HUNDRED, discount, key);
    }

    public BigDecimal getSingleBasketItemAdditionalPriceAfterDiscountWithoutTax(BasketItem item, String key) {
        return BasketItems.additionalPriceExcludingTax(item, HUNDRED, discount, key);
    }

    public BigDecimal getTotalBasketItemsPriceAfterDiscount() {
        BigDecimal total = BigDecimal.ZERO;
        for (BasketItem item : basketItems) {
            // Net plus tax per unit. Example: an inclusive sell price of 110 at discount 100 and
            // rate 10 gives net 100 and tax 10, so 110. An exclusive price of 100 also ends at
            // 110.
            BigDecimal unit = unitPriceWithoutTax(item).add(unitTax(item));
            total = total.add(unit.multiply(item.getQuantity()));
        }
        return total;
    }

    public BigDecimal getTotalBasketItemsPriceAfterDiscountWithoutTax() {
        BigDecimal total = BigDecimal.ZERO;
        for (BasketItem item : basketItems) {
            // Net only, without the tax that the total above adds.
            total = total.add(unitPriceWithoutTax(item).multiply(item.getQuantity()));
        }
        return total;
    }

    private BigDecimal sellAmount(BasketItem item) {
        return item.getSellPrice().multiply(discount).divide(HUNDRED);
    }

    private BigDecimal unitPriceWithoutTax(BasketItem item) {
        BigDecimal amount = sellAmount(item);
        // Tax is backed out only when a rate exists and the price includes it; otherwise the
        // discounted price is already net.
        if (item.getTaxFeeRate() != null && item.getSellPriceContainsTaxFee()) {
            // Ten places with HALF_EVEN, because dividing by a factor such as 1.13 rarely
            // terminates.
            amount = amount.divide(item.getTaxFeeRate().divide(HUNDRED).add(BigDecimal.ONE), 10, RoundingMode.HALF_EVEN);
        }
        return amount.add(BasketItems.additionalPriceExcludingTax(item, HUNDRED, discount, null));
    }

    private BigDecimal unitTax(BasketItem item) {
        // With no rate, the add-on tax below is skipped as well, so the whole tax is zero.
        if (item.getTaxFeeRate() == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal amount = sellAmount(item);
        if (item.getSellPriceContainsTaxFee()) {
            amount = amount.divide(item.getTaxFeeRate().divide(HUNDRED).add(BigDecimal.ONE), 10, RoundingMode.HALF_EVEN);
        }
        // Tax is the rate as a percent of the net amount, plus the add-ons' tax.
        return amount.multiply(item.getTaxFeeRate()).divide(HUNDRED)
                .add(BasketItems.additionalTax(item, HUNDRED, discount, null));
    }

    /**
     * The share of one unit's price owed to the composites of the rule in the context; zero when
     * no composite matches.
     */
    public BigDecimal getSinglePromotionRulePrice(PromotionContext context) {
        List<DiscountComposite> matched = new ArrayList<DiscountComposite>();
        for (DiscountComposite composite : discountComposites) {
            if (BasketDiscountUtils.isMatchPromotionRule(context, composite)) {
                matched.add(composite);
            }
        }
        if (matched.isEmpty()) {
            return BigDecimal.ZERO;
        }
        return BasketDiscountUtils.calcCompositeShare(this, matched);
    }

    public BigDecimal getTotalPromotionRuleAmount(PromotionContext context) {
        // Scales by this line's quantity field, so that field must be set or this throws.
        return getSinglePromotionRulePrice(context).multiply(quantity);
    }

    /**
     * The copy gets its own composite lists; the basket item list is shared until the caller
     * replaces it (BasketDiscountUtils.copyDiscount does).
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies shallowly, so the copy shares groupPage and the composite objects;
        // only the two lists are new.
        BasketItemDiscount copy = (BasketItemDiscount) super.clone();
        copy.discountComposites = new ArrayList<DiscountComposite>(discountComposites);
        copy.forgeryDiscountComposites = new ArrayList<DiscountComposite>(forgeryDiscountComposites);
        return copy;
    }
}
