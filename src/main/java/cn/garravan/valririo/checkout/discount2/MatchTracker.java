/*
 * Records which expected rule items have been used so that a rule is not applied twice. In legacy
 * mode it counts matches per rule uid and compares them with the expected count. Otherwise it lets
 * the expected rule find items among those not yet matched and keeps the matched ones in a list.
 * Callers find an item, check it is unmatched, apply it, then mark it matched.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchTracker {
	// Legacy rules are tracked by match count per rule uid, newer ones by the matched items
	private Map<Long, Integer> matchCounts = new HashMap<>();
	private List<ExpectedMatchingRuleItem> matchedItems = new ArrayList<>();
	private ExpectedMatchingRule rule;

	public MatchTracker(ExpectedMatchingRule rule) {
		this.rule = rule;
	}

	/**
	 * A uid the rule does not expect always counts as unmatched; otherwise it stays unmatched
	 * while counts differ, e.g. expected 2 stays unmatched after one addMatched and matches after
	 * the second.
	 */
	private boolean isMismatch(long ruleUid) {
		return !this.rule.isExpected(ruleUid) ? true : this.getMatchCount(ruleUid) != this.rule.getMatchCount(ruleUid);
	}

	private boolean isLegacyVersion() {
		return this.rule.isLegacyVersion();
	}

	/**
	 * Legacy mode ignores the basket and returns a new item carrying only the uid, so the count
	 * alone decides.
	 */
	public ExpectedMatchingRuleItem matchItem(long ruleUid, List<BasketItem> basketItems) {
		if (this.isLegacyVersion()) {
			ExpectedMatchingRuleItem item = new ExpectedMatchingRuleItem();
			item.setRuleUid(ruleUid);
			return item;
		} else {
			return this.rule.matchExpectedMatchingRuleItem(ruleUid, basketItems, this.matchedItems);
		}
	}

	public boolean isUnmatched(ExpectedMatchingRuleItem item) {
		if (this.isLegacyVersion()) {
			return this.isMismatch(item.getRuleUid());
		} else {
			// Null is never unmatched; otherwise an item is unmatched until an equal one has been
			// added.
			return item == null ? false : !this.matchedItems.contains(item);
		}
	}

	private int getMatchCount(long ruleUid) {
		// A uid with no record counts as zero matches.
		return this.matchCounts.containsKey(ruleUid) ? this.matchCounts.get(ruleUid).intValue() : 0;
	}

	public void addMatched(ExpectedMatchingRuleItem item) {
		if (this.isLegacyVersion()) {
			this.incrementMatchCount(item.getRuleUid());
		} else {
			this.matchedItems.add(item);
		}

	}

	/**
	 * These three delegate unchanged to matchItem, isUnmatched and addMatched.
	 */
	public ExpectedMatchingRuleItem findExpectedItem(long ruleUid, List<BasketItem> basketItems) {
		return matchItem(ruleUid, basketItems);
	}

	public boolean canMatch(ExpectedMatchingRuleItem item) {
		return isUnmatched(item);
	}

	public void markMatched(ExpectedMatchingRuleItem item) {
		addMatched(item);
	}

	private void incrementMatchCount(long ruleUid) {
		if (this.matchCounts.containsKey(ruleUid)) {
			this.matchCounts.put(ruleUid, this.matchCounts.get(ruleUid).intValue() + 1);
		} else {
			this.matchCounts.put(ruleUid, 1);
		}

	}
}
