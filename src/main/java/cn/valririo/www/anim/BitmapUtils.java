package cn.valririo.www.anim;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.valririo.www.app.PosApplication;
import cn.valririo.www.log.AppLogger;

/**
 * Image files and image paths. Product image paths are stored relative to the image host; they
 * are used with forward slashes and no leading slash.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replace('\\', '/').trim();
        while (p.contains("//")) {
            p = p.replace("//", "/");
        }
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    public static String resolveImagePath(String path) {
        return normalizePath(path);
    }

    public static String resolvePath(String path) {
        return normalizePath(path);
    }

    public static String convertImagePath(String path) {
        return normalizePath(path);
    }

    public static String getSmallImagePath(String path) {
        return normalizePath(path);
    }

    /** Writes the bitmap as PNG; false when it can't be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            AppLogger.logError(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                    // nothing left to do
                }
            }
        }
    }

    /** The file path behind a media content URI, or the text itself when it is a path. */
    public static String getRealPathFromUri(String uri) {
        if (uri == null) {
            return null;
        }
        Uri contentUri = Uri.parse(uri);
        if (!"content".equals(contentUri.getScheme())) {
            return contentUri.getPath();
        }
        Cursor cursor = PosApplication.getInstance().getContentResolver()
                .query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
