/*
 * Lets screens start another activity with a callback instead of overriding onActivityResult, and
 * lets them post main-thread work tied to this activity. startActivityForResult stores the
 * callback in resultCallbacks under an unused request code. onActivityResult looks that code up,
 * removes it and runs the callback once; codes without a callback go to the superclass. post and
 * postDelayed queue work on one shared main-looper Handler with this activity as the token, so
 * removeCallbacks, which onDestroy also calls, drops only this activity's pending runnables.
 */
package app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

/**
 *    desc   : 可以回调 Activity 结果的 Activity 基类
 */
public abstract class ActivityLauncher extends AppCompatActivity {

    /**
     * Static and shared by every activity; the token given in postDelayed keeps each activity's
     * messages apart.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final SparseArray<ActivityResultCallback> resultCallbacks = new SparseArray<>(1);

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    public void startActivityForResult(Class<? extends Activity> clazz, ActivityResultCallback callback) {
        startActivityForResult(new Intent(this, clazz), null, callback);
    }

    public void startActivityForResult(Intent intent, ActivityResultCallback callback) {
        startActivityForResult(intent, null, callback);
    }

    /** The request code is random (below 65536), so callers never pick one. */
    public void startActivityForResult(Intent intent, @Nullable Bundle options, ActivityResultCallback callback) {
        int requestCode;
        do {
            // Math.pow(2, 16) is 65536, so codes fall in 0..65535; the loop draws again while a
            // code still has a pending callback, so two open requests never share one.
            requestCode = new Random().nextInt((int) Math.pow(2, 16));
        } while (resultCallbacks.get(requestCode) != null);
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ActivityResultCallback callback = resultCallbacks.get(requestCode);
        // A code this class did not assign gets the normal handling in the superclass.
        if (callback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Removed before the call, so the callback runs at most once and its code can be drawn
        // again.
        resultCallbacks.remove(requestCode);
        callback.onActivityResult(resultCode, data);
    }

    public boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        // A negative delay is clamped to 0. The returned boolean is the Handler's own result.
        return HANDLER.postAtTime(runnable, this, android.os.SystemClock.uptimeMillis() + Math.max(delayMillis, 0));
    }

    public void removeCallbacks() {
        HANDLER.removeCallbacksAndMessages(this);
    }

    @Override
    protected void onDestroy() {
        // Pending runnables are dropped so they do not run after the activity is gone.
        removeCallbacks();
        super.onDestroy();
    }

    public interface ActivityResultCallback {
        void onActivityResult(int resultCode, @Nullable Intent data);
    }

    /** The same callback under the name some screens use. */
    public interface OnActivityCallback extends ActivityResultCallback {
    }
}
