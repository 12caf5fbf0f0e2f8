// Stand-in for ShapeView (com.hjq.shape), not served by any registry: the members this app calls, over GradientDrawable.
package com.hjq.shape.builder;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import com.hjq.shape.drawable.ShapeGradientOrientation;

/**
 * Builds a view's background: a solid colour or gradient, an optional stroke (a stroke gradient is
 * drawn in the blend of its colours), corner radii. Setters return the builder; intoBackground()
 * applies it. A colour or shape background the view already has gives the initial fill and corners.
 */
public class ShapeDrawableBuilder {
    private final View view;
    private int solidColor = Color.TRANSPARENT;
    private int[] solidGradientColors;
    private ShapeGradientOrientation solidGradientOrientation = ShapeGradientOrientation.START_TO_END;
    private int solidGradientType = GradientDrawable.LINEAR_GRADIENT;
    private float solidGradientCenterX = 0.5f;
    private float solidGradientCenterY = 0.5f;
    private Integer strokeColor;
    private int[] strokeGradientColors;
    private int strokeWidth;
    private final float[] radii = new float[8];

    public ShapeDrawableBuilder(View view) {
        this.view = view;
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            solidColor = ((ColorDrawable) background).getColor();
        } else if (background instanceof GradientDrawable) {
            // a shape drawable from the layout: keep its fill and corners
            GradientDrawable g = (GradientDrawable) background;
            ColorStateList color = g.getColor();
            if (color != null) {
                solidColor = color.getDefaultColor();
            }
            solidGradientColors = g.getColors();
            float[] r = null;
            try {
                r = g.getCornerRadii();
            } catch (RuntimeException ignored) {
            }
            if (r != null && r.length == 8) {
                System.arraycopy(r, 0, radii, 0, 8);
            } else {
                java.util.Arrays.fill(radii, g.getCornerRadius());
            }
        }
        strokeWidth = Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                view.getResources().getDisplayMetrics())));
    }

    public ShapeDrawableBuilder setSolidColor(int color) {
        solidColor = color;
        solidGradientColors = null;
        return this;
    }

    public ShapeDrawableBuilder setSolidGradientColors(int startColor, int endColor) {
        solidGradientColors = new int[]{startColor, endColor};
        return this;
    }

    public ShapeDrawableBuilder setSolidGradientColors(int startColor, int centerColor, int endColor) {
        solidGradientColors = new int[]{startColor, centerColor, endColor};
        return this;
    }

    public ShapeDrawableBuilder setSolidGradientOrientation(ShapeGradientOrientation orientation) {
        solidGradientOrientation = orientation != null ? orientation : ShapeGradientOrientation.START_TO_END;
        return this;
    }

    /** GradientDrawable.LINEAR_GRADIENT, RADIAL_GRADIENT or SWEEP_GRADIENT. */
    public ShapeDrawableBuilder setSolidGradientType(int type) {
        solidGradientType = type;
        return this;
    }

    /** Where (0..1 along a vertical gradient) the centre colour of a three-colour gradient sits. */
    public ShapeDrawableBuilder setSolidGradientCenterY(float centerY) {
        solidGradientCenterY = centerY;
        return this;
    }

    public ShapeDrawableBuilder setStrokeColor(int color) {
        strokeColor = color;
        strokeGradientColors = null;
        return this;
    }

    public ShapeDrawableBuilder setStrokeGradientColors(int startColor, int endColor) {
        strokeGradientColors = new int[]{startColor, endColor};
        strokeColor = null;
        return this;
    }

    /** Corner radii in px: top-left, top-right, bottom-right, bottom-left. */
    public ShapeDrawableBuilder setRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        return this;
    }

    public Drawable buildBackgroundDrawable() {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadii(radii.clone());
        if (solidGradientColors != null) {
            boolean vertical = solidGradientOrientation == ShapeGradientOrientation.BOTTOM_TO_TOP;
            boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            d.setOrientation(vertical ? GradientDrawable.Orientation.BOTTOM_TOP
                    : rtl ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT);
            d.setGradientType(solidGradientType);
            d.setGradientCenter(solidGradientCenterX, solidGradientCenterY);
            if (solidGradientType == GradientDrawable.RADIAL_GRADIENT) {
                d.setGradientRadius(Math.max(1, Math.max(view.getWidth(), view.getHeight()) / 2f));
            }
            if (solidGradientColors.length == 3 && Build.VERSION.SDK_INT >= 29) {
                float center = vertical ? solidGradientCenterY : solidGradientCenterX;
                d.setColors(solidGradientColors.clone(), new float[]{0f, center, 1f});
            } else {
                d.setColors(solidGradientColors.clone());
            }
        } else {
            d.setColor(solidColor);
        }
        Integer stroke = strokeColor;
        if (strokeGradientColors != null) {
            stroke = blend(strokeGradientColors[0], strokeGradientColors[1]);
        }
        if (stroke != null && Color.alpha(stroke) != 0) {
            d.setStroke(strokeWidth, stroke);
        }
        return d;
    }

    /** Sets the built drawable as the view's background. */
    public void intoBackground() {
        view.setBackground(buildBackgroundDrawable());
    }

    private static int blend(int a, int b) {
        return Color.argb((Color.alpha(a) + Color.alpha(b)) / 2, (Color.red(a) + Color.red(b)) / 2,
                (Color.green(a) + Color.green(b)) / 2, (Color.blue(a) + Color.blue(b)) / 2);
    }
}
