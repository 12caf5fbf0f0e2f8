/*
 * Base activity that gives each screen the same set-up order and shared helpers. onCreate calls
 * initLayout, initView and initData in that order, so views exist before a subclass looks them up
 * and data is loaded into finished views. initLayout sets the layout, finds the first TitleBar in
 * the view tree, routes its clicks here and sets up the status bar. A counted wait dialog is
 * shared by showDialog, hideDialog and the HTTP callbacks, which open it when a request starts and
 * close it when the last one ends.
 */
package com.peldavex.ai.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.Toaster;
import com.peldavex.ai.http.model.HttpData;

import java.io.Serializable;

import app.base.ActivityLauncher;
import app.base.BaseDialog;
import app.resource.R;
import locale.LocaleUtils;

/**
 *    desc   : 业务 Activity 基类：布局、标题栏、状态栏、等待对话框、Toast 与网络请求回调
 */
public abstract class AppActivity extends ActivityLauncher
        implements OnHttpListener<Object>, View.OnClickListener, OnTitleBarListener {

    /**
     * The first TitleBar found under the content view; null when the layout has none.
     */
    private TitleBar titleBar;
    private ImmersionBar statusBarConfig;
    private BaseDialog.Builder<?> waitDialog;
    /**
     * showDialog calls not yet matched by hideDialog; the dialog is dismissed when this reaches 0.
     */
    private int dialogCount;

    /**
     * A value of 0 or less makes initLayout set no content view, leaving that to the subclass.
     */
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void attachBaseContext(Context base) {
        // Resources of this activity are loaded through the context that LocaleUtils returns.
        super.attachBaseContext(LocaleUtils.INSTANCE.attach(base));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    protected void initActivity() {
        initLayout();
        initView();
        initData();
    }

    protected void initLayout() {
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        // The search starts at android.R.id.content, so it covers the whole layout just set.
        titleBar = findTitleBar(getContentView());
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
            // An empty activity title leaves whatever title the layout gave the bar.
            if (!TextUtils.isEmpty(getTitle())) titleBar.setTitle(getTitle());
        }
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
            if (titleBar != null) ImmersionBar.setTitleBar(this, titleBar);
        }
    }

    public ViewGroup getContentView() {
        return findViewById(android.R.id.content);
    }

    public Context getContext() {
        return this;
    }

    /**
     * Depth-first, in child order: the first TitleBar met is returned, null if none.
     */
    static TitleBar findTitleBar(View view) {
        if (view instanceof TitleBar) return (TitleBar) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar bar = findTitleBar(group.getChildAt(i));
                if (bar != null) return bar;
            }
        }
        return null;
    }

    @Nullable
    public TitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before initLayout has run, titleBar is still null and only the activity title changes.
        super.setTitle(title);
        if (titleBar != null) titleBar.setTitle(title);
    }

    @Override
    public void onLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onTitleClick(View view) {}

    @Override
    public void onRightClick(View view) {}

    /** Whether this screen sets up the status bar (ImmersionBar). */
    public boolean isStatusBarEnabled() {
        return true;
    }

    public boolean isStatusBarDarkFont() {
        return true;
    }

    public ImmersionBar getStatusBarConfig() {
        // Built once on first use, so isStatusBarDarkFont is read only at that moment.
        if (statusBarConfig == null) {
            statusBarConfig = createStatusBarConfig();
        }
        return statusBarConfig;
    }

    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont());
    }

    @Override
    public void onClick(View view) {}

    /**
     * Ids that are not found are skipped; every view found reports to onClick(View).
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

    /** Whether a touch outside the focused input field hides the soft keyboard. */
    public boolean isDispatchTouchEventEnabled() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so each new touch decides once whether the keyboard goes.
        if (isDispatchTouchEventEnabled() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            if (focus instanceof EditText) {
                int[] location = new int[2];
                focus.getLocationOnScreen(location);
                float x = ev.getRawX();
                float y = ev.getRawY();
                // The test uses screen coordinates: with a field spanning x 100 to 500, a press at
                // x 520 hides the keyboard and clears focus, while one at x 300 keeps both.
                if (x < location[0] || x > location[0] + focus.getWidth()
                        || y < location[1] || y > location[1] + focus.getHeight()) {
                    hideKeyboard(focus);
                    focus.clearFocus();
                }
            }
        }
        // The event always continues to the views, so the touched view still gets its click.
        return super.dispatchTouchEvent(ev);
    }

    public void showKeyboard(View view) {
        if (view == null) return;
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void finish() {
        // Run before finishing, while the focused view still has a window token; hideKeyboard
        // returns at once when nothing has focus.
        hideKeyboard(getCurrentFocus());
        super.finish();
    }

    @Nullable
    public Bundle getBundle() {
        return getIntent().getExtras();
    }

    public String getString(String key) {
        // Reads an intent extra, unlike Activity.getString(int); null when the key is absent.
        return getIntent().getStringExtra(key);
    }

    public int getInt(String key) {
        return getIntent().getIntExtra(key, 0);
    }

    public boolean getBoolean(String key) {
        return getIntent().getBooleanExtra(key, false);
    }

    @SuppressWarnings("unchecked")
    public <S extends Serializable> S getSerializable(String key) {
        // The cast is unchecked: a value of another type throws ClassCastException where the
        // caller assigns it.
        return (S) getIntent().getSerializableExtra(key);
    }

    @SuppressWarnings("unchecked")
    public <P extends Parcelable> P getParcelable(String key) {
        return (P) getIntent().getParcelableExtra(key);
    }

    public void toast(CharSequence text) {
        // Null or empty text shows nothing, so a request that fails with no message gives no
        // toast.
        if (!TextUtils.isEmpty(text)) Toaster.show(text);
    }

    public void toast(@StringRes int id) {
        toast(getString(id));
    }

    public void toastSuccess(CharSequence text) {
        toast(text);
    }

    public void toastWait(CharSequence text) {
        toast(text);
    }

    public void showDialog() {
        showDialog(null);
    }

    /** Shows the wait dialog; each call needs one hideDialog(). */
    public void showDialog(@Nullable String message) {
        // On a finishing or destroyed activity neither the count nor the dialog changes.
        if (isFinishing() || isDestroyed()) return;
        dialogCount++;
        if (waitDialog == null) {
            // Built once and reused; it cannot be cancelled, so only hideDialog closes it.
            waitDialog = new BaseDialog.Builder<>(this)
                    .setContentView(R.layout.wait_dialog)
                    .setCancelable(false);
        }
        TextView messageView = waitDialog.findViewById(R.id.tv_wait_message);
        if (messageView != null) {
            // The text is set on each call, even while the dialog shows, so the latest caller's
            // message wins; null or empty shows common_loading.
            messageView.setText(TextUtils.isEmpty(message) ? getString(R.string.common_loading) : message);
        }
        if (!waitDialog.isShowing()) waitDialog.show();
    }

    public void hideDialog() {
        // Two requests start (count 2); the first ends (1) and the dialog stays; the second ends
        // (0) and it closes. An unmatched hideDialog leaves the count at 0.
        if (dialogCount > 0) dialogCount--;
        if (dialogCount == 0 && waitDialog != null) waitDialog.dismiss();
    }

    @Override
    public void onHttpStart(IRequestApi api) {
        showDialog();
    }

    @Override
    public void onHttpSuccess(Object result) {
        // Only HttpData results show their message, and an empty message shows nothing.
        if (result instanceof HttpData) toast(((HttpData<?>) result).getMessage());
    }

    @Override
    public void onHttpFail(Throwable throwable) {
        toast(throwable.getMessage());
    }

    @Override
    public void onHttpEnd(IRequestApi api) {
        hideDialog();
    }

    @Override
    protected void onDestroy() {
        // The wait dialog is dismissed and dropped so it does not outlive the activity's window.
        if (waitDialog != null) waitDialog.dismiss();
        waitDialog = null;
        super.onDestroy();
    }
}
