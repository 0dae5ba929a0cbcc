/*
 * Static helpers that reshape and measure lists of BasketItemDiscount during checkout discount
 * calculation: filtering by promotion rule, splitting a discount by quantity or into single units,
 * merging equivalent discounts, putting discounts back into basket order, summing prices, deriving
 * discount ratios and building text keys. Split and merge decide per item through
 * BasketItems.isWholeAndMergeable against the discount result's basket whether an item can be
 * divided or combined unit by unit. splitByQuantity and addOrMergeDiscount change the discounts
 * and BasketItem objects passed to them, while copyDiscount gives the split helpers separate
 * copies to work on. sortDiscounts places each discount by using up quantity on a copy of the root
 * result's basket items.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.promotion.PromotionContext;
import cn.garravan.valririo.checkout.vo.AdditionalPriceItem;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.RoundingType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础工具类
 */
public class BasketDiscountUtils {

    /**
     * 按促销规则过滤
     *
     * @param discounts
     * @param promotionRuleUid
     * @return
     */
    public static List<BasketItemDiscount> filterByPromotionRuleUid(Collection<BasketItemDiscount> discounts, long promotionRuleUid) {
        List<BasketItemDiscount> temp = new ArrayList<>();
        for (BasketItemDiscount d : discounts) {
            // The null check comes first because comparing the boxed rule uid with the primitive
            // parameter unboxes it.
            if (d.getPromotionRuleUid() != null && d.getPromotionRuleUid() == promotionRuleUid) {
                temp.add(d);
            }
        }
        return temp;
    }

    /**
     * 计算取整差额
     *
     * @param scalableAmount
     * @param roundingType
     * @return
     */
    public static BigDecimal calcRoundingRemainder(BigDecimal scalableAmount, RoundingType roundingType) {
        BigDecimal decimal = BigDecimal.ZERO;
        // Only a positive amount is rounded; zero or negative input gives a zero remainder.
        // Example: 12.345 with ROUNDING_JIAO rounds to 12.3, leaving 0.045; with WIPE_ZERO_FEN,
        // 12.37 floors to 12.3, leaving 0.07. A type not listed, including null, leaves the amount
        // unchanged and the remainder zero.
        if (scalableAmount.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal scaledAmount = scalableAmount;
            scaledAmount = (roundingType == RoundingType.ROUNDING_FEN) ? scaledAmount.setScale(2, RoundingMode.HALF_UP)
                    : (roundingType == RoundingType.ROUNDING_JIAO) ? scaledAmount.setScale(1, RoundingMode.HALF_UP)
                    : (roundingType == RoundingType.WIPE_ZERO_FEN) ? scaledAmount.setScale(1, RoundingMode.FLOOR)
                    : (roundingType == RoundingType.WIPE_ZERO_JIAO) ? scaledAmount.setScale(0, RoundingMode.FLOOR)
                    : (roundingType == RoundingType.ROUNDING_YUAN) ? scaledAmount.setScale(0, RoundingMode.HALF_UP)
                    : scaledAmount;
            decimal = scalableAmount.subtract(scaledAmount);
        }
        // The remainder is returned at scale 4, so 0.045 becomes 0.0450.
        decimal = decimal.setScale(4, RoundingMode.HALF_EVEN);
        return decimal;
    }


    /**
     * 统计所有的优惠价格之和
     *
     * @param discounts
     * @return
     */
    public static BigDecimal sumTotalPriceAfterDiscount(List<BasketItemDiscount> discounts) {
        BigDecimal totalPrice = BigDecimal.ZERO;
        for (BasketItemDiscount d : discounts) {
            totalPrice = totalPrice.add(d.getTotalBasketItemsPriceAfterDiscount());
        }
        // The raw sum can carry values such as 4.9999, which normalizeAmount turns into 5.000.
        return normalizeAmount(totalPrice);
    }

    /**
     * 标准化金额
     * 4.9999 - > 5.000
     *
     * @param totalPrice
     * @return
     */
    private static BigDecimal normalizeAmount(BigDecimal totalPrice) {
        // Reads the third decimal digit through a float times 1000 truncated to int. Example:
        // 4.9999 becomes 4.99990, 4999.9 truncates to 4999, the digit is 9, and rescaling to 3
        // places gives 5.000. Amounts whose digit is not 9 keep scale 5. For a negative amount the
        // remainder is negative, so the test never matches.
        BigDecimal scaledAmount = totalPrice.setScale(5, RoundingMode.HALF_EVEN);
        int lastNumber = (int) (scaledAmount.floatValue() * 1000) % 10;
        if (lastNumber == 9) {
            scaledAmount = scaledAmount.setScale(3, RoundingMode.HALF_EVEN);
        }
        return scaledAmount;
    }

    /**
     * 统计不含税的总金额
     *
     * @param discounts
     * @return
     */
    public static BigDecimal sumPriceAfterDiscountWithoutTax(List<BasketItemDiscount> discounts) {
        BigDecimal totalPrice = BigDecimal.ZERO;
        for (BasketItemDiscount d : discounts) {
            totalPrice = totalPrice.add(d.getTotalBasketItemsPriceAfterDiscountWithoutTax());
        }
        return normalizeAmount(totalPrice);
    }


    /**
     * 拆单
     *
     * @param d
     * @param quantity
     * @return
     */
    public static BasketItemDiscount splitByQuantity(BasketItemDiscount d, BigDecimal quantity) {
        // The copy starts with zero quantity and no items and is filled with what is taken out of
        // d, so d and the new discount together still hold the original quantity.
        BasketItemDiscount newDiscount = copyDiscount(d);
        newDiscount.setQuantity(BigDecimal.ZERO);
        newDiscount.setBasketItems(new ArrayList<BasketItem>());
        // Walks backwards so remove(k) on an emptied item leaves the indices still to be visited
        // unchanged.
        for (int k = d.getBasketItems().size() - 1; k >= 0; k--) {
            BasketItem basketItem = d.getBasketItems().get(k);
            BigDecimal itemQuantity = basketItem.getQuantity();
            // A whole, mergeable item gives up exactly the requested quantity, and only if it has
            // at least that much. Example: item A with 3 and quantity 2 moves 2 into the copy and
            // leaves A with 1. An item with less than the requested quantity is left alone. The
            // loop does not stop after one move, so every qualifying item gives up the quantity.
            if (BasketItems.isWholeAndMergeable(basketItem, d.getDiscountResult().getBasket())) {
                if (itemQuantity.compareTo(quantity) >= 0) {
                    newDiscount.setQuantity(newDiscount.getQuantity().add(quantity));
                    BasketItem newItem = BasketItems.copyOf(basketItem);
                    newItem.setQuantity(quantity);
                    newDiscount.getBasketItems().add(newItem);
                    d.setQuantity(d.getQuantity().subtract(quantity));
                    basketItem.setQuantity(basketItem.getQuantity().subtract(quantity));
                }
            } else {
                // An item that cannot be divided moves entirely, whatever quantity was asked for.
                newDiscount.setQuantity(newDiscount.getQuantity().add(itemQuantity));
                BasketItem newItem = BasketItems.copyOf(basketItem);
                newItem.setQuantity(itemQuantity);
                newDiscount.getBasketItems().add(newItem);
                d.setQuantity(d.getQuantity().subtract(itemQuantity));
                basketItem.setQuantity(basketItem.getQuantity().subtract(itemQuantity));
            }
            if (basketItem.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                d.getBasketItems().remove(k);
            }
        }
        return newDiscount;
    }

    /**
     * 拆分成单个数量的优惠
     *
     * @param discounts
     * @return
     */
    public static List<BasketItemDiscount> splitIntoUnitDiscounts(List<BasketItemDiscount> discounts) {
        List<BasketItemDiscount> temp = new ArrayList<>();
        for (BasketItemDiscount d : discounts) {
            // Each item of each discount is handled on its own, so a discount with two items
            // produces entries for each. The input discounts and their items are only read.
            for (BasketItem bi : d.getBasketItems()) {
                BasketItemDiscount newD = copyDiscount(d);
                BigDecimal sumQuantity = bi.getQuantity();
                if (BasketItems.isWholeAndMergeable(bi, d.getDiscountResult().getBasket())) {
                    // Emits one discount of quantity 1 per whole unit; the loop stops once less
                    // than one remains, so a remainder below 1 is not emitted (2.5 yields two
                    // entries).
                    while (sumQuantity.compareTo(BigDecimal.ONE) >= 0) {
                        newD.setQuantity(BigDecimal.ONE);
                        sumQuantity = sumQuantity.subtract(BigDecimal.ONE);
                        newD.setBasketItems(new ArrayList<BasketItem>());
                        BasketItem item = BasketItems.copyOf(bi);
                        item.setQuantity(BigDecimal.ONE);
                        newD.getBasketItems().add(item);
                        // newD is reused across the loop, so each emitted entry is a fresh copy
                        // that does not share newD's item list.
                        temp.add(copyDiscount(newD));
                    }
                } else {
                    // An item that cannot be split becomes one discount holding its full quantity.
                    newD.setQuantity(sumQuantity);
                    newD.setBasketItems(new ArrayList<BasketItem>());
                    BasketItem item = BasketItems.copyOf(bi);
                    item.setQuantity(sumQuantity);
                    newD.getBasketItems().add(item);
                    temp.add(copyDiscount(newD));
                }
            }
        }
        // The per-item order above is replaced by the order of the products in the basket.
        sortDiscounts(temp);
        return temp;
    }

    /**
     * 合并优惠信息
     *
     * @param discounts
     */
    public static List<BasketItemDiscount> mergeDiscounts(List<BasketItemDiscount> discounts) {
        // Starts from an empty list and ignores group pages, so discounts differing only in group
        // page can merge. Input discounts may end up in the result themselves or have their items
        // folded into an earlier one.
        ArrayList<BasketItemDiscount> temp = new ArrayList<>();
        for (BasketItemDiscount d : discounts) {
            BasketDiscountUtils.addOrMergeDiscount(temp, d, true);
        }
        return temp;
    }

    /**
     * 将优惠信息合并到列表中已有的优惠，无法合并时添加到列表
     *
     * @param basketItemDiscounts
     * @param d
     * @param ignoreGroupPage
     */
    public static void addOrMergeDiscount(List<BasketItemDiscount> basketItemDiscounts, BasketItemDiscount d, boolean ignoreGroupPage) {
        //已经添加过的不再添加
        if (basketItemDiscounts.contains(d)) {
            // contains relies on BasketItemDiscount equality, so a discount already present is
            // neither merged nor added twice.
            return;
        }
        boolean added = true;
        // First compacts d itself: from the tail, each mergeable item is taken out and its
        // quantity added to an equal item earlier in the list. Removing it first keeps
        // findSameItem from matching the item with itself. Example: [X×1, X×1] becomes [X×2]. The
        // scan stops at the first item from the end that is not whole and mergeable.
        for (int i = d.getBasketItems().size() - 1; i >= 0; i--) {
            BasketItem item = d.getBasketItems().get(i);
            if (BasketItems.isWholeAndMergeable(item, d.getDiscountResult().getBasket())) {
                d.getBasketItems().remove(i);
                BasketItem sameItem = BasketItems.findSameItem(d.getBasketItems(), item);
                if (sameItem != null) {
                    sameItem.setQuantity(sameItem.getQuantity().add(item.getQuantity()));
                } else {
                    // With no equal item, the item goes back at the same index, so list order is
                    // kept.
                    d.getBasketItems().add(i, item);
                }
            } else {
                break;
            }
        }
        for (BasketItemDiscount dd : basketItemDiscounts) {
            // An existing discount qualifies only if all of these hold: same product, the same
            // ratio by compareTo (80 and 80.00 match), as many discount types, a first item not
            // flagged 1 in DisableMergeAndSplit, equal additional prices on the last items, the
            // same group page unless ignored, and the same promotion rule and pass product uids
            // with null counted as 0.
            if (dd.getProductUid() == d.getProductUid()
                    && dd.getDiscount().compareTo(d.getDiscount()) == 0
                    && dd.getDiscountTypes().size() == d.getDiscountTypes().size()
                    && (dd.getBasketItems().size() <= 0 || dd.getBasketItems().get(0).getDisableMergeAndSplit() != 1)
                    && (dd.getBasketItems().size() <= 0 || d.getBasketItems().size() <= 0 || BasketItems.sameAdditionalPrices(dd.getBasketItems().get(dd.getBasketItems().size() - 1).getAdditionalPriceItems(), d.getBasketItems().get(d.getBasketItems().size() - 1).getAdditionalPriceItems()))
                    && (ignoreGroupPage || dd.getGroupPage().isSame(d.getGroupPage()))
                    && (dd.getPromotionRuleUid() != null ? dd.getPromotionRuleUid() : 0) == (d.getPromotionRuleUid() != null ? d.getPromotionRuleUid() : 0)
                    && (dd.getAppliedCustomerPassProductUid() != null ? dd.getAppliedCustomerPassProductUid() : 0) == (d.getAppliedCustomerPassProductUid() != null ? d.getAppliedCustomerPassProductUid() : 0)) {
                // Every type of dd must also be in d; with the equal counts checked above, this
                // makes the two type lists hold the same types.
                boolean typeSame = true;
                for (DiscountType t : dd.getDiscountTypes()) {
                    if (!d.getDiscountTypes().contains(t)) {
                        typeSame = false;
                        break;
                    }
                }
                if (typeSame) {
                    // Moves d's items into dd up to the first item that cannot be merged and
                    // raises dd's quantity to match. A single moved item is enough to keep d out
                    // of the list.
                    for (BasketItem item : d.getBasketItems()) {
                        if (!BasketItems.isWholeAndMergeable(item, d.getDiscountResult().getBasket())) {
                            break;
                        }
                        BasketItem sameItem = BasketItems.findSameItem(dd.getBasketItems(), item);
                        if (sameItem != null) {
                            sameItem.setQuantity(sameItem.getQuantity().add(item.getQuantity()));
                        } else {
                            dd.getBasketItems().add(item);
                        }
                        dd.setQuantity(dd.getQuantity().add(item.getQuantity()));
                        added = false;
                    }
                    // Stops at the first fully matching discount, so items never spread over
                    // several candidates.
                    break;
                }
            }
        }
        // d is appended, and its result notified, only when nothing was merged. That includes the
        // case where d's first item cannot be merged.
        if (added) {
            basketItemDiscounts.add(d);
            d.getDiscountResult().onDiscountAdded();
        }
    }

    /**
     * 按商品在购物篮中的顺序排序
     *
     * @param discounts
     */
    public static void sortDiscounts(List<BasketItemDiscount> discounts) {
        // An empty list returns before get(0) is read.
        if (discounts.size() == 0) {
            return;
        }
        // Positions come from a copy of the root result's basket, so using up quantity while
        // sorting leaves the real basket unchanged. All discounts are placed against the first
        // discount's root basket.
        final List<BasketItem> basketItems = BasketItems.copyAll(discounts.get(0).getDiscountResult().getRootResult().getBasket().getBasketItems());
        // Caches each discount's position because positionOf uses up quantity on the copy; working
        // it out again would take the quantity twice and give another answer.
        final Map<BasketItemDiscount, Integer> dictionary = new HashMap<>();
        Collections.sort(discounts, new Comparator<BasketItemDiscount>() {
            @Override
            public int compare(BasketItemDiscount x, BasketItemDiscount y) {
                // Positions run from 1 to Integer.MAX_VALUE, so the difference cannot overflow.
                return positionOf(x) - positionOf(y);
            }

            private int positionOf(BasketItemDiscount d) {
                if (dictionary.containsKey(d)) {
                    return dictionary.get(d);
                }
                // A discount with no matching basket item keeps Integer.MAX_VALUE and sorts last.
                int step = Integer.MAX_VALUE;
                BasketItem savedItem = null;
                List<BasketItem> mIsProductDiscounts = BasketItems.filterByProductUid(basketItems, d.getProductUid());
                for (BasketItem basketItem : mIsProductDiscounts) {
                    // Skips items whose quantity is used up, and items that may not be split
                    // unless their quantity equals the discount's.
                    if (basketItem.getQuantity().compareTo(BigDecimal.ZERO) == 0 || (basketItem.getDisableMergeAndSplit() == 1 && basketItem.getQuantity().compareTo(d.getQuantity()) != 0)) {
                        continue;
                    }
                    // An item equal to the discount's last item wins at once; otherwise the first
                    // eligible item is kept. The position is its 1-based index in the copy.
                    if (BasketItems.sameItem(basketItem, d.getBasketItems().get(d.getBasketItems().size() - 1))) {
                        step = basketItems.indexOf(basketItem) + 1;
                        savedItem = basketItem;
                        break;
                    }
                    if (savedItem == null) {
                        step = basketItems.indexOf(basketItem) + 1;
                        savedItem = basketItem;
                    }
                }
                if (savedItem != null) {
                    // Takes the discount's quantity from the chosen item, so later discounts for
                    // the same product move on to the following basket items. The result therefore
                    // depends on the order in which the sort compares discounts.
                    BasketItems.removeQuantityInOrder(basketItems, savedItem, d.getQuantity(), false, true);
                }
                dictionary.put(d, step);
                return step;
            }
        });
    }

    /**
     * 计算折扣比例
     *
     * @param itemsToApply
     * @param priceAfterDiscount
     * @param f
     * @return
     */
    public static BigDecimal calcDiscountRate(List<BasketItem> itemsToApply, BigDecimal priceAfterDiscount, BigDecimal f) {
        BigDecimal fixedPrice = BigDecimal.ZERO;
        BigDecimal sumPrice = BigDecimal.ZERO;
        BigDecimal enjoyDiscountPrice = BigDecimal.ZERO;
        for (BasketItem bi : itemsToApply) {
            // The denominator is sell price times quantity plus the additional prices that share
            // in the discount, scaled by f/100. Additional prices that do not share are fixed and
            // are taken off the discounted price.
            sumPrice = sumPrice.add(bi.getQuantity().multiply(bi.getSellPrice()));
            for (AdditionalPriceItem ai : bi.getAdditionalPriceItems()) {
                if (ai.isEnjoyDiscount()) {
                    enjoyDiscountPrice = ai.getPrice().multiply(bi.getQuantity()).multiply(f).divide(BigDecimal.valueOf(100)).add(enjoyDiscountPrice);
                } else {
                    fixedPrice = ai.getPrice().multiply(bi.getQuantity()).add(fixedPrice);
                }
            }
        }
        // With nothing to divide by, the ratio is 100, which means no change.
        if (sumPrice.add(enjoyDiscountPrice).compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.valueOf(100);
        }
        // Example: quantity 2 at 10 with a fixed add-on of 5 gives a sum of 20 and fixed 10; a
        // discounted price of 26 gives (26−10)/20 = 0.8, so 80. The division keeps 10 decimals.
        return priceAfterDiscount.subtract(fixedPrice).divide(sumPrice.add(enjoyDiscountPrice), 10, BigDecimal.ROUND_HALF_EVEN).multiply(BigDecimal.valueOf(100));
    }


    /**
     * 获取所有单品信息
     *
     * @param discounts
     * @return
     */
    public static List<BasketItem> flattenBasketItems(List<BasketItemDiscount> discounts) {
        List<BasketItem> temp = new ArrayList<>();
        for (BasketItemDiscount d : discounts) {
            // The items are added as they are, not copied.
            temp.addAll(d.getBasketItems());
        }
        return temp;
    }

    /**
     * 获取附加价格
     *
     * @param discount
     * @return
     */
    public static BigDecimal sumBasketItemPrices(BasketItemDiscount discount) {
        BigDecimal toatlPrice = BigDecimal.ZERO;
        for (BasketItem item : discount.getBasketItems()) {
            // Only the fixed additional-price total of each item is summed, not its sell price.
            toatlPrice = toatlPrice.add(BasketItems.additionalFixedTotal(item));
        }
        return toatlPrice;
    }

    private static String buildBasketItemsKey(List<BasketItem> aBasketItems) {
        if (aBasketItems == null) {
            return "{}";
        }
        // Sorts a copy by quantity so the key does not depend on list order apart from ties;
        // Collections.sort is stable, so tied items keep their input order.
        List<BasketItem> b = new ArrayList<>(aBasketItems);
        Collections.sort(b, new Comparator<BasketItem>() {
            @Override
            public int compare(BasketItem a, BasketItem b) {
                return a.getQuantity().compareTo(b.getQuantity());
            }
        });
        StringBuilder sb = new StringBuilder();
        List<String> itemKeys = new ArrayList<>();
        for (BasketItem item : b) {
            String key = BasketItems.itemKey(item);
            // Keeps each item key once, so items with equal keys count a single time in the key.
            if (!itemKeys.contains(key)) {
                itemKeys.add(key);
            }
        }
        sb.append("basketItems=");
        for (String s : itemKeys) {
            sb.append(s);
            sb.append(";");
        }
        return sb.toString();
    }

    private static String buildDiscountKey(BasketItemDiscount aDiscount) {
        if (aDiscount == null) {
            return "{}";
        }
        // The key covers items, ratio, product, quantity and pass product uid; discount types,
        // promotion rule and group page are not part of it.
        return "BasketItems=" + buildBasketItemsKey(aDiscount.getBasketItems()) + ";Discount=" + aDiscount.getDiscount()
                + ";ProductUid=" + aDiscount.getProductUid() + ";Quantity=" + aDiscount.getQuantity()
                + ";AppliedCustomerPassProductUid=" + aDiscount.getAppliedCustomerPassProductUid() + ";";
    }

    public static String buildDiscountsKey(List<BasketItemDiscount> aDiscounts) {
        if (aDiscounts == null) {
            return "{}";
        }
        // Sorts a copy by product uid, so the caller's list is left unchanged; discounts for the
        // same product keep their input order.
        List<BasketItemDiscount> discounts = new ArrayList<>(aDiscounts);
        Collections.sort(discounts, new Comparator<BasketItemDiscount>() {
            @Override
            public int compare(BasketItemDiscount x, BasketItemDiscount y) {
                return Long.valueOf(x.getProductUid()).compareTo(y.getProductUid());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (BasketItemDiscount d : discounts) {
            sb.append("BasketItemDiscount=");
            sb.append(buildDiscountKey(d));
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * 计算并添加优惠信息
     *
     * @param discount
     * @param f
     * @param type
     * @param passProductUid
     * @return
     */
    public static BasketItemDiscount applyDiscountRatio(BasketItemDiscount discount, BigDecimal f, DiscountType type, Long passProductUid) {
        // The price is read before the ratio changes, so the difference measures only this step's
        // reduction.
        BigDecimal priceBefore = discount.getTotalBasketItemsPriceAfterDiscountWithoutTax();
        // Ratios multiply: 100 with f 80 gives 80, then f 90 gives 72. Dividing by 100 always
        // terminates, so the exact divide cannot fail.
        discount.setDiscount(discount.getDiscount().multiply(f).divide(BigDecimal.valueOf(100)));
        // Records the reduction per unit: the total drop divided by quantity. A zero quantity
        // makes divide throw ArithmeticException.
        discount.addDiscountComposite(type, f, priceBefore.subtract(discount.getTotalBasketItemsPriceAfterDiscountWithoutTax()).divide(discount.getQuantity()), passProductUid);
        return discount;
    }

    /**
     * 计算并添加优惠信息
     *
     * @param discount
     * @param f
     * @param type
     * @param context
     * @return
     */
    public static BasketItemDiscount applyDiscountRatioWithContext(BasketItemDiscount discount, BigDecimal f, DiscountType type, PromotionContext context) {
        // The price is read before the ratio changes, as in applyDiscountRatio; this variant
        // passes the promotion context to the composite instead of a pass product uid.
        BigDecimal priceBefore = discount.getTotalBasketItemsPriceAfterDiscountWithoutTax();
        discount.setDiscount(discount.getDiscount().multiply(f).divide(BigDecimal.valueOf(100)));
        discount.addDiscountComposite(type, f, priceBefore.subtract(discount.getTotalBasketItemsPriceAfterDiscountWithoutTax()).divide(discount.getQuantity()), context);
        return discount;
    }

    /**
     * 统计规则的金额
     *
     * @param discounts
     * @param context
     * @return
     */
    public static BigDecimal sumPromotionRuleAmount(List<BasketItemDiscount> discounts, PromotionContext context) {
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (BasketItemDiscount d : discounts) {
            // Each discount reports its own amount for the given context, and the amounts are
            // added up without rescaling.
            totalAmount = totalAmount.add(d.getTotalPromotionRuleAmount(context));
        }
        return totalAmount;
    }

    /**
     * 拷贝折扣商品
     *
     * @param from
     * @return
     */
    public static BasketItemDiscount copyDiscount(BasketItemDiscount from) {
        BasketItemDiscount discount = null;
        try {
            // The clone gets its item list replaced with BasketItems.copyAll of the source's
            // items, so the split helpers can change item quantities on the copy.
            discount = (BasketItemDiscount) from.clone();
            discount.setBasketItems(BasketItems.copyAll(from.getBasketItems()));
        } catch (CloneNotSupportedException e) {
            // On CloneNotSupportedException the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return discount;
    }

    /**
     * 判断规则是否相同
     *
     * @param context
     * @param pit
     * @return
     */
    public static boolean isMatchPromotionRule(PromotionContext context, DiscountComposite pit) {
        // Each id set on the context must equal the one in the composite's credential; ids left
        // null on the context place no limit, so a context with all three null matches any
        // composite.
        if (context.getPromotionCouponUid() != null
                && !MoneyUtils.longObjectsEqual(context.getPromotionCouponUid(), pit.getPromotionRuleCredential().getPromotionCouponUid())) {
            return false;
        }
        if (context.getCustomerPassProductUid() != null
                && !MoneyUtils.longObjectsEqual(context.getCustomerPassProductUid(), pit.getPromotionRuleCredential().getCustomerPassProductUid())) {
            return false;
        }
        if (context.getShoppingCardRuleUid() != null
                && !MoneyUtils.longObjectsEqual(context.getShoppingCardRuleUid(), pit.getPromotionRuleCredential().getShoppingCardRuleUid())) {
            return false;
        }
        return true;
    }

    public static BigDecimal calcCompositeShare(BasketItemDiscount sourceDiscount, List<DiscountComposite> matchedCompositeList) {
        int totalCount = 0;
        int matchedCount = 0;
        // Counts all composites of the source discount and, by equals, how many are in the matched
        // list.
        for (DiscountComposite composite : sourceDiscount.getDiscountComposites()) {
            totalCount++;
            if (matchedCompositeList.contains(composite)) {
                matchedCount++;
            }
        }
        // Splits sellPrice × discount/100 evenly over the composites and takes the matched share.
        // Example: 50 at 80 gives 40; one of 4 matched gives 10. A discount with no composites
        // divides by zero and throws ArithmeticException.
        return sourceDiscount.getBasketItemSellPrice().multiply(sourceDiscount.getDiscount()).divide(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(totalCount), 10, BigDecimal.ROUND_HALF_EVEN).multiply(BigDecimal.valueOf(matchedCount));
    }


}
