/*
 * Restyles the TitleBar library's LightBarStyle with a transparent background and no divider, a
 * left-arrow back icon, white title and right text, and sizes and paddings taken from dimension
 * resources. Every override resolves its value from the Context passed in, so the results follow
 * that context's resources and theme.
 */
package app.settings

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.resource.R
import com.hjq.bar.style.LightBarStyle
import androidx.core.content.ContextCompat
import view.StyledTextView
import app.resource.R as AppR

class TitleBarStyle : LightBarStyle() {
    /**
     * getDimension returns pixels as a float and toInt() truncates, so 14dp at density 2.75 gives
     * 38.5, which becomes 38.
     */
    override fun getLeftHorizontalPadding(context: Context): Int {
        return context.resources.getDimension(R.dimen.dp_24).toInt()
    }

    override fun getTitleBarBackground(context: Context): Drawable {
        // A transparent ColorDrawable lets the screen behind show through the bar.
        return ColorDrawable(
            ContextCompat.getColor(
                context,
                AppR.color.transparent
            )
        )
    }

    override fun getBackButtonDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(
            context,
            AppR.drawable.arrows_left_ic
        )
    }

    override fun getLeftTitleBackground(context: Context): Drawable? {
        // Null leaves the left title without a background drawable.
        return null
    }

    override fun getLeftTitleSize(context: Context): Float {
        // Text sizes stay as float pixels from getDimension, without the truncation that the
        // paddings get.
        return context.resources.getDimension(R.dimen.sp_13)
    }

    override fun getTitleSize(context: Context): Float {
        return context.resources.getDimension(R.dimen.sp_20)
    }

    override fun getRightTitleSize(context: Context): Float {
        return context.resources.getDimension(R.dimen.sp_14)
    }

    override fun getTitleColor(context: Context?): ColorStateList {
        // context!! throws NullPointerException if the caller passes null, even though the
        // parameter is nullable.
        return ColorStateList.valueOf(
            ContextCompat.getColor(
                context!!,
                AppR.color.white
            )
        )
    }

    override fun getRightTitleColor(context: Context?): ColorStateList {
        // Uses the common module's white, not AppR's like getTitleColor.
        return ColorStateList.valueOf(
            ContextCompat.getColor(
                context!!,
                R.color.white
            )
        )
    }


    override fun isLineVisible(context: Context?): Boolean {
        // The divider is hidden, so the null drawable and the size of 1 below describe a line that
        // is not shown.
        return false
    }

    override fun getLineDrawable(context: Context): Drawable? {
        return null
    }

    override fun getLeftIconPadding(context: Context): Int {
        // Sets a 2dp gap between icon and text on the left; the title and right icons use the same
        // resource.
        return context.resources.getDimension(R.dimen.dp_2).toInt()
    }

    override fun getLineSize(context: Context?): Int {
        return 1
    }

    override fun getTitleIconPadding(context: Context): Int {
        return context.resources.getDimension(R.dimen.dp_2).toInt()
    }

    override fun getRightHorizontalPadding(context: Context): Int {
        return context.resources.getDimension(R.dimen.dp_24).toInt()
    }

    override fun getTitleHorizontalPadding(context: Context): Int {
        return context.resources.getDimension(R.dimen.dp_14).toInt()
    }

    override fun getChildVerticalPadding(context: Context): Int {
        return context.resources.getDimension(R.dimen.dp_12).toInt()
    }

    override fun getRightIconPadding(context: Context): Int {
        return context.resources.getDimension(R.dimen.dp_2).toInt()
    }

    override fun getTitleStyle(context: Context?): Int {
        return 0
    }

    override fun createLeftView(context: Context): TextView {
        // Only this one is a plain AppCompatTextView; the title and right views are StyledTextView.
        return AppCompatTextView(context)
    }

    override fun createTitleView(context: Context): TextView {
        return StyledTextView(context)
    }

    override fun createRightView(context: Context): TextView {
        return StyledTextView(context)
    }

}
