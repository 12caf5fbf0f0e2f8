// Stand-in for TitleBar (com.hjq.bar), not served by any registry: the members this app calls, as a plain FrameLayout.
package com.hjq.bar.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import com.hjq.bar.ITitleBarStyle;

/** Light look: white bar, dark texts, a dark back arrow, a thin grey bottom line. Override to change. */
public class LightBarStyle implements ITitleBarStyle {

    protected static float dp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    protected static float sp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public TextView createLeftView(Context context) {
        return new TextView(context);
    }

    @Override
    public TextView createTitleView(Context context) {
        return new TextView(context);
    }

    @Override
    public TextView createRightView(Context context) {
        return new TextView(context);
    }

    @Override
    public Drawable getTitleBarBackground(Context context) {
        return new ColorDrawable(0xFFFFFFFF);
    }

    @Override
    public Drawable getBackButtonDrawable(Context context) {
        // The back icon is drawn in code as a stroked chevron here, whereas the library's light
        // style loads a packaged drawable resource.
        return new ArrowDrawable(Math.round(dp(context, 24)), dp(context, 2), 0xFF222222);
    }

    @Override
    public Drawable getLeftTitleBackground(Context context) {
        return null;
    }

    @Override
    public boolean isLineVisible(Context context) {
        return true;
    }

    @Override
    public Drawable getLineDrawable(Context context) {
        return new ColorDrawable(0xFFECECEC);
    }

    @Override
    public int getLineSize(Context context) {
        return 1;
    }

    @Override
    public float getLeftTitleSize(Context context) {
        return sp(context, 15);
    }

    @Override
    public float getTitleSize(Context context) {
        return sp(context, 16);
    }

    @Override
    public float getRightTitleSize(Context context) {
        return sp(context, 15);
    }

    @Override
    public ColorStateList getLeftTitleColor(Context context) {
        return ColorStateList.valueOf(0xFF666666);
    }

    @Override
    public ColorStateList getTitleColor(Context context) {
        return ColorStateList.valueOf(0xFF222222);
    }

    @Override
    public ColorStateList getRightTitleColor(Context context) {
        return ColorStateList.valueOf(0xFF666666);
    }

    @Override
    public int getTitleStyle(Context context) {
        return Typeface.NORMAL;
    }

    @Override
    public int getLeftHorizontalPadding(Context context) {
        return Math.round(dp(context, 12));
    }

    @Override
    public int getTitleHorizontalPadding(Context context) {
        return 0;
    }

    @Override
    public int getRightHorizontalPadding(Context context) {
        return Math.round(dp(context, 12));
    }

    @Override
    public int getChildVerticalPadding(Context context) {
        return Math.round(dp(context, 14));
    }

    @Override
    public int getLeftIconPadding(Context context) {
        return Math.round(dp(context, 3));
    }

    @Override
    public int getTitleIconPadding(Context context) {
        return Math.round(dp(context, 3));
    }

    @Override
    public int getRightIconPadding(Context context) {
        return Math.round(dp(context, 3));
    }

    /** A "<" chevron. */
    protected static class ArrowDrawable extends Drawable {
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        public ArrowDrawable(int size, float strokeWidth, int color) {
            this.size = size;
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            float l = getBounds().left;
            float t = getBounds().top;
            float w = getBounds().width();
            float h = getBounds().height();
            path.reset();
            path.moveTo(l + w * 0.62f, t + h * 0.2f);
            path.lineTo(l + w * 0.32f, t + h * 0.5f);
            path.lineTo(l + w * 0.62f, t + h * 0.8f);
            canvas.drawPath(path, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        @SuppressWarnings("deprecation")
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
