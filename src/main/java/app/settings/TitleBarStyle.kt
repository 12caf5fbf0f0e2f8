package app.settings

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import common.R
import eh.b_2
import i3.d_2
import view.StyledTextView
import app.R as AppR

class TitleBarStyle : b_2() {
    /**
     * getDimension returns pixels for this density and toInt truncates: dp_24 at density 2.625 is
     * 63.0, giving 63.
     */
    override fun F(context: Context): Int {
        return context.resources.getDimension(R.dimen.dp_24).toInt()
    }

    /**
     * A transparent colour rather than null, so the bar always has a background drawable.
     */
    override fun G(context: Context): Drawable {
        return ColorDrawable(
            d_2.g(
                context,
                AppR.color.transparent
            )
        )
    }

    override fun a(context: Context): Drawable? {
        return d_2.l(
            context,
            AppR.drawable.arrows_left_ic
        )
    }

    override fun J(context: Context): Drawable? {
        // No drawable is supplied here.
        return null
    }

    /**
     * sp dimensions come back as pixels that already include the user's font scale.
     */
    override fun C(context: Context): Float {
        return context.resources.getDimension(R.dimen.sp_13)
    }

    override fun b(context: Context): Float {
        return context.resources.getDimension(R.dimen.sp_20)
    }

    override fun h(context: Context): Float {
        return context.resources.getDimension(R.dimen.sp_14)
    }

    override fun E(context: Context?): ColorStateList {
        // A null context throws NullPointerException here.
        return ColorStateList.valueOf(
            d_2.g(
                context!!,
                AppR.color.white
            )
        )
    }

    override fun s(context: Context?): ColorStateList {
        // Uses the common module's white, not AppR's like E.
        return ColorStateList.valueOf(
            d_2.g(
                context!!,
                R.color.white
            )
        )
    }


    override fun o(context: Context?): Boolean {
        return false
    }

    override fun r(context: Context): Drawable? {
        return null
    }

    override fun n(context: Context): Int {
        // dp_2 at density 1.5 is 3.0, giving 3; at 2.625 it is 5.25, truncated to 5.
        return context.resources.getDimension(R.dimen.dp_2).toInt()
    }

    override fun A(context: Context?): Int {
        return 1
    }

    override fun t(context: Context): Int {
        return context.resources.getDimension(R.dimen.dp_2).toInt()
    }

    override fun d(context: Context): Int {
        return context.resources.getDimension(R.dimen.dp_24).toInt()
    }

    override fun x(context: Context): Int {
        return context.resources.getDimension(R.dimen.dp_14).toInt()
    }

    override fun H(context: Context): Int {
        return context.resources.getDimension(R.dimen.dp_12).toInt()
    }

    override fun v(context: Context): Int {
        return context.resources.getDimension(R.dimen.dp_2).toInt()
    }

    override fun w(context: Context?): Int {
        return 0
    }

    override fun N(context: Context): TextView {
        // Only this one is a plain AppCompatTextView; L and M return StyledTextView.
        return AppCompatTextView(context)
    }

    override fun L(context: Context): TextView {
        return StyledTextView(context)
    }

    override fun M(context: Context): TextView {
        return StyledTextView(context)
    }

}
