/*
 * Keeps the living activities in order, with the most recently created or resumed one last, and
 * passes create, resume, pause and destroy on to every added Callback. Once init registers the
 * stack with the Application, onActivityCreated and onActivityResumed move an activity to the end
 * of the list and onActivityDestroyed removes it, so top() follows what the user last brought
 * forward. The finishing methods and every callback dispatch loop over a snapshot, so the lists
 * can change while a loop runs.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : Activity 栈管理：按顺序记住存活的 Activity（最近创建或回到前台的在栈顶），
 *             并把生命周期转给登记的 Callback
 *
 * AppApplication calls {@link #init(Application)} once in onCreate; it registers this stack for
 * the activity lifecycle. Until then {@link #getApplication()} throws.
 */
public final class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStack INSTANCE = new ActivityStack();

    /** Oldest first; the last one is the top. */
    private final List<Activity> activities = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();
    private Application application;

    private ActivityStack() {
    }

    public static ActivityStack get() {
        return INSTANCE;
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    /** Remembers the application and registers the stack for its activities' lifecycle; a second call does nothing. */
    public void init(@NonNull Application application) {
        // Passing the same application again returns here, so the stack is never registered twice
        // and never receives each lifecycle event twice.
        if (this.application == application) {
            return;
        }
        // A different application replaces the earlier one, and the stack is unregistered from the
        // old one first so only the newest application feeds it.
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    @NonNull
    public Application getApplication() {
        if (application == null) {
            throw new IllegalStateException("ActivityStack.init(application) has not been called");
        }
        return application;
    }

    /** The activity on top: the latest one created or resumed that is not destroyed yet. */
    @Nullable
    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Nullable
    public Activity getTopActivity() {
        return top();
    }

    /** Finishes every living activity of exactly this class. */
    public void finishActivity(@Nullable Class<? extends Activity> clazz) {
        if (clazz == null) {
            return;
        }
        // Loops over a snapshot, so the live list can change while activities are being finished.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == clazz && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Finishes every living activity, top first. */
    public void finishAll() {
        List<Activity> copy = new ArrayList<>(activities);
        // Walks the snapshot from its end, so the top activity is finished first; activities
        // already finishing are skipped rather than finished again.
        for (int i = copy.size() - 1; i >= 0; i--) {
            Activity activity = copy.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void add(@NonNull Callback callback) {
        // A callback added twice is stored once, so a single remove call takes it out completely.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void remove(@NonNull Callback callback) {
        callbacks.remove(callback);
    }

    private void moveToTop(Activity activity) {
        // Removing and then appending puts the activity last; one that is not yet listed is simply
        // appended. For example, resuming A in [A, B, C] gives [B, C, A].
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        moveToTop(activity);
        // Callbacks are dispatched from a copy, so a callback can add or remove callbacks without
        // a ConcurrentModificationException.
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Resuming an older activity, such as returning to it with Back, makes it the top again.
        moveToTop(activity);
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Pausing leaves the order unchanged; only creation, resuming and destruction move
        // activities.
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // The activity is removed before callbacks are told, so top() called from onDestroy no
        // longer returns it.
        activities.remove(activity);
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onDestroy(activity);
        }
    }

    /** Told of every activity's lifecycle while added. */
    public interface Callback {

        default void onCreate(@NonNull Activity activity) {
        }

        default void onResume(@NonNull Activity activity) {
        }

        default void onPause(@NonNull Activity activity) {
        }

        default void onDestroy(@NonNull Activity activity) {
        }
    }
}
