/*
 * Checks runtime permissions against the application context from PosApplication.getInstance().
 * That context is set in the main process's onCreate, so these checks must run after it.
 */
package cn.valririo.www.app;

import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {
    /**
     * 是否存在未允许的权限
     *
     * @param permissions 要检查的权限
     */
    public static boolean anyPermissionMissing(String... permissions) {
        // Below Android M, permissions are granted at install, so nothing is reported missing
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        // Stops at the first denied permission. An empty argument list reports false.
        for (String perm : permissions) {
            if (isPermissionDenied(perm)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否还没有授权
     *
     * @param permission 要检查的权限
     */
    public static boolean isPermissionDenied(String permission) {
        // Compares only against PERMISSION_DENIED, so any other result counts as granted.
        return android.support.v4.content.ContextCompat.checkSelfPermission(
                PosApplication.getInstance(),
                permission
        ) == PackageManager.PERMISSION_DENIED;
    }
}
