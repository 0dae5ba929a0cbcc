/*
 * Draws one text row per charge rule: the required amount, plus either the gift card rule's name
 * or a positive gift amount. It holds at most one selected rule, compared by reference.
 * toggleSelection and clearSelection change that rule and call notifyDataSetChanged. Each getView
 * then sets the row's activated, selected and checked states from it, and writes the checked state
 * into the ListView passed in. The list's checked rows therefore follow the adapter's selection on
 * every redraw.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.mo.ChargeRule;

/**
 * The charge rules offered for a recharge: amount to pay and what it gives; one rule can be
 * selected, and tapping it again deselects it.
 */
public class RechargeRuleAdapter extends BaseAdapter {

    private final List<ChargeRule> rules;
    private final ListView listView;
    private final Context context;
    /**
     * Null means no rule is selected. It is compared with ==, so only the same object taken from
     * rules matches.
     */
    private ChargeRule selectedRule;

    public RechargeRuleAdapter(List<ChargeRule> rules, ListView listView, Context context) {
        this.rules = rules;
        this.listView = listView;
        this.context = context;
    }

    /** Selects the rule, or deselects it when it was selected; false when deselected. */
    public boolean toggleSelection(ChargeRule rule) {
        // Passing the same rule twice selects it and returns true, then deselects it and returns
        // false. Passing a different rule replaces the previous selection.
        selectedRule = rule == selectedRule ? null : rule;
        notifyDataSetChanged();
        return selectedRule != null;
    }

    /**
     * Same as toggleSelection, with the same result.
     */
    public boolean toggleSelect(ChargeRule rule) {
        return toggleSelection(rule);
    }

    public void clearSelection() {
        selectedRule = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public Object getItem(int position) {
        return rules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView ruleTv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Turns 12 density-independent pixels into pixels, for example 24 px at density 2.0. The
        // padding is set again on every bind, including on recycled rows.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        ruleTv.setPadding(pad, pad, pad, pad);
        ChargeRule rule = rules.get(position);
        String text = AppConstants.currencySymbol + NumberUtils.formatAmount(rule.getRequireAmount());
        // Gift type 1 with a card rule name appends that name. Otherwise only a gift amount above
        // zero is appended. A rule with a null or zero gift shows just the currency symbol and the
        // required amount in formatAmount's form.
        if (rule.getGiftType() == 1 && rule.getGiftShoppingCardRuleName() != null) {
            text += " + " + rule.getGiftShoppingCardRuleName();
        } else if (rule.getGiftAmount() != null && rule.getGiftAmount().compareTo(BigDecimal.ZERO) > 0) {
            text += " + " + AppConstants.currencySymbol + NumberUtils.formatAmount(rule.getGiftAmount());
        }
        ruleTv.setText(text);
        boolean selected = rule == selectedRule;
        ruleTv.setActivated(selected);
        ruleTv.setSelected(selected);
        // Every bind writes the checked state for this position from selectedRule. This overrides
        // whatever the ListView's own choice handling had set for that row.
        listView.setItemChecked(position, selected);
        return ruleTv;
    }
}
