// Stand-in for ShapeView (com.hjq.shape), not served by any registry: the members this app calls, over GradientDrawable.
package com.hjq.shape.drawable;

/** Direction of a gradient (START/END follow the view's layout direction). */
public enum ShapeGradientOrientation {
    START_TO_END, BOTTOM_TO_TOP
}
