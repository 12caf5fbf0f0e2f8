package com.peldavex.ai.util

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

/**
 * Bitmap blurs for devices below Android 12, where views have no RenderEffect.
 */
object BlurUtils {

    /**
     * Gaussian blur through RenderScript, written into [bitmap] itself. The radius is clamped to
     * 1..25, RenderScript's range. Throws when RenderScript is unavailable (callers fall back to
     * [fastBlur]).
     */
    @Suppress("DEPRECATION")
    fun blurBitmap(context: Context?, bitmap: Bitmap, radius: Int): Bitmap {
        val rs = RenderScript.create(requireNotNull(context) { "no context" })
        try {
            val input = Allocation.createFromBitmap(rs, bitmap)
            val output = Allocation.createTyped(rs, input.type)
            ScriptIntrinsicBlur.create(rs, Element.U8_4(rs)).apply {
                setRadius(radius.coerceIn(1, 25).toFloat())
                setInput(input)
                forEach(output)
            }
            output.copyTo(bitmap)
            input.destroy()
            output.destroy()
            return bitmap
        } finally {
            rs.destroy()
        }
    }

    /**
     * Blur in plain code: three passes of a horizontal and a vertical box blur of [radius] px,
     * which come close to a Gaussian. Works on [bitmap] itself when [canReuseInBitmap] is true and
     * it is mutable, otherwise on a copy. Returns null for a radius below 1.
     */
    fun fastBlur(bitmap: Bitmap, radius: Int, canReuseInBitmap: Boolean): Bitmap? {
        if (radius < 1) return null
        val target = if (canReuseInBitmap && bitmap.isMutable) bitmap
        else bitmap.copy(Bitmap.Config.ARGB_8888, true) ?: return null
        val w = target.width
        val h = target.height
        if (w == 0 || h == 0) return target
        val pixels = IntArray(w * h)
        target.getPixels(pixels, 0, w, 0, 0, w, h)
        val buffer = IntArray(w * h)
        repeat(3) {
            boxBlur(pixels, buffer, w, h, radius, horizontal = true)
            boxBlur(buffer, pixels, w, h, radius, horizontal = false)
        }
        target.setPixels(pixels, 0, w, 0, 0, w, h)
        return target
    }

    /** One box-blur pass along rows or columns, reading [src] and writing [dst]. */
    private fun boxBlur(src: IntArray, dst: IntArray, w: Int, h: Int, radius: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val length = if (horizontal) w else h
        val window = radius * 2 + 1
        for (line in 0 until lines) {
            fun index(i: Int): Int {
                val p = i.coerceIn(0, length - 1)
                return if (horizontal) line * w + p else p * w + line
            }
            var a = 0; var r = 0; var g = 0; var b = 0
            for (i in -radius..radius) {
                val c = src[index(i)]
                a += c ushr 24; r += (c shr 16) and 0xFF; g += (c shr 8) and 0xFF; b += c and 0xFF
            }
            for (i in 0 until length) {
                dst[index(i)] = ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                val out = src[index(i - radius)]
                val inc = src[index(i + radius + 1)]
                a += (inc ushr 24) - (out ushr 24)
                r += ((inc shr 16) and 0xFF) - ((out shr 16) and 0xFF)
                g += ((inc shr 8) and 0xFF) - ((out shr 8) and 0xFF)
                b += (inc and 0xFF) - (out and 0xFF)
            }
        }
    }
}
