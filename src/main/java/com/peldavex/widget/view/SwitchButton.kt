/*
 * Draws a switch whose track colour and thumb place both come from one float, position, between 0
 * and 1. It implements Checkable, so setChecked and toggle drive it, and a click calls toggle.
 * setChecked ignores calls that keep the same state. Otherwise it animates position over 150 ms
 * while attached, or jumps straight to the end when not, and then tells the listener. onDraw
 * derives everything it paints from position and the padding.
 */
package com.peldavex.widget.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.core.content.ContextCompat
import app.resource.R

/**
 * 开关：一条圆角轨道和一个白色圆钮；打开时轨道是主题色、圆钮在右，关闭时轨道是灰色、圆钮在左。点击切换。
 */
class SwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Checkable {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(button: SwitchButton, checked: Boolean)
    }

    private var checked = false
    private var listener: OnCheckedChangeListener? = null

    private val onColor = ContextCompat.getColor(context, R.color.common_accent_color)
    private val offColor = ContextCompat.getColor(context, R.color.cr_4b5563)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val track = RectF()

    /** 0 = off, 1 = on; moves between them when the state changes. */
    private var position = 0f
    private var animator: ValueAnimator? = null

    init {
        isClickable = true
        isFocusable = true
        setOnClickListener { toggle() }
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        if (this.checked == checked) return
        this.checked = checked
        animateTo(if (checked) 1f else 0f)
        // The listener is told right away, while the thumb is still moving.
        listener?.onCheckedChanged(this, checked)
    }

    override fun toggle() {
        setChecked(!checked)
    }

    private fun animateTo(target: Float) {
        // Cancelling first lets a quick second toggle start from where the thumb is now rather
        // than from the old end value.
        animator?.cancel()
        if (!isAttachedToWindow) {
            position = target
            invalidate()
            return
        }
        animator = ValueAnimator.ofFloat(position, target).apply {
            duration = 150
            addUpdateListener {
                position = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        // Asks for 44x24 dp plus padding; resolveSize keeps that within an AT_MOST limit or takes
        // an EXACTLY size from the spec instead.
        val width = resolveSize((44 * density).toInt() + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize((24 * density).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val right = (width - paddingRight).toFloat()
        val bottom = (height - paddingBottom).toFloat()
        // With no room left inside the padding, nothing is drawn.
        if (right <= left || bottom <= top) return
        val radius = (bottom - top) / 2f
        track.set(left, top, right, bottom)
        paint.color = blend(offColor, onColor, position)
        canvas.drawRoundRect(track, radius, radius, paint)

        // The thumb's radius is 85% of the track's half height, leaving a rim of track colour
        // around it.
        val inset = radius * 0.15f
        val thumbRadius = radius - inset
        // The thumb centre slides from left+radius to right-radius; with left 0, right 88 and
        // radius 24, position 0.5 gives 24 + 40 * 0.5 = 44.
        val cx = left + radius + (right - left - 2 * radius) * position
        paint.color = 0xFFFFFFFF.toInt()
        canvas.drawCircle(cx, top + radius, thumbRadius, paint)
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        // Snaps to the end value, so when the view is drawn again it shows the state without being
        // mid-animation.
        position = if (checked) 1f else 0f
        super.onDetachedFromWindow()
    }

    private fun blend(from: Int, to: Int, f: Float): Int {
        // Interpolates each ARGB byte on its own; a byte of 0x40 in from and 0xC0 in to gives 0x80
        // at f 0.5.
        fun channel(shift: Int): Int {
            val a = (from shr shift) and 0xff
            val b = (to shr shift) and 0xff
            return ((a + (b - a) * f).toInt() and 0xff) shl shift
        }
        return channel(24) or channel(16) or channel(8) or channel(0)
    }
}
