/*
 * Turns a DiscountResult into ordered discount groups. It gathers the result's discount lines,
 * puts full-price lines first for the basket items still in the result's copy, sorts all lines and
 * buckets them by promotion rule and rule page. Each group's quantity counts its distinct item
 * pages, and its total is summed only after every line is placed. buildGroups is the entry point,
 * and DiscountResult caches what it returns until its groups are cleared.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount3.BasketDiscountUtils;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountCollection;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DiscountGroupBuilder {
    private DiscountResult discountResult;

    public DiscountGroupBuilder(DiscountResult discountResult) {
        this.discountResult = discountResult;
    }

    /**
     * With no leftover basket items the collection's own list is returned, so the later sort
     * reorders that live list in place. Otherwise a fresh collection holds the leftover-item lines
     * first and the recorded discounts after them.
     */
    private List<BasketItemDiscount> buildDiscountList() {
        if (discountResult.getBasketItems().isEmpty()) {
            return discountResult.getDiscountCollection().getBasketItemDiscounts();
        } else {
            BasketItemDiscountCollection basketItemDiscountCollection = new BasketItemDiscountCollection();
            addItemDiscounts(basketItemDiscountCollection);
            basketItemDiscountCollection.appendAll(discountResult.getDiscountCollection());
            return basketItemDiscountCollection.getBasketItemDiscounts();
        }
    }

    /**
     * 为未参与折扣的购物车项目添加无折扣（100%）记录
     */
    private void addItemDiscounts(BasketItemDiscountCollection basketItemDiscountCollection) {
        for (BasketItem basketItem : discountResult.getBasketItems()) {
            BasketItemDiscount basketItemDiscount = new BasketItemDiscount(discountResult, basketItem.getProductUid());
            // Discount is a percentage of the price, so 100 charges the item in full; the NONE
            // composite carries 100 and a zero amount to match.
            basketItemDiscount.setDiscount(new BigDecimal(100));
            basketItemDiscount.setQuantity(basketItem.getQuantity());
            basketItemDiscount.addDiscountComposite(DiscountType.NONE, BigDecimal.valueOf(100), BigDecimal.ZERO);
            basketItemDiscount.setBasketItemSellPrice(basketItem.getSellPrice());
            // Each line holds a copy of the item rather than the item object from the result's
            // list.
            basketItemDiscount.getBasketItems().add(BasketItems.copyOf(basketItem));
            basketItemDiscountCollection.add(basketItemDiscount);
        }
    }

    public List<BasketItemDiscountGroup> buildGroups() {
        List<BasketItemDiscount> basketItemDiscounts = buildDiscountList();

        // Sorting happens before grouping, so groups come out in the order of each group's first
        // line in sorted order.
        sortDiscounts(basketItemDiscounts);

        List<BasketItemDiscountGroup> basketItemDiscountGroups = new ArrayList<BasketItemDiscountGroup>();
        // The map finds a group by its key, while the list keeps the groups in the order they were
        // first seen.
        Map<String, BasketItemDiscountGroup> discountGroupMap = new HashMap<>();
        List<String> itemPageInRule = new ArrayList<>();
        for (BasketItemDiscount basketItemDiscount : basketItemDiscounts) {
            Long promotionRuleUid = basketItemDiscount.getPromotionRuleUid();
            // The key is the rule uid, an underscore, then the rule page when present. Rule 12 on
            // page 3 gives "12_3", and rule 12 with no page gives "12_". A null rule uid becomes
            // "0_", the same prefix as rule uid 0, so both land in one group whose rule uid comes
            // from whichever line arrived first.
            String uid = promotionRuleUid + "_";
            if (promotionRuleUid == null) {
                uid = "0_";
            }

            if (basketItemDiscount.getGroupPage().getRulePageInGroup() != null) {
              uid = uid + basketItemDiscount.getGroupPage().getRulePageInGroup();
            }

            if (!discountGroupMap.containsKey(uid)) {
                BasketItemDiscountGroup basketItemDiscountGroup = new BasketItemDiscountGroup();
                basketItemDiscountGroup.setPromotionRuleUid(promotionRuleUid);
                basketItemDiscountGroup.setQuantity(BigDecimal.ZERO);
                discountGroupMap.put(uid, basketItemDiscountGroup);
                basketItemDiscountGroups.add(basketItemDiscountGroup);
            }
            discountGroupMap.get(uid).getBasketItemDiscounts().add(basketItemDiscount);
            // Lines on the same item page count once. Two lines on item page 1 of group "12_3"
            // both give "12_3_1", so the quantity rises by one, not two.
            final String itemPageKey = uid + "_" + basketItemDiscount.getGroupPage().getItemPageInRule();
            if (!itemPageInRule.contains(itemPageKey)) {
                discountGroupMap.get(uid).setQuantity(discountGroupMap.get(uid).getQuantity().add(BigDecimal.ONE));
                itemPageInRule.add(itemPageKey);
            }
        }
        // Totals are summed only after the loop, so each group's total covers its full line list.
        for (BasketItemDiscountGroup discountGroup : basketItemDiscountGroups) {
            discountGroup.setTotalAmountAfterDiscountAppliedWithAdditionalPrice(BasketDiscountUtils.sumTotalPriceAfterDiscount(discountGroup.getBasketItemDiscounts()));
        }
        return basketItemDiscountGroups;
    }

    private void sortDiscounts(List<BasketItemDiscount> basketItemDiscounts) {
        BasketDiscountUtils.sortDiscounts(basketItemDiscounts);
    }

}
