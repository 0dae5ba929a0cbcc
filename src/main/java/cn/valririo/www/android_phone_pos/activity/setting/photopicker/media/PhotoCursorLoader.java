/*
 * Builds one MediaStore image query over external storage. It uses a MIME-type selection with two
 * or three placeholders and the matching arguments, sorted by date added with the newest first.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.media;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * Loads the device's pictures (JPEG, PNG, and GIF when asked), newest first, with their album.
 */
public class PhotoCursorLoader extends CursorLoader {

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
    };

    public PhotoCursorLoader(Context context, boolean showGif) {
        // The placeholder count in the selection must match the argument array; with showGif, both
        // gain the gif entry, giving three of each.
        super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                        + (showGif ? " or " + MediaStore.Images.Media.MIME_TYPE + "=?" : ""),
                showGif ? new String[]{"image/jpeg", "image/png", "image/gif"} : new String[]{"image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
    }
}
