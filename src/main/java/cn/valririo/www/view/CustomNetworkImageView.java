/*
 * onLayout decides what the view shows. A stored local bitmap is reapplied, a set localImage flag
 * keeps the current picture, and otherwise Volley's layout loads the URL. setImageUrl clears both
 * local settings, so whichever source was set last decides.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that can also show a local bitmap; a local bitmap wins over the URL.
 */
public class CustomNetworkImageView extends NetworkImageView {

    private Bitmap localBitmap;
    // True while the view shows a picture set directly (setImageBitmap), which layout keeps.
    private boolean localImage;

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLocalImage(boolean localImage) {
        this.localImage = localImage;
    }

    public void setLocalImageBitmap(Bitmap bitmap) {
        localBitmap = bitmap;
        // A null clears the stored bitmap but leaves the shown picture; the next layout then falls
        // to the localImage flag or the URL.
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Cleared before super so the next layout loads the URL rather than keeping an earlier
        // local picture.
        localBitmap = null;
        localImage = false;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (localBitmap != null) {
            // Reapplied on each layout. Returning skips super.onLayout, which would otherwise load
            // the URL image over it.
            setImageBitmap(localBitmap);
            return;
        }
        if (localImage) {
            return;
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
