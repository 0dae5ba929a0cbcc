package cn.garravan.valririo.checkout.vo;

/**
 * Where a discount line sits when lines are grouped: the page of its rule group (one page per
 * distinct combo content) and the page of the rule application it belongs to.
 */
public class GroupPage {
    private String rulePageInGroup;
    private String itemPageInRule;

    public GroupPage() {
    }

    public GroupPage(String rulePageInGroup, String itemPageInRule) {
        this.rulePageInGroup = rulePageInGroup;
        this.itemPageInRule = itemPageInRule;
    }

    public String getRulePageInGroup() {
        return rulePageInGroup;
    }

    public String getItemPageInRule() {
        return itemPageInRule;
    }

    public boolean isSame(GroupPage other) {
        if (other == null) {
            return false;
        }
        return same(rulePageInGroup, other.rulePageInGroup) && same(itemPageInRule, other.itemPageInRule);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
