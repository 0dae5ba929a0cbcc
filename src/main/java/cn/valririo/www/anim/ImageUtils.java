package cn.valririo.www.anim;

import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtils {

    private ImageUtils() {
    }

    /** True when the file decodes as an image (only its size is read). */
    public static boolean isImage(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
