/*
 * Adds title bar handling: finds the title bar in the view and makes this fragment its listener.
 * When a subclass returns true from isStatusBarEnabled, it applies an immersive status bar on view
 * creation and on every resume. A left click goes back through the host.
 */
package com.peldavex.ai.app;

import android.view.View;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

/**
 *    desc   : 带标题栏的 Fragment 基类；开启状态栏时由自己设置沉浸式状态栏
 */
public abstract class TitleBarFragment<A extends AppActivity> extends AppFragment<A> implements OnTitleBarListener {

    private TitleBar titleBar;
    private ImmersionBar statusBarConfig;

    @Override
    public void onViewCreated(View view, @Nullable android.os.Bundle savedInstanceState) {
        titleBar = AppActivity.findTitleBar(view);
        if (titleBar != null) titleBar.setOnTitleBarListener(this);
        if (isStatusBarEnabled()) {
            // Runs before super.onViewCreated, so the status bar is set before initView and
            // initData.
            getStatusBarConfig().init();
            if (titleBar != null) ImmersionBar.setTitleBar(this, titleBar);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isStatusBarEnabled()) getStatusBarConfig().init();
    }

    @Nullable
    public TitleBar getTitleBar() {
        return titleBar;
    }

    public boolean isStatusBarEnabled() {
        return false;
    }

    public boolean isStatusBarDarkFont() {
        // Dark font is the default while detached.
        return getAttachActivity() == null || getAttachActivity().isStatusBarDarkFont();
    }

    public ImmersionBar getStatusBarConfig() {
        // Built once and cached; isStatusBarDarkFont is read only at that moment.
        if (statusBarConfig == null) {
            statusBarConfig = ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont());
        }
        return statusBarConfig;
    }

    @Override
    public void onLeftClick(View view) {
        if (getAttachActivity() != null) getAttachActivity().onBackPressed();
    }

    @Override
    public void onTitleClick(View view) {}

    @Override
    public void onRightClick(View view) {}
}
