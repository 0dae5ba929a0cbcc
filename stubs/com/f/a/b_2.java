// Stand-in for com.f.a.b_2 (an obfuscated RecyclerView divider library): a horizontal divider between list items, built with b_2.a_2.
package com.f.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class b_2 extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int marginLeft;
    private final int marginRight;
    private final int size;

    b_2(int color, int size, int marginLeft, int marginRight) {
        this.paint.setColor(color);
        this.size = size;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        outRect.set(0, 0, 0, position >= 0 && position < count - 1 ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position < 0 || position >= count - 1) {
                continue;
            }
            int top = child.getBottom();
            c.drawRect(left, top, right, top + size, paint);
        }
    }

    /** Builder: bg(left, right) margins, ir(color resource), is(size px), WT() builds. */
    public static class a_2 {

        private final Context context;
        private int marginLeft;
        private int marginRight;
        private int color = 0xFFDDDDDD;
        private int size = 1;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 bg(int marginLeft, int marginRight) {
            this.marginLeft = marginLeft;
            this.marginRight = marginRight;
            return this;
        }

        public a_2 ir(int colorResId) {
            this.color = ContextCompat.getColor(context, colorResId);
            return this;
        }

        public a_2 is(int size) {
            this.size = size;
            return this;
        }

        public b_2 WT() {
            return new b_2(color, size, marginLeft, marginRight);
        }
    }
}
