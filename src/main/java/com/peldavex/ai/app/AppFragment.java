/*
 * Base fragment that inflates its layout once and keeps the root view, so a recreated fragment
 * view reuses the same views and skips initView and initData. onResume sorts each resume into a
 * first resume, a return after the host activity paused, or a plain re-resume. It learns of host
 * pauses from a lifecycle observer that onAttach adds and onDetach removes. Toasts, dialogs,
 * posting and HTTP callbacks go to the host activity while attached and do nothing once detached.
 */
package com.peldavex.ai.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.OnHttpListener;

import java.io.Serializable;

/**
 *    desc   : 业务 Fragment 基类，委托宿主 AppActivity 显示对话框与 Toast
 */
public abstract class AppFragment<A extends AppActivity> extends Fragment
        implements OnHttpListener<Object>, View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach; each delegate checks it for null so calls after
     * detach are dropped.
     */
    private A activity;
    /** Kept while the fragment lives: a pager page shows its view again, with the views it cached. */
    private View rootView;
    /**
     * True when onCreateView returned the cached rootView; onViewCreated reads it to skip
     * initialisation.
     */
    private boolean viewKept;
    /**
     * False until the first onResume after a fresh inflation.
     */
    private boolean resumed;
    /**
     * Set by the observer when the host pauses; onResume reads and clears it.
     */
    private boolean activityPaused;

    /**
     * Only ON_PAUSE is used: a pager page switch resumes the fragment without pausing the host, so
     * this flag tells the two cases apart.
     */
    private final LifecycleEventObserver activityObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_PAUSE) activityPaused = true;
    };

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Because of erasure, the cast is only checked against AppActivity.
        activity = (A) requireActivity();
        activity.getLifecycle().addObserver(activityObserver);
    }

    @Override
    public void onDetach() {
        // The observer is removed before the reference is dropped, so the host stops reporting to
        // a detached fragment.
        if (activity != null) activity.getLifecycle().removeObserver(activityObserver);
        activity = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewKept = rootView != null;
        // Returns the same view object, so views found earlier stay valid.
        if (viewKept) return rootView;
        // A fresh view makes the next resume count as the first again.
        resumed = false;
        // A layout id of 0 or less gives no view, and the framework then skips onViewCreated.
        rootView = getLayoutId() > 0 ? inflater.inflate(getLayoutId(), container, false) : null;
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A kept view was set up already; running init again would rebind it.
        if (viewKept) return;
        initView();
        initData();
    }

    /**
     * The first resume calls onFragmentResume(true); coming back from another activity calls
     * onActivityResume(); becoming the current page again calls onFragmentResume(false).
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = true;
            // Drops a pause seen before the first resume so the next resume is not taken as a
            // return from another activity.
            activityPaused = false;
            onFragmentResume(true);
        } else if (activityPaused) {
            activityPaused = false;
            onActivityResume();
        } else {
            onFragmentResume(false);
        }
    }

    protected void onFragmentResume(boolean first) {}

    protected void onActivityResume() {}

    public A getAttachActivity() {
        return activity;
    }

    /** The host's context, or null while detached. */
    public Context getNonNullContext() {
        return activity != null ? activity : getContext();
    }

    public <V extends View> V findViewById(int id) {
        // Searches only the kept root view, so it returns null before inflation or when there is
        // no layout.
        return rootView == null ? null : rootView.findViewById(id);
    }

    /**
     * Ids with no matching view are skipped, so call this after the views exist, e.g. in initView.
     */
    public void setOnClickListener(int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) view.setOnClickListener(this);
        }
    }

    public void setOnClickListener(View... views) {
        for (View view : views) {
            if (view != null) view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {}

    @Nullable
    public Bundle getBundle() {
        return getArguments();
    }

    public String getString(String key) {
        Bundle bundle = getArguments();
        return bundle == null ? null : bundle.getString(key);
    }

    public int getInt(String key) {
        Bundle bundle = getArguments();
        // A missing bundle and a missing key both give 0.
        return bundle == null ? 0 : bundle.getInt(key);
    }

    public boolean getBoolean(String key) {
        Bundle bundle = getArguments();
        return bundle != null && bundle.getBoolean(key);
    }

    @SuppressWarnings("unchecked")
    public <S extends Serializable> S getSerializable(String key) {
        Bundle bundle = getArguments();
        return bundle == null ? null : (S) bundle.getSerializable(key);
    }

    public <P extends Parcelable> P getParcelable(String key) {
        Bundle bundle = getArguments();
        return bundle == null ? null : bundle.getParcelable(key);
    }

    public void startActivity(Class<? extends Activity> clazz) {
        // requireContext throws if the fragment is not attached.
        startActivity(new android.content.Intent(requireContext(), clazz));
    }

    public void finish() {
        // Skipped when the host is already finishing, so finish is not requested twice.
        if (activity != null && !activity.isFinishing()) activity.finish();
    }

    public boolean post(Runnable runnable) {
        // Returns false while detached, meaning the runnable was not queued.
        return activity != null && activity.post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return activity != null && activity.postDelayed(runnable, delayMillis);
    }

    public void hideKeyboard(View view) {
        if (activity != null) activity.hideKeyboard(view);
    }

    public void toast(CharSequence text) {
        if (activity != null) activity.toast(text);
    }

    public void toast(@StringRes int id) {
        if (activity != null) activity.toast(id);
    }

    /**
     * Shows a plain toast; it has no separate success or wait style.
     */
    public void toastSuccess(CharSequence text) {
        toast(text);
    }

    public void toastWait(CharSequence text) {
        toast(text);
    }

    public void showDialog() {
        if (activity != null) activity.showDialog();
    }

    public void showDialog(String message) {
        if (activity != null) activity.showDialog(message);
    }

    public void hideDialog() {
        if (activity != null) activity.hideDialog();
    }

    /**
     * Each HTTP callback is forwarded so the host shows its dialogs and errors; while detached,
     * callbacks are dropped.
     */
    @Override
    public void onHttpStart(IRequestApi api) {
        if (activity != null) activity.onHttpStart(api);
    }

    @Override
    public void onHttpSuccess(Object result) {
        if (activity != null) activity.onHttpSuccess(result);
    }

    @Override
    public void onHttpFail(Throwable throwable) {
        if (activity != null) activity.onHttpFail(throwable);
    }

    @Override
    public void onHttpEnd(IRequestApi api) {
        if (activity != null) activity.onHttpEnd(api);
    }
}
