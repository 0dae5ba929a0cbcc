/*
 * Draws a thin divider strip under each RecyclerView child. getItemOffsets reserves dividerHeight
 * pixels below every item, and onDraw paints a rectangle into that gap. Each strip starts
 * paddingStart pixels inside the list's left padding and ends at the right padding edge. Its
 * colour comes from the listDivider colour resource.
 */
package cn.valririo.www.android_phone_pos.activity.weborder.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Height in pixels of the gap left under each item and of the strip painted into it.
     */
    private int dividerHeight;
    /**
     * Extra left inset added after the RecyclerView's own left padding, so the divider can start
     * past an icon or margin.
     */
    private int paddingStart;

    private Paint mPaint;

    public ListDividerDecoration(int dividerHeight, int paddingStart) {
        this.dividerHeight = dividerHeight;
        this.paddingStart = paddingStart;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(UiHelper.getColor(R.color.listDivider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition == state.getItemCount()) {
            return;
        }

        // The space goes only under the item (the bottom inset), so the first row has no line
        // above it.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + paddingStart;
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The item's current Y translation is added so the divider follows a row while it is
            // animating, rather than staying at its resting position.
            final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + dividerHeight;

            c.drawRect(left, top, right, bottom, mPaint);
        }
    }
}
