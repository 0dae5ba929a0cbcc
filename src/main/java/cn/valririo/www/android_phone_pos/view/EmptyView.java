/*
 * A TextView whose text is centered, in place of a list that has no items. Both constructors set
 * the gravity, so views made in code and inflated from XML look the same.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The text shown in place of an empty list.
 */
public class EmptyView extends TextView {

    public EmptyView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setEmptyText(String text) {
        setText(text);
    }
}
