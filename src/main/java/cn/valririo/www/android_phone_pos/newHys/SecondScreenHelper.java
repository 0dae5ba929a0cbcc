/*
 * Lists the image files of the primary advert directory and shows them in one full-screen dialog,
 * swapping the picture through a Runnable that reposts itself on the image view. The dialog sits
 * in a static field, so one advert screen exists at a time; dismiss() closes and clears it, which
 * also ends the swapping loop.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.anim.ImageUtils;
import cn.valririo.www.storage.AppPaths;

/**
 * Shows the downloaded adverts of the main screen full screen while the kiosk is idle, one picture
 * every 5 seconds; a touch closes them.
 */
public class SecondScreenHelper {

    private static final long SWITCH_DELAY = 5000L;

    private static Dialog adDialog;

    public static void showAdScreen(Activity activity) {
        // A finishing activity cannot host the dialog, and a showing one is left running instead
        // of stacked.
        if (activity.isFinishing() || (adDialog != null && adDialog.isShowing())) {
            return;
        }
        final List<File> images = new ArrayList<>();
        File[] files = AppPaths.adPrimaryDir == null ? null : new File(AppPaths.adPrimaryDir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && ImageUtils.isImage(file)) {
                    images.add(file);
                }
            }
        }
        // No images means no dialog; it also keeps index % size below from dividing by zero.
        if (images.isEmpty()) {
            return;
        }

        final ImageView adIv = new ImageView(activity);
        adIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        adIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        adDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adDialog.setContentView(adIv);
        adDialog.show();

        adIv.post(new Runnable() {
            private int index;

            @Override
            public void run() {
                // Nothing removes this callback, so this check is what stops the loop once
                // dismiss() has run.
                if (adDialog == null || !adDialog.isShowing()) {
                    return;
                }
                // The index wraps: with 3 images they show in the order 0, 1, 2, 0, and so on.
                adIv.setImageBitmap(BitmapFactory.decodeFile(images.get(index % images.size()).getAbsolutePath()));
                index++;
                adIv.postDelayed(this, SWITCH_DELAY);
            }
        });
    }

    public static void dismiss() {
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
        }
        adDialog = null;
    }
}
