package app.settings

import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import android.widget.LinearLayout

/**
 * Paints the spanned text with a linear gradient from start to end colour, over width pixels
 * from xStart; vertical when orientation is LinearLayout.VERTICAL, else horizontal.
 */
class GradientSpan(
    private val start: Int,
    private val end: Int,
    private val xStart: Float,
    private val width: Float,
    private val orientation: Int
) : CharacterStyle(), UpdateAppearance {

    override fun updateDrawState(paint: TextPaint) {
        paint.shader = if (orientation == LinearLayout.VERTICAL) {
            LinearGradient(0f, 0f, 0f, paint.textSize, start, end, Shader.TileMode.CLAMP)
        } else {
            LinearGradient(xStart, 0f, xStart + width, 0f, start, end, Shader.TileMode.CLAMP)
        }
    }
}
