/*
 * Static helpers that search, total, copy, parse, merge and shrink lists of basket items. Two
 * items count as the same when their itemKey strings match, a text built from product, discounts,
 * prices, category, merge flag, additional prices and property bag, but not quantity.
 * findSameItem, sameItem and removeQuantityInOrder rely on that key. Removal walks the list from
 * the front or the back, takes quantity from matching items in turn, and drops emptied items only
 * after the walk so that indexes stay valid. The additional-price helpers scale their quantity
 * arguments by 1/100 and split tax-inclusive amounts into net and tax.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.vo.AdditionalPriceItem;
import cn.garravan.valririo.checkout.vo.Basket;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.PropertyBag;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasketItems {
    /**
     * Returns the first item whose product uid equals productUid, or null when none does; later
     * items with the same uid are ignored.
     */
    public static BasketItem findByProductUid(List<BasketItem> items, final long productUid) {
        return findFirst(items, new ItemPredicate() {
            @Override
            public boolean matches(BasketItem basketItem) {
                return basketItem.getProductUid() == productUid;
            }
        });
    }

    /**
     * Scans in list order and stops at the first match, so the result is null for an empty list or
     * when nothing matches.
     */
    public static BasketItem findFirst(List<BasketItem> items, ItemPredicate predicate) {
        for (int i = 0; i < items.size(); i++) {
            BasketItem item = items.get(i);
            if (predicate.matches(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Unlike findByProductUid, keeps every item of the product in list order; an empty list comes
     * back when none match.
     */
    public static List<BasketItem> filterByProductUid(List<BasketItem> items, final long productUid) {
        return filter(items, new ItemPredicate() {
            @Override
            public boolean matches(BasketItem basketItem) {
                return basketItem.getProductUid() == productUid;
            }
        });
    }

    /**
     * Builds a new list and leaves the input list as it was; order is kept.
     */
    public static List<BasketItem> filter(List<BasketItem> items, ItemPredicate predicate) {
        List<BasketItem> result = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            BasketItem item = items.get(i);
            if (predicate.matches(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Looks for an item with the same itemKey as item, so a match may hold a different quantity;
     * returns null when none exists.
     */
    public static BasketItem findSameItem(List<BasketItem> list, BasketItem item) {
        for (int i = 0; i < list.size(); i++) {
            BasketItem tmpItem = list.get(i);
            if (sameItem(item, tmpItem)) {
                return tmpItem;
            }
        }
        return null;
    }

    /**
     * With 100 passed as both quantity arguments, each additional price adds price × 100 / 100,
     * its full price, to the unit total. Example: sell price 5 with one additional price 2 gives 7
     * per unit, and quantity 3 adds 21. An empty collection totals zero.
     */
    public static BigDecimal totalAmount(Collection<BasketItem> items) {
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (BasketItem item : items) {
            totalAmount = totalAmount.add(item.getQuantity().multiply(unitTotal(item,
                BigDecimal.valueOf(100L), BigDecimal.valueOf(100L))));
        }
        return totalAmount;
    }

    /**
     * Unit sell price plus the item's additional prices, weighted through additionalAmount with
     * the given quantities; the null price key lets every additional price count.
     */
    public static BigDecimal unitTotal(BasketItem item, BigDecimal quantity,
                                       BigDecimal discountAbleQuantity) {
        BigDecimal unitTotal = item.getSellPrice();
        return unitTotal.add(additionalAmount(item, quantity, discountAbleQuantity, null));
    }

    /**
     * Plain sum of the quantities; zero for an empty collection.
     */
    public static BigDecimal totalQuantity(Collection<BasketItem> items) {
        BigDecimal totalQuantity = BigDecimal.ZERO;
        for (BasketItem item : items) {
            totalQuantity = totalQuantity.add(item.getQuantity());
        }
        return totalQuantity;
    }

    /**
     * Returns new items, one per input item, in the same order.
     */
    public static List<BasketItem> copyAll(List<BasketItem> list) {
        List<BasketItem> result = new ArrayList();
        for (BasketItem item : list) {
            result.add(copyOf(item));
        }
        return result;
    }

    public static BasketItem copyOf(BasketItem basketItem) {
        BasketItem copy = new BasketItem();
        copyInto(basketItem, copy);
        return copy;
    }

    /**
     * Overwrites the listed fields of copy with those of item; values go across exactly as the
     * getters return them, with no copying done here.
     */
    public static void copyInto(BasketItem item, BasketItem copy) {
        copy.setProductUid(item.getProductUid());
        copy.setQuantity(item.getQuantity());
        copy.setSellPrice(item.getSellPrice());
        copy.setCustomerDiscount(item.getCustomerDiscount());
        copy.setManualDiscount(item.getManualDiscount());
        copy.setPropertyBag(item.getPropertyBag());
        copy.setRewardPoint(item.getRewardPoint());
        copy.setRewardPointType(item.getRewardPointType());
        copy.setDisableEntireDiscount(item.isDisableEntireDiscount());
        copy.setIsPoint(item.getIsPoint());
        copy.setBarcode(item.getBarcode());
        copy.setDisableMergeAndSplit(item.getDisableMergeAndSplit());
        copy.setAdditionalPriceItems(item.getAdditionalPriceItems());
        copy.setCategoryUid(item.getCategoryUid());
        copy.setGift(item.isGift());
        copy.setName(item.getName());
        copy.setProductTagUids(item.getProductTagUids());
        copy.setTaxFeeRate(item.getTaxFeeRate());
        copy.setSellPriceContainsTaxFee(item.getSellPriceContainsTaxFee());
        copy.setRetailPrice(item.getRetailPrice());
        copy.setScaleWeighing(item.isScaleWeighing());
        copy.setDisableDiscount(item.isDisableDiscount());
    }

    /**
     * Takes the item's whole quantity, walking from the front of the list.
     */
    public static void removeItem(List<BasketItem> items, BasketItem item) {
        removeQuantity(items, item, item.getQuantity(), true);
    }

    /**
     * Items that reach zero are always dropped from the list.
     */
    public static void removeQuantity(List<BasketItem> items, BasketItem item,
                                      BigDecimal quantity, boolean inSequentialOrder) {
        removeQuantityInOrder(items, item, quantity, true, inSequentialOrder);
    }

    /**
     * Takes removeQuantity off the items that share removedBasketItem's itemKey, from the front
     * when inSequentialOrder is true and from the back otherwise; with removeEmpty, items brought
     * to zero leave the list.
     */
    public static void removeQuantityInOrder(List<BasketItem> basketItems,
                                             BasketItem removedBasketItem, BigDecimal removeQuantity,
                                             boolean removeEmpty, boolean inSequentialOrder) {
        if (basketItems == null) {
            return;
        }
        // Shortcut: when the item itself is in the list and its whole quantity is removed, it is
        // zeroed and, with removeEmpty, removed at once without scanning.
        if (basketItems.contains(removedBasketItem) &&
            removedBasketItem.getQuantity().compareTo(removeQuantity) == 0) {
            removedBasketItem.setQuantity(BigDecimal.ZERO);
            if (removeEmpty) {
                basketItems.remove(removedBasketItem);
            }
            return;
        }
        // The amount removed never exceeds the removed item's own quantity.
        if (removeQuantity.compareTo(removedBasketItem.getQuantity()) > 0) {
            removeQuantity = removedBasketItem.getQuantity();
        }
        int index = inSequentialOrder ? 0 : basketItems.size() - 1;

        // Takes the quantity from equal items one after another until it is used up
        List<BasketItem> emptyItems = new ArrayList();
        while ((index < basketItems.size()) && (index >= 0) &&
               (basketItems.size() != 0)) {
            BasketItem item = basketItems.get(index);
            int needExecute = 0;
            // Each matching item gives up either all its quantity, when it holds less than what
            // remains, or exactly what remains. Example: equal items of 2 and 3, removing 4 from
            // the front: the first drops to 0 with 2 left, the second drops to 1 and the walk
            // stops.
            if (sameItem(item, removedBasketItem)) {
                BigDecimal subtractQuantity = removeQuantity;
                if (item.getQuantity().compareTo(removeQuantity) < 0) {
                    needExecute = 1;
                    BigDecimal tmp = item.getQuantity();
                    removeQuantity = removeQuantity.subtract(tmp);
                    subtractQuantity = tmp;
                }
                item.setQuantity(item.getQuantity().subtract(subtractQuantity));
                // Zeroed items are only collected here; removing them inside the loop would shift
                // the indexes still to be visited.
                if (item.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                    if (removeEmpty) {
                        emptyItems.add(item);
                    }
                } else {
                    // An item left above zero means what remained fitted in it, so needExecute is
                    // 0 and the loop breaks right after.
                    index += (inSequentialOrder ? -1 : 1);
                }
                // needExecute stays 0 when this item covered the rest, which ends the walk.
                if (needExecute == 0) {
                    break;
                }
            }
            index += (inSequentialOrder ? 1 : -1);
        }
        // Removal happens after the walk; without removeEmpty nothing was collected and
        // zero-quantity items stay in the list.
        for (BasketItem emptyItem : emptyItems) {
            basketItems.remove(emptyItem);
        }
    }

    /**
     * Removes quantity of the product from the front, dropping items that reach zero.
     */
    public static void removeProduct(List<BasketItem> items, long productUid, BigDecimal quantity) {
        removeProductQuantity(items, productUid, quantity, true, true);
    }

    /**
     * Like removeQuantityInOrder, but matches on product uid alone and does not cap the quantity;
     * if the matching items hold less than quantity in total, all of them are emptied and the rest
     * is left unremoved.
     */
    public static void removeProductQuantity(List<BasketItem> basketItems, long productUid,
                                             BigDecimal quantity, boolean removeEmpty,
                                             boolean inSequentialOrder) {
        int index = inSequentialOrder ? 0 : basketItems.size() - 1;
        List<BasketItem> emptyItems = new ArrayList();
        while ((index < basketItems.size()) && (index >= 0) &&
               (basketItems.size() != 0)) {
            BasketItem item = basketItems.get(index);
            int needExecute = 0;
            if (item.getProductUid() == productUid) {
                // Items with DisableMergeAndSplit set to 1 are not split: they are skipped unless
                // their quantity equals what is still to be removed, in which case they are taken
                // whole.
                if ((item.getDisableMergeAndSplit() == 1) &&
                    (item.getQuantity().compareTo(quantity) != 0)) {
                    index += (inSequentialOrder ? 1 : -1);
                } else {
                    BigDecimal subtractQuantity = quantity;
                    // Example: items of 1 and 4 for the product, quantity 3, front first: the
                    // first item goes to 0 with 2 remaining, the second drops to 2 and the walk
                    // ends.
                    if (item.getQuantity().compareTo(quantity) < 0) {
                        needExecute = 1;
                        BigDecimal tmp = item.getQuantity();
                        quantity = quantity.subtract(tmp);
                        subtractQuantity = tmp;
                    }
                    item.setQuantity(item.getQuantity().subtract(subtractQuantity));
                    if (item.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                        if (removeEmpty) {
                            emptyItems.add(item);
                        }
                    } else {
                        index += (inSequentialOrder ? -1 : 1);
                    }
                    // The walk goes on only when this item was used up and quantity remains; an
                    // exact fit or a partial take ends it.
                    if (needExecute != 0) {
                        index += (inSequentialOrder ? 1 : -1);
                    } else {
                        break;
                    }
                }
            } else {
                index += (inSequentialOrder ? 1 : -1);
            }
        }
        for (BasketItem emptyItem : emptyItems) {
            basketItems.remove(emptyItem);
        }
    }

    /**
     * Parses text of the form uid:quantity separated by "|", so "1001:2|1002:0.5" gives two items
     * with only product uid and quantity set. Null or empty input gives an empty list, segments
     * without a colon part are skipped, extra colon parts are ignored, and a malformed uid or
     * quantity throws NumberFormatException.
     */
    public static List<BasketItem> parseItems(String itemsStr) {
        List<BasketItem> items = new ArrayList();
        if ((itemsStr == null) || (itemsStr.length() == 0)) {
            return items;
        }
        String[] itemStrs = itemsStr.split("\\|");
        for (String itemStr : itemStrs) {
            String[] info = itemStr.split(":");
            if (info.length >= 2) {
                long productUid = Long.parseLong(info[0]);
                BigDecimal quantity = new BigDecimal(info[1]);
                BasketItem item = new BasketItem();
                item.setProductUid(productUid);
                item.setQuantity(quantity);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Merges two lists into a map keyed by product uid. Entries are copies, so the summed
     * quantities never touch the inputs; within items a later duplicate uid replaces an earlier
     * one, while joinItems quantities are added on. Example: items {7: 2} and joinItems {7: 1, 8:
     * 4} give {7: 3, 8: 4}.
     */
    public static Map<Long, BasketItem> mergeItems(List<BasketItem> items, List<BasketItem> joinItems) {
        Map<Long, BasketItem> itemMap = new HashMap();
        for (BasketItem item : items) {
            itemMap.put(Long.valueOf(item.getProductUid()), copyOf(item));
        }
        for (BasketItem joinItem : joinItems) {
            if (itemMap.containsKey(Long.valueOf(joinItem.getProductUid()))) {
                BasketItem item = itemMap.get(Long.valueOf(joinItem.getProductUid()));
                item.setQuantity(item.getQuantity().add(joinItem.getQuantity()));
            } else {
                itemMap.put(Long.valueOf(joinItem.getProductUid()), copyOf(joinItem));
            }
        }
        return itemMap;
    }

    /**
     * Order does not matter: both lists become key strings sorted by price key, so the same keys
     * and prices in any order compare equal.
     */
    public static boolean sameAdditionalPrices(List<AdditionalPriceItem> items, List<AdditionalPriceItem> itemOthers) {
        return additionalPricesKey(items).equals(additionalPricesKey(itemOthers));
    }

    private static String additionalPricesKey(List<AdditionalPriceItem> items) {
        if (items == null) {
            return "{}";
        }
        // Sorts a copy so the caller's list keeps its order.
        List<AdditionalPriceItem> newItems = new ArrayList<>(items);
        Collections.sort(newItems, new Comparator<AdditionalPriceItem>() {
            @Override
            public int compare(AdditionalPriceItem o1, AdditionalPriceItem o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        StringBuilder keyString = new StringBuilder();
        for (AdditionalPriceItem item : newItems) {
            keyString.append("additionalPriceItem=").append(additionalPriceKey(item)).append(";");
        }
        return keyString.toString();
    }

    /**
     * Only key and price enter the text, so prices that differ in the discount flag alone give the
     * same key.
     */
    private static String additionalPriceKey(AdditionalPriceItem item) {
        if (item == null) {
            return "{}";
        }
        return "Key=" + item.getKey() + ";" + "Price=" + item.getPrice() + ";";
    }

    // Key under which two items count as the same item
    static String itemKey(BasketItem item) {
        if (item == null) {
            return "{}";
        }

        // Quantity is left out, so items that differ only in quantity are the same item. Values go
        // in by their string form, so BigDecimal scale counts: sell prices 5 and 5.00 yield
        // different keys.
        return "ProductUid=" + item.getProductUid() +
               ";" + "CustomerDiscount=" + item.getCustomerDiscount() +
               ";" + "ManualDiscount=" + item.getManualDiscount() +
               ";" + "IsDisableDiscount=" + item.isDisableDiscount() +
               ";" + "DisableMergeAndSplit=" + item.getDisableMergeAndSplit() +
               ";" + "CategoryUid=" + item.getCategoryUid() +
               ";" + "SellPrice=" + item.getSellPrice() +
               ";" + "RetailPrice=" + item.getRetailPrice() +
               ";" + "AdditionalPriceItems=" + additionalPricesKey(item.getAdditionalPriceItems()) +
               ";" + "PropertyBag=" + propertyBagKey(item.getPropertyBag()) + ";";
    }

    /**
     * Property names are sorted so insertion order does not matter; each non-null value is
     * serialized through the discount engine's promotion service, and a null value appears as the
     * text null.
     */
    private static String propertyBagKey(PropertyBag bag) {
        if (bag == null) {
            return "{}";
        }
        String[] propertyNames = bag.getAllPropertyNames().toArray(new String[0]);
        Arrays.sort(propertyNames);
        StringBuilder keyString = new StringBuilder();
        for (String propertyName : propertyNames) {
            Object property = bag.getProperty(propertyName);
            String propertyKey = null;
            if (property != null) {
                propertyKey = DiscountEngine.getInstance().getPromotionService().serialize(property);
            }
            keyString.append(propertyName).append("=").append(propertyKey).append(";");
        }
        return keyString.toString();
    }

    /**
     * Two nulls are the same item, and a null never matches a non-null item, whose key starts with
     * ProductUid=.
     */
    public static boolean sameItem(BasketItem item1, BasketItem item2) {
        return itemKey(item1).equals(itemKey(item2));
    }

    /**
     * Keeps list order and duplicates.
     */
    public static List<Long> productUids(List<BasketItem> items) {
        List<Long> productUids = new ArrayList();
        for (BasketItem item : items) {
            productUids.add(Long.valueOf(item.getProductUid()));
        }
        return productUids;
    }

    /**
     * Sums the item's additional prices, limited to priceKey (ignoring case) when it is non-null.
     * Prices that take discount are scaled by discountAblePrice, the rest by quantity, each
     * divided by 100; e.g. price 2 with quantity 300 adds 6. Division by 100 always terminates, so
     * no rounding mode is needed.
     */
    public static BigDecimal additionalAmount(BasketItem item, BigDecimal quantity,
                                              BigDecimal discountAblePrice,
                                              String priceKey) {
        BigDecimal additionalAmount = BigDecimal.ZERO;
        for (AdditionalPriceItem additionalPrice : item.getAdditionalPriceItems()) {
            if ((priceKey != null) && (!additionalPrice.getKey().equalsIgnoreCase(priceKey))) {
                continue;
            }
            if (additionalPrice.isEnjoyDiscount()) {
                additionalAmount = additionalAmount.add(additionalPrice.getPrice().multiply(discountAblePrice).divide(BigDecimal.valueOf(100L)));
            } else {
                additionalAmount = additionalAmount.add(additionalPrice.getPrice().multiply(quantity).divide(BigDecimal.valueOf(100L)));
            }
        }
        return additionalAmount;
    }

    /**
     * Net part plus tax part of the same additional prices; for tax-inclusive prices this gives
     * back the gross amount, up to rounding at 10 places.
     */
    public static BigDecimal additionalTotal(BasketItem item, BigDecimal quantity,
                                             BigDecimal discountAbleQuantity, String priceKey) {
        BigDecimal priceExcludingTax = additionalPriceExcludingTax(item, quantity, discountAbleQuantity, priceKey);
        BigDecimal tax = additionalTax(item, quantity, discountAbleQuantity, priceKey);
        return priceExcludingTax.add(tax);
    }

    public static BigDecimal additionalPriceExcludingTax(BasketItem item, BigDecimal quantity,
                                                         BigDecimal discountAblePrice,
                                                         String priceKey) {
        BigDecimal additionalAmount = BigDecimal.ZERO;

        for (AdditionalPriceItem additionalPrice : item.getAdditionalPriceItems()) {
            if ((priceKey != null) && (!additionalPrice.getKey().equalsIgnoreCase(priceKey))) {
                continue;
            }
            BigDecimal tmpItemAmount = BigDecimal.ZERO;
            if (additionalPrice.isEnjoyDiscount()) {
                tmpItemAmount = additionalPrice.getPrice().multiply(discountAblePrice).divide(BigDecimal.valueOf(100L));
            } else {
                tmpItemAmount = additionalPrice.getPrice().multiply(quantity).divide(BigDecimal.valueOf(100L));
            }
            // When the sell price includes tax, the amount is made net by dividing by 1 +
            // rate/100, to 10 decimal places with rounding mode 6 (half-even). Example: 11.3 at
            // rate 13 gives 10.
            if ((item.getTaxFeeRate() != null) &&
                (item.getSellPriceContainsTaxFee())) {
                tmpItemAmount = tmpItemAmount.divide(item.getTaxFeeRate().divide(BigDecimal.valueOf(100L))
                    .add(BigDecimal.ONE), 10, 6);
            }
            additionalAmount = additionalAmount.add(tmpItemAmount);
        }
        return additionalAmount;
    }

    public static BigDecimal additionalTax(BasketItem item, BigDecimal quantity,
                                           BigDecimal discountAblePrice, String priceKey) {
        BigDecimal additionalAmount = BigDecimal.ZERO;
        for (AdditionalPriceItem additionalPrice : item.getAdditionalPriceItems()) {
            // Prices that do not match priceKey are skipped, and the whole sum is zero when the
            // item has no tax rate.
            if (((priceKey != null) && (!additionalPrice.getKey().equalsIgnoreCase(priceKey))) ||
                (item.getTaxFeeRate() == null)) {
                continue;
            }
            BigDecimal tmpItemAmount = BigDecimal.ZERO;
            if (additionalPrice.isEnjoyDiscount()) {
                tmpItemAmount = additionalPrice.getPrice().multiply(discountAblePrice).divide(BigDecimal.valueOf(100L));
            } else {
                tmpItemAmount = additionalPrice.getPrice().multiply(quantity).divide(BigDecimal.valueOf(100L));
            }
            // Same net conversion as in additionalPriceExcludingTax; the tax is then net × rate /
            // 100, so 11.3 inclusive at rate 13 gives net 10 and tax 1.3.
            if (item.getSellPriceContainsTaxFee()) {
                tmpItemAmount = tmpItemAmount.divide(item.getTaxFeeRate().divide(BigDecimal.valueOf(100L)).add(BigDecimal.ONE), 10, 6);
            }
            BigDecimal taxPrice = tmpItemAmount.multiply(item.getTaxFeeRate())
                .divide(BigDecimal.valueOf(100L));
            additionalAmount = additionalAmount.add(taxPrice);
        }
        return additionalAmount;
    }

    /**
     * Sums only the prices that do not take discount, with no division by 100, then multiplies by
     * the item's own quantity; e.g. fixed prices 1 and 2 on quantity 3 give 9.
     */
    public static BigDecimal additionalFixedTotal(BasketItem item) {
        BigDecimal unitAdditionalTotal = BigDecimal.ZERO;
        for (AdditionalPriceItem additionalPriceItem : item.getAdditionalPriceItems()) {
            if (!additionalPriceItem.isEnjoyDiscount()) {
                unitAdditionalTotal = unitAdditionalTotal.add(additionalPriceItem.getPrice());
            }
        }
        return unitAdditionalTotal.multiply(item.getQuantity());
    }

    /**
     * True only when the item's quantity is a whole number (2.0 passes, 2.5 fails), its
     * DisableMergeAndSplit is 0, and every item in the basket also has DisableMergeAndSplit 0.
     */
    public static boolean isWholeAndMergeable(BasketItem basketItem, Basket basketItemList) {
        BigDecimal quantity = basketItem.getQuantity();
        if ((quantity.compareTo(BigDecimal.valueOf(quantity.intValue())) != 0) ||
            (basketItem.getDisableMergeAndSplit() != 0)) {
            return false;
        }
        // By this point the quantity test holds, so the loop returns false as soon as any basket
        // item has DisableMergeAndSplit not 0; an empty basket gives true.
        for (BasketItem otherItem : basketItemList.getBasketItems()) {
            if ((basketItem.getQuantity().compareTo(BigDecimal.valueOf(quantity.intValue())) == 0) &&
                (otherItem.getDisableMergeAndSplit() == 0)) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Callback that findFirst and filter apply to each item.
     */
    public static abstract interface ItemPredicate {
        public abstract boolean matches(BasketItem item);
    }
}
