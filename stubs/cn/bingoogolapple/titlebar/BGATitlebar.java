// Stand-in for cn.bingoogolapple.titlebar.BGATitlebar (BGATitlebar library): a title bar with left, title and right texts; clicks go to a delegate.
package cn.bingoogolapple.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

public class BGATitlebar extends RelativeLayout {

    private final CheckedTextView leftCtv;
    private final CheckedTextView titleCtv;
    private final CheckedTextView rightCtv;
    private a_2 delegate;

    public BGATitlebar(Context context) {
        this(context, null);
    }

    /**
     * In this stub the layout attributes reach only RelativeLayout, unlike the library, which also
     * reads its own title bar attributes such as the three texts. Here those texts start empty
     * until they are set through the getters.
     */
    public BGATitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftCtv = new CheckedTextView(context);
        titleCtv = new CheckedTextView(context);
        rightCtv = new CheckedTextView(context);

        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftCtv.setGravity(Gravity.CENTER_VERTICAL);
        addView(leftCtv, leftParams);

        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        titleCtv.setGravity(Gravity.CENTER);
        addView(titleCtv, titleParams);

        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightCtv.setGravity(Gravity.CENTER_VERTICAL);
        addView(rightCtv, rightParams);

        leftCtv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.gO();
                }
            }
        });
        titleCtv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClickTitleCtv();
                }
            }
        });
        rightCtv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClickRightCtv();
                }
            }
        });
    }

    public void setDelegate(a_2 delegate) {
        this.delegate = delegate;
    }

    public CheckedTextView getLeftCtv() {
        return leftCtv;
    }

    public CheckedTextView getTitleCtv() {
        return titleCtv;
    }

    public CheckedTextView getRightCtv() {
        return rightCtv;
    }

    /** Told about clicks on the bar; gO() is the left (back) text. */
    public static class a_2 {

        public void gO() {
        }

        public void onClickTitleCtv() {
        }

        public void onClickRightCtv() {
        }
    }
}
