// Stand-in for TitleBar (com.hjq.bar), not served by any registry: the members this app calls, as a plain FrameLayout.
package com.hjq.bar;

import android.view.View;

/**
 * Clicks on a TitleBar's left, title and right views. Override either form: the TitleBar one
 * calls the View one by default.
 */
public interface OnTitleBarListener {
    default void onLeftClick(TitleBar titleBar) {
        onLeftClick((View) titleBar);
    }

    default void onTitleClick(TitleBar titleBar) {
        onTitleClick((View) titleBar);
    }

    default void onRightClick(TitleBar titleBar) {
        onRightClick((View) titleBar);
    }

    default void onLeftClick(View view) {
    }

    default void onTitleClick(View view) {
    }

    default void onRightClick(View view) {
    }
}
