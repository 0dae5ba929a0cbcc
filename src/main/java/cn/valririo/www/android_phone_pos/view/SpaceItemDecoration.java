/*
 * Sets item offsets so that spanCount columns get equal gaps and equal widths, with space at the
 * outer edges as well.
 */
package cn.valririo.www.android_phone_pos.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing around RecyclerView items laid out in spanCount columns.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int space;

    public SpaceItemDecoration(int spanCount, int space) {
        this.spanCount = spanCount;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // With spanCount 3 and space 30, the columns get left/right insets of 30/10, 20/20 and
        // 10/30. That gives gaps of 30 between columns and a total inset of 40 for every item.
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        // Only the first row gets a top inset. Every item gets a bottom inset, so rows end up one
        // space apart.
        if (position < spanCount) {
            outRect.top = space;
        }
        outRect.bottom = space;
    }
}
