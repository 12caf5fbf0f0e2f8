/*
 * A static pass-through over Glide's singleton: every method forwards its arguments to the
 * matching static Glide call and returns that result unchanged, so the class keeps no state of its
 * own. The with* methods hand back a RequestManager scoped to the given Activity, Fragment, View
 * or Context. The init, initWithGlide, isInitialized, tearDown and enableHardwareBitmaps group
 * reaches Glide's test-only entry points, hence the VisibleForTesting marks.
 */
package app.glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * Glide 图片加载框架
 */
public final class ImageLoaders {

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void enableHardwareBitmaps() {
        Glide.enableHardwareBitmaps();
    }


    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        // Glide.get builds the singleton on first use, so the first call may do setup work.
        return Glide.get(context);
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        // May return null, as the annotation allows, when no cache directory can be had.
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getNamedPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
        Glide.init(context, builder);
    }


    @SuppressLint("VisibleForTests")
    @Deprecated
    @VisibleForTesting
    public static void initWithGlide(Glide glide) {
        Glide.init(glide);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static boolean isInitialized() {
        return Glide.isInitialized();
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        // Clears the singleton, so a later getGlide or with* call builds a fresh instance.
        Glide.tearDown();
    }

    @NonNull
    @Deprecated
    public static RequestManager withActivity(@NonNull Activity activity) {
        return Glide.with(activity);
    }

    @NonNull
    @Deprecated
    public static RequestManager withFragment(@NonNull android.app.Fragment fragment) {
        return Glide.with(fragment);
    }

    @NonNull
    public static RequestManager withContext(@NonNull Context context) {
        // An application Context yields the application-wide RequestManager, whose requests are
        // not paused or cleared with any screen.
        return Glide.with(context);
    }

    @NonNull
    public static RequestManager withView(@NonNull View view) {
        return Glide.with(view);
    }

    @NonNull
    public static RequestManager withSupportFragment(@NonNull androidx.fragment.app.Fragment fragment) {
        return Glide.with(fragment);
    }

    @NonNull
    public static RequestManager withFragmentActivity(@NonNull FragmentActivity fragmentActivity) {
        return Glide.with(fragmentActivity);
    }

}
