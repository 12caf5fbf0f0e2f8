// Stand-in for XXPermissions (com.hjq.permissions), not served by any registry: the members this app calls, over ContextCompat.
package com.hjq.permissions;

/** Permission names. */
public final class Permission {
    public static final String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";

    private Permission() {
    }
}
