// Stand-in for TitleBar (com.hjq.bar), not served by any registry: the members and layout attributes this app uses, as a plain FrameLayout.
package com.hjq.bar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hjq.bar.style.LightBarStyle;

/**
 * A bar with a left view (back icon and/or text), a centred title and a right text, styled by the
 * default ITitleBarStyle. With no title set, it shows its Activity's label.
 */
public class TitleBar extends FrameLayout implements View.OnClickListener {
    private static ITitleBarStyle sDefaultStyle;

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private OnTitleBarListener listener;

    /** The style every TitleBar created afterwards uses (call at app start). */
    public static void setDefaultStyle(ITitleBarStyle style) {
        sDefaultStyle = style;
    }

    public static ITitleBarStyle getDefaultStyle() {
        if (sDefaultStyle == null) {
            sDefaultStyle = new LightBarStyle();
        }
        return sDefaultStyle;
    }

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ITitleBarStyle style = getDefaultStyle();
        leftView = style.createLeftView(context);
        titleView = style.createTitleView(context);
        rightView = style.createRightView(context);
        View lineView = new View(context);

        int vertical = style.getChildVerticalPadding(context);
        int left = style.getLeftHorizontalPadding(context);
        leftView.setPadding(left, vertical, left, vertical);
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        leftView.setSingleLine(true);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getLeftTitleSize(context));
        setColor(leftView, style.getLeftTitleColor(context));
        leftView.setBackground(style.getLeftTitleBackground(context));
        leftView.setCompoundDrawablePadding(style.getLeftIconPadding(context));

        int titlePadding = style.getTitleHorizontalPadding(context);
        titleView.setPadding(titlePadding, vertical, titlePadding, vertical);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTitleSize(context));
        setColor(titleView, style.getTitleColor(context));
        titleView.setTypeface(titleView.getTypeface(), style.getTitleStyle(context));
        titleView.setCompoundDrawablePadding(style.getTitleIconPadding(context));

        int right = style.getRightHorizontalPadding(context);
        rightView.setPadding(right, vertical, right, vertical);
        rightView.setGravity(Gravity.CENTER_VERTICAL);
        rightView.setSingleLine(true);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getRightTitleSize(context));
        setColor(rightView, style.getRightTitleColor(context));
        rightView.setCompoundDrawablePadding(style.getRightIconPadding(context));

        lineView.setBackground(style.getLineDrawable(context));
        lineView.setVisibility(style.isLineVisible(context) ? VISIBLE : GONE);

        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(0, style.getLineSize(context)),
                Gravity.BOTTOM));

        leftView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        if (getBackground() == null) {
            setBackground(style.getTitleBarBackground(context));
        }
        setLeftIcon(style.getBackButtonDrawable(context));
        updateVisibility(rightView);
        // what a layout gives: app:leftIcon (@null for none) and app:rightTitle
        int leftIcon = attr(context, "leftIcon");
        int rightTitle = attr(context, "rightTitle");
        // Of the layout attributes only app:leftIcon and app:rightTitle are read here. Others,
        // such as app:title or app:rightIcon, are ignored, unlike the library's TitleBar, which
        // applies them.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            int id = attrs.getAttributeNameResource(i);
            int value = attrs.getAttributeResourceValue(i, 0);
            if (id == leftIcon) {
                setLeftIcon(value == 0 ? null : context.getDrawable(value));
            } else if (id == rightTitle) {
                setRightTitle(value == 0 ? attrs.getAttributeValue(i) : context.getText(value));
            }
        }
        showActivityLabelIfNoTitle();
    }

    private static int attr(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    private static void setColor(TextView view, android.content.res.ColorStateList color) {
        if (color != null) {
            view.setTextColor(color);
        }
    }

    private void showActivityLabelIfNoTitle() {
        if (!TextUtils.isEmpty(titleView.getText())) {
            return;
        }
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity) {
            titleView.setText(((Activity) c).getTitle());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showActivityLabelIfNoTitle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // keep the centred title clear of the side views
        int side = Math.max(leftView.getVisibility() != GONE ? leftView.getMeasuredWidth() : 0,
                rightView.getVisibility() != GONE ? rightView.getMeasuredWidth() : 0);
        LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
        if (lp.leftMargin != side || lp.rightMargin != side) {
            lp.leftMargin = side;
            lp.rightMargin = side;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        if (view == leftView) {
            listener.onLeftClick(this);
        } else if (view == titleView) {
            listener.onTitleClick(this);
        } else if (view == rightView) {
            listener.onRightClick(this);
        }
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
        return this;
    }

    public TitleBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    /** The left icon (null removes it). */
    public TitleBar setLeftIcon(Drawable drawable) {
        leftView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        updateVisibility(leftView);
        return this;
    }

    public TitleBar setRightTitle(CharSequence text) {
        rightView.setText(text);
        updateVisibility(rightView);
        return this;
    }

    public TitleBar setRightTitle(int id) {
        return setRightTitle(getResources().getText(id));
    }

    public TextView getRightView() {
        return rightView;
    }

    /** A side view with neither text nor icon takes no room. */
    private static void updateVisibility(TextView view) {
        boolean hasIcon = false;
        for (Drawable d : view.getCompoundDrawablesRelative()) {
            hasIcon |= d != null;
        }
        view.setVisibility(hasIcon || !TextUtils.isEmpty(view.getText()) ? VISIBLE : GONE);
    }
}
