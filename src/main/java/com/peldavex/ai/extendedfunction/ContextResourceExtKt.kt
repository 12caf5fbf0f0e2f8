/*
 * Small Context and color helpers: one loads a drawable with the current theme and turns it into a
 * Bitmap, one returns a string resource, and one formats a color int as text.
 */
package com.peldavex.ai.extendedfunction

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap

fun Context.getResourceBitmap(@DrawableRes id: Int): Bitmap? {
    val drawable: Drawable? = ResourcesCompat.getDrawable(resources, id, theme)
    return drawable?.toBitmap()
}

fun Context.getResString(@StringRes id: Int): String {
    return resources.getString(id)
}

// 转为 #RRGGBB 形式（忽略透明度）
fun toHexColorString(@ColorInt colorInt: Int): String {
    // Masking with 0xFFFFFF keeps only the RGB bytes, and %06X pads to six uppercase digits, so
    // 0x80FF8800 becomes #FF8800.
    return String.format("#%06X", (0xFFFFFF and colorInt))
}
