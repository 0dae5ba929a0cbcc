/*
 * Adds no behaviour to Volley's NetworkImageView. Its three constructors forward to the
 * superclass, so the view can be built in code or inflated from XML, with or without a style.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A logo or avatar picture loaded from a URL.
 */
public class AvatarView extends NetworkImageView {

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
