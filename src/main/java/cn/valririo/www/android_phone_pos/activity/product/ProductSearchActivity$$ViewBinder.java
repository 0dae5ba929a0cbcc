/*
 * Connects ProductSearchActivity to its layout: bind looks up ten views by id in source and stores
 * each in the matching target field, and gives four of them click listeners. All four listeners
 * forward to the one target.onClick, which switches on the view id. unbind clears the same ten
 * fields so the activity no longer holds the views, but it leaves the listeners attached.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class ProductSearchActivity$$ViewBinder<T extends ProductSearchActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted field description when the layout lacks the id,
        // and castView casts to the field's declared type. A missing or mistyped view therefore
        // fails here during bind rather than showing up later as a null field.
        target.titleBar = finder.castView((View) finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'"), R.id.title_bar, "field 'titleBar'");
        target.keywordEt = finder.castView((View) finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'"), R.id.keyword_et, "field 'keywordEt'");
        // The view is looked up once and used for both the field and its click listener. The local
        // view variable is reassigned for each clickable view below.
        View view = (View) finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onClick'");
        target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
        // DebouncingOnClickListener suppresses repeat clicks that arrive in quick succession, so a
        // fast double tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.listView = finder.castView((View) finder.findRequiredView(source, R.id.list_view, "field 'listView'"), R.id.list_view, "field 'listView'");
        target.mainCarIv = finder.castView((View) finder.findRequiredView(source, R.id.main_car_iv, "field 'mainCarIv'"), R.id.main_car_iv, "field 'mainCarIv'");
        target.amountSymbolTv = finder.castView((View) finder.findRequiredView(source, R.id.amount_symbol_tv, "field 'amountSymbolTv'"), R.id.amount_symbol_tv, "field 'amountSymbolTv'");
        target.amountTv = finder.castView((View) finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'");
        view = (View) finder.findRequiredView(source, R.id.shopping_card_ll, "field 'shoppingCardLl' and method 'onClick'");
        target.shoppingCardLl = finder.castView(view, R.id.shopping_card_ll, "field 'shoppingCardLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.right_iv, "field 'rightIv' and method 'onClick'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.system_keyboard_ll, "field 'systemKeyboardLl' and method 'onClick'");
        target.systemKeyboardLl = finder.castView(view, R.id.system_keyboard_ll, "field 'systemKeyboardLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Must mirror bind: each field assigned there is set to null here. A field added to bind but
     * not here would keep its view referenced after unbinding.
     */
    @Override
    public void unbind(T target) {
        target.titleBar = null;
        target.keywordEt = null;
        target.clearIv = null;
        target.listView = null;
        target.mainCarIv = null;
        target.amountSymbolTv = null;
        target.amountTv = null;
        target.shoppingCardLl = null;
        target.rightIv = null;
        target.systemKeyboardLl = null;
    }
}
