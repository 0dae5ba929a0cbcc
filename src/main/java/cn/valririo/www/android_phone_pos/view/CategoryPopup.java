/*
 * Shows a focusable popup ListView of subcategory names next to an anchor view. It uses one popup
 * at a time: show first closes any popup still open. Each name is the option's display name, or
 * the category's own name when that is empty. Tapping a row closes the popup and then passes the
 * anchor's first text and the tapped option to the subclass's onCategorySelected.
 */
package cn.valririo.www.android_phone_pos.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkCategoryOption;

/**
 * A popup list of a category's subcategories beside the tapped category row. Picking one reports
 * the parent's name (the row's text) and the chosen subcategory.
 */
public abstract class CategoryPopup {

    private PopupWindow popupWindow;

    protected abstract void onCategorySelected(String name, SdkCategoryOption categoryOption);

    public void show(Activity activity, View anchor, int position, final List<SdkCategoryOption> categoryOptions) {
        dismiss();
        // the first category is selected from code (no row view): the popup opens at the screen
        if (anchor == null) {
            anchor = activity.findViewById(android.R.id.content);
        }
        // This is the first TextView text found depth-first under the anchor. It is null when the
        // anchor holds no TextView. It is final so the click listener can capture it.
        final String parentName = firstText(anchor);
        List<String> names = new ArrayList<>(categoryOptions.size());
        for (SdkCategoryOption option : categoryOptions) {
            String name = option.geteShopDisplayName();
            // Both the empty-string and the null case fall back to the category's name.
            names.add(TextUtils.isEmpty(name) ? option.getSdkCategory().getName() : name);
        }
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                dismiss();
                // pos indexes categoryOptions directly because names was built from it in the same
                // order, one entry per option.
                onCategorySelected(parentName, categoryOptions.get(pos));
            }
        });
        // The popup is twice the anchor's width. The last argument makes it focusable.
        popupWindow = new PopupWindow(listView, anchor.getWidth() * 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // For a 200x60 anchor, the x offset of 200 puts the popup's left edge at the anchor's
        // right edge. The y offset of -60 lifts its top from the anchor's bottom to the anchor's
        // top.
        popupWindow.showAsDropDown(anchor, anchor.getWidth(), -anchor.getHeight());
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * EditText and Button count as TextViews here. Children are searched in index order, and the
     * first non-null text wins.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = firstText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
