/*
 * Builds a settings row in code rather than from a layout. On the left is a single-line name that
 * fills the spare width; on the right are a short grey value text and a 16 dp icon, which defaults
 * to an arrow. A thin divider is painted along the bottom, inside the horizontal padding. The name
 * comes from android:text in the layout or from setDescription. A null icon removes the icon's
 * slot, so the right text then sits at the padding edge.
 */
package com.peldavex.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import app.resource.R;

/**
 *    desc   : 设置栏：左边是这一项的名称（布局里的 android:text），右边是文字和图标（默认一个箭头），底部一条分割线
 */
public class SettingBar extends LinearLayout {

    private final TextView leftView;
    private final TextView rightView;
    private final ImageView rightIconView;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int lineHeight;

    public SettingBar(Context context) {
        this(context, null);
    }

    public SettingBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(16);
        // Vertical padding is 0, so the row's height comes from its children or its layout params.
        setPadding(padding, 0, padding, 0);

        leftView = new TextView(context);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftView.setTextColor(ContextCompat.getColor(context, R.color.common_text_color));
        leftView.setSingleLine(true);
        leftView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the name only the width left once the right text and icon
        // are measured, so a long name is cut with an ellipsis.
        addView(leftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        rightView = new TextView(context);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        rightView.setTextColor(ContextCompat.getColor(context, R.color.cr_9ca3af));
        rightView.setSingleLine(true);
        rightView.setEllipsize(TextUtils.TruncateAt.END);
        rightView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.setMarginStart(dp(8));
        addView(rightView, rightParams);

        rightIconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(dp(16), dp(16));
        iconParams.setMarginStart(dp(4));
        addView(rightIconView, iconParams);
        setRightIcon(ContextCompat.getDrawable(context, R.drawable.arrows_right_ic));

        // With a one-attribute array, index 0 is android:text. getText keeps styled text, and a
        // missing attribute gives null and an empty name.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        leftView.setText(array.getText(0));
        array.recycle();

        // Half a dp, at least one pixel: density 3 gives dp(1) = 3 and 3/2 = 1, while density 1
        // gives 1/2 = 0, which is raised to 1.
        lineHeight = Math.max(1, dp(1) / 2);
        linePaint.setColor(ContextCompat.getColor(context, R.color.common_line_color));
        // LinearLayout skips onDraw by default, which would lose the divider.
        setWillNotDraw(false);
    }

    /** The item's name on the left; android:text in the layout sets it too. */
    public CharSequence getDescription() {
        return leftView.getText();
    }

    public void setDescription(CharSequence text) {
        leftView.setText(text);
    }

    public CharSequence getRightText() {
        return rightView.getText();
    }

    public void setRightText(CharSequence text) {
        rightView.setText(text);
    }

    public void setRightText(@StringRes int id) {
        // getText keeps any styling in the string resource.
        setRightText(getResources().getText(id));
    }

    @Nullable
    public Drawable getRightIcon() {
        return rightIconView.getDrawable();
    }

    /** Null hides the icon. */
    public void setRightIcon(@Nullable Drawable drawable) {
        rightIconView.setImageDrawable(drawable);
        rightIconView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int bottom = getHeight();
        // The divider covers the bottom lineHeight pixels between the left and right padding.
        canvas.drawRect(getPaddingLeft(), bottom - lineHeight, getWidth() - getPaddingRight(), bottom, linePaint);
    }

    private int dp(float value) {
        // The cast truncates: 16 dp at density 2.625 is 42 px, and 1 dp is 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
