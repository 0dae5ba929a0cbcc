package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount3.BasketItems;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The promotion rules the cashier expects to apply, each with the basket items it should take.
 */
public class ExpectedMatchingRule {
    private List<ExpectedMatchingRuleItem> expectedMatchingRuleItems = new ArrayList<ExpectedMatchingRuleItem>();

    public void addExpectMatch(Long ruleUid, List<BasketItem> basketItems) {
        ExpectedMatchingRuleItem item = new ExpectedMatchingRuleItem();
        item.setRuleUid(ruleUid);
        if (basketItems != null) {
            item.setBasketItems(basketItems);
        }
        expectedMatchingRuleItems.add(item);
    }

    public List<ExpectedMatchingRuleItem> getExpectedMatchingRuleItems() {
        return expectedMatchingRuleItems;
    }

    /**
     * Distinct rule uids in the order they were added.
     */
    public List<Long> getExpectedMatchingRuleUids() {
        List<Long> uids = new ArrayList<Long>();
        for (ExpectedMatchingRuleItem item : expectedMatchingRuleItems) {
            if (!uids.contains(item.getRuleUid())) {
                uids.add(item.getRuleUid());
            }
        }
        return uids;
    }

    public boolean isExpected(long ruleUid) {
        return getMatchCount(ruleUid) > 0;
    }

    public int getMatchCount(long ruleUid) {
        int count = 0;
        for (ExpectedMatchingRuleItem item : expectedMatchingRuleItems) {
            if (item.getRuleUid() == ruleUid) {
                count++;
            }
        }
        return count;
    }

    /**
     * Legacy expectations name only rule uids, with no basket items.
     */
    public boolean isLegacyVersion() {
        if (expectedMatchingRuleItems.isEmpty()) {
            return false;
        }
        for (ExpectedMatchingRuleItem item : expectedMatchingRuleItems) {
            if (!item.getBasketItems().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first expected item of this rule that is not matched yet and whose products are all in
     * the basket in the expected quantities; null if there is none.
     */
    public ExpectedMatchingRuleItem matchExpectedMatchingRuleItem(long ruleUid, List<BasketItem> basketItems, List<ExpectedMatchingRuleItem> alreadyMatched) {
        for (ExpectedMatchingRuleItem item : expectedMatchingRuleItems) {
            if (item.getRuleUid() != ruleUid || alreadyMatched.contains(item)) {
                continue;
            }
            boolean present = true;
            for (BasketItem expected : item.getBasketItems()) {
                BigDecimal expectedQuantity = BasketItems.totalQuantity(BasketItems.filterByProductUid(item.getBasketItems(), expected.getProductUid()));
                BigDecimal quantity = BasketItems.totalQuantity(BasketItems.filterByProductUid(basketItems, expected.getProductUid()));
                if (quantity.compareTo(expectedQuantity) < 0) {
                    present = false;
                    break;
                }
            }
            if (present) {
                return item;
            }
        }
        return null;
    }
}
