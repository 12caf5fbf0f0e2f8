/*
 * Wraps resource color and drawable lookups and picks an accent color from a bitmap with Palette,
 * passing over swatches that isLightColor rejects; withAlpha and toTranslucent replace only the
 * alpha byte.
 */
package com.peldavex.ai.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.palette.graphics.Palette

object ColorUtils {

    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    fun getDrawable(context: Context, @DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(context, id)

    fun getThemeUseDrawable(context: Context, id: Int): Drawable? =
        ResourcesCompat.getDrawable(context.resources, id, context.theme)

    /**
     * Tries the vibrant swatch, then muted, then dominant, moving on only while the result is
     * light; the last pick is returned even if still light, and black comes back when either
     * argument is null.
     */
    fun extractDominantColor(bitmap: Bitmap?, context: Context?): Int {
        val defaultColor = Color.BLACK
        if (bitmap == null || context == null) return defaultColor
        val palette = Palette.from(bitmap).generate()
        val fallbackColor = context.resources.getColor(android.R.color.background_light, null)
        var color = palette.getVibrantColor(fallbackColor)

        if (isLightColor(color)) {
            color = palette.getMutedColor(fallbackColor)
        }

        if (isLightColor(color)) {
            color = palette.getDominantColor(fallbackColor)
        }

        return color
    }

    fun isLightColor(color: Int): Boolean {
        val r = (color shr 16 and 0xFF) / 255.0f
        val g = (color shr 8 and 0xFF) / 255.0f
        val b = (color and 0xFF) / 255.0f
        // Light means the mean channel exceeds 0.85: 0xEEEEEE gives 238/255 ≈ 0.93 and counts as
        // light, 0xCCCCCC gives 0.8 and does not; alpha is ignored.
        val avg = (r + g + b) / 3
        return avg > 0.85f
    }

    fun toTranslucent(color: Int): Int {
        return withAlpha(color, 0.95f)
    }

    fun withAlpha(color: Int, alpha: Float): Int {
        // Truncated, so 0.95 gives 242.25 → 242 (0xF2) in the top byte.
        val a = (255 * alpha).toInt()
        return (color and 0x00FFFFFF) or (a shl 24)
    }
}
