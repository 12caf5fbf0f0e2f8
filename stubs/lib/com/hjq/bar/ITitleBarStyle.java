// Stand-in for TitleBar (com.hjq.bar), not served by any registry: the members this app calls, as a plain FrameLayout.
package com.hjq.bar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/** The look of a TitleBar. Sizes and paddings are in px. */
public interface ITitleBarStyle {
    TextView createLeftView(Context context);

    TextView createTitleView(Context context);

    TextView createRightView(Context context);

    Drawable getTitleBarBackground(Context context);

    /** The left view's default icon. */
    Drawable getBackButtonDrawable(Context context);

    Drawable getLeftTitleBackground(Context context);

    boolean isLineVisible(Context context);

    Drawable getLineDrawable(Context context);

    int getLineSize(Context context);

    float getLeftTitleSize(Context context);

    float getTitleSize(Context context);

    float getRightTitleSize(Context context);

    ColorStateList getLeftTitleColor(Context context);

    ColorStateList getTitleColor(Context context);

    ColorStateList getRightTitleColor(Context context);

    /** A Typeface style (Typeface.NORMAL, BOLD...). */
    int getTitleStyle(Context context);

    int getLeftHorizontalPadding(Context context);

    int getTitleHorizontalPadding(Context context);

    int getRightHorizontalPadding(Context context);

    int getChildVerticalPadding(Context context);

    int getLeftIconPadding(Context context);

    int getTitleIconPadding(Context context);

    int getRightIconPadding(Context context);
}
