/*
 * Shows a fixed String array in a list widget, each row a padded TextView, with text, item and id
 * all taken from the array index.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner of fixed text options; the item id is the position.
 */
public class OptionSpinnerAdapter extends BaseAdapter {

    /**
     * The caller's array, read directly on each call.
     */
    private final String[] options;

    public OptionSpinnerAdapter(String[] options) {
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row only when it is a TextView; padding is 8dp in pixels, e.g. 24 px
        // at density 3.
        TextView optionTv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        optionTv.setPadding(pad, pad, pad, pad);
        optionTv.setText(options[position]);
        return optionTv;
    }
}
