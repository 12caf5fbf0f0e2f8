package app.settings

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorInt
import com.scwang.smart.refresh.header.ClassicsHeader

/**
 * The pull-to-refresh header of the app's lists: the library's classic header, whose arrow and
 * text take the colour set with [setColor].
 */
class LoadingHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ClassicsHeader(context, attrs) {

    fun setColor(@ColorInt color: Int): LoadingHeader {
        setAccentColor(color)
        return this
    }
}
