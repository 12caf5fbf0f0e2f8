/*
 * Draws an emoji drawable inline with text so that it sits centred on the line. getSize reports
 * the drawable's width and rewrites the line's font metrics so that the line is as tall as the
 * image. draw then places the image at the line bottom and raises it by half the text descent.
 */
package com.peldavex.ai.extendedfunction

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import androidx.core.graphics.withSave

class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {
    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,  // 绘制起点x坐标
        top: Int,  // 行顶部y坐标
        y: Int,    // 文字基线y坐标
        bottom: Int,  // 行底部y坐标
        paint: Paint
    ) {
        val drawable = getDrawable()
        canvas.withSave {  // 保存画布状态，绘制后恢复（不影响后续文字绘制）

            // 垂直方向：图片底部对齐到行底部，再上移半个 descent
            val transY = (bottom - drawable.bounds.bottom - paint.fontMetricsInt.descent / 2)
            // Example: bottom 100, drawable bounds bottom 60 and descent 10 give transY 35, so an
            // image whose bounds.top is 0 spans y 35 to 95.
            canvas.translate(x, transY.toFloat()) // 水平方向无需调整，只动垂直方向

            drawable.draw(canvas) // 绘制表情包
        }
    }

    // 必须重写，用于测量表情包占据的宽度和高度
    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fontMetricsInt: Paint.FontMetricsInt?
    ): Int {
        val bounds = drawable.bounds

        // Space is reserved only when the layout passes metrics in, and the values come from the
        // paint's own metrics rather than the ones passed. Example: an image 60 tall with text top
        // -40 and bottom 10 gives fontHeight 50, imgHalfH 30 and fontHalfH 12, so ascent is -42
        // and descent is 18, a total of 60.
        if (fontMetricsInt != null) {
            // 以图片高度的一半为基准，ascent 向上加、descent 向下减去文字高度的四分之一
            // 这样系统就认为：行的中心线 在图片中心线的下方一点点（恰好能容纳文字）

            val fm = paint.fontMetricsInt
            // 文字自身的总高度
            val fontHeight = fm.bottom - fm.top

            // 图片高度的一半
            val imgHalfH = (bounds.bottom - bounds.top) / 2

            // 文字高度的四分之一
            val fontHalfH = fontHeight / 4

            // 计算基线偏移量：让基线刚好能托住文字的底部，同时保持视觉居中
            // 这个偏移量 offset 就是图片底部相对于文字基线的距离
            val offset = imgHalfH - fontHalfH

            // 修正 fmi 数值（上负下正）
            fontMetricsInt.ascent = -(imgHalfH + fontHalfH) // 文字向上撑开，确保顶部不被截断
            fontMetricsInt.top = fontMetricsInt.ascent

            fontMetricsInt.bottom = offset                  // 底部多出一点点文字高度
            fontMetricsInt.descent = offset
        }

        // The advance width reported to the layout is bounds.right.
        return bounds.right
    }
}
