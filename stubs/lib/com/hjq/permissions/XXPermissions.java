// Stand-in for XXPermissions (com.hjq.permissions), not served by any registry: the members this app calls, over ContextCompat.
package com.hjq.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/** Permission checks (no request flow). */
public final class XXPermissions {
    private XXPermissions() {
    }

    /**
     * True when every permission is granted. READ_MEDIA_IMAGES, new in Android 13, is checked as
     * READ_EXTERNAL_STORAGE below it.
     */
    public static boolean isGranted(Context context, String... permissions) {
        if (context == null || permissions == null || permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            String p = permission;
            if (Permission.READ_MEDIA_IMAGES.equals(p) && Build.VERSION.SDK_INT < 33) {
                p = Manifest.permission.READ_EXTERNAL_STORAGE;
            }
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
