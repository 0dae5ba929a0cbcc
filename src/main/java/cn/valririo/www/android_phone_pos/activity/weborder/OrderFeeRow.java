package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One "name ........ value" row of an order's fee or payment list; a null value leaves the right
 * side empty.
 */
public class OrderFeeRow {

    private final LinearLayout rowLl;
    private final TextView nameTv;
    private final TextView valueTv;

    public OrderFeeRow(Context context, String name, String value) {
        rowLl = new LinearLayout(context);
        rowLl.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
        rowLl.setPadding(0, pad, 0, pad);
        nameTv = new TextView(context);
        nameTv.setText(name);
        rowLl.addView(nameTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        valueTv = new TextView(context);
        valueTv.setGravity(Gravity.END);
        if (value != null) {
            valueTv.setText(value);
        }
        rowLl.addView(valueTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public View getView() {
        return rowLl;
    }

    /** Typeface style (Typeface.NORMAL, BOLD...) and text colour of the name. */
    public void setNameStyle(int style, int color) {
        nameTv.setTypeface(Typeface.defaultFromStyle(style));
        nameTv.setTextColor(color);
    }

    /** Typeface style and text colour of the value. */
    public void setValueStyle(int style, int color) {
        valueTv.setTypeface(Typeface.defaultFromStyle(style));
        valueTv.setTextColor(color);
    }
}
