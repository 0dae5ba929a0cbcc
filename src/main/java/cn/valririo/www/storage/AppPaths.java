package cn.valririo.www.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's working folders: images, covers and the second-screen adverts.
 */
public class AppPaths {
    public static String rootPath;
    public static String basePath;
    public static String imageRootDir;
    public static String imageDir;
    public static String adPrimaryDir;
    public static String adSecondaryDir;

    /**
     * @param external true to use the app's folder on external storage when it is mounted
     */
    public static void initDirs(Context context, boolean external) {
        File root = null;
        if (external && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalFilesDir(null);
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        rootPath = root.getAbsolutePath();
        basePath = rootPath + "/";
        imageRootDir = basePath + "image/";
        imageDir = imageRootDir;
        adPrimaryDir = basePath + "ad/primary/";
        adSecondaryDir = basePath + "ad/secondary/";

        String[] dirs = {basePath + "cover/", imageRootDir, imageDir + "cover/", adPrimaryDir, adSecondaryDir};
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists() && !file.mkdirs()) {
                throw new IllegalStateException("cannot create " + dir);
            }
        }
    }
}
