/*
 * Switches a button between its normal look, a disabled in-progress look with a spinner drawn in
 * onDraw, and a disabled, red, shaking error look. Leaving the normal state first saves the text,
 * text colours and enabled flag through leaveNormal, and reset later writes them back. One shared
 * Runnable carries every delayed reset, so each call cancels any pending one before it acts or
 * schedules another.
 */
package com.peldavex.widget.view

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import app.resource.R

/**
 * 提交按钮：showProgress() 时不能点击，文字换成转圈；showError(delay) 把文字标红、抖一下，delay 毫秒后恢复；
 * reset() 马上恢复，restore(delay) 在 delay 毫秒后恢复。恢复即回到 showProgress/showError 之前的文字、颜色和可点状态。
 */
class SubmitButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    private enum class State { NORMAL, PROGRESS, ERROR }

    private var state = State.NORMAL
    private var normalText: CharSequence? = null
    private var normalColors: ColorStateList? = null
    private var normalEnabled = true

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 2.5f * resources.displayMetrics.density
    }
    private val progressBounds = RectF()
    private var progressAngle = 0f

    private val resetAction = Runnable { reset() }

    fun showProgress() {
        if (state == State.PROGRESS) return
        // Must run before the text is cleared, or the saved text would be the empty one.
        leaveNormal()
        removeCallbacks(resetAction)
        state = State.PROGRESS
        text = ""
        isEnabled = false
        invalidate()
    }

    fun showError(delayMs: Long) {
        leaveNormal()
        removeCallbacks(resetAction)
        state = State.ERROR
        // Coming from PROGRESS the text is empty, so the saved label is put back before it turns
        // red.
        text = normalText
        setTextColor(ContextCompat.getColor(context, R.color.red))
        isEnabled = false
        // At density 2 the shake swings 12 px each way.
        val shift = 6 * resources.displayMetrics.density
        ObjectAnimator.ofFloat(this, "translationX", 0f, shift, -shift, shift, -shift, 0f)
            .setDuration(400)
            .start()
        postDelayed(resetAction, delayMs)
    }

    fun reset() {
        removeCallbacks(resetAction)
        if (state == State.NORMAL) return
        state = State.NORMAL
        text = normalText
        normalColors?.let { setTextColor(it) }
        translationX = 0f
        isEnabled = normalEnabled
        invalidate()
    }

    fun restore(delayMs: Long) {
        removeCallbacks(resetAction)
        postDelayed(resetAction, delayMs)
    }

    private fun leaveNormal() {
        if (state != State.NORMAL) return
        normalText = text
        normalColors = textColors
        normalEnabled = isEnabled
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (state != State.PROGRESS) return
        // A 200x48 px button gives a 12 px radius, so the spinner is 24 px wide at the centre.
        val radius = minOf(width, height) / 4f
        val cx = width / 2f
        val cy = height / 2f
        progressBounds.set(cx - radius, cy - radius, cx + radius, cy + radius)
        progressPaint.color = normalColors?.defaultColor ?: currentTextColor
        canvas.drawArc(progressBounds, progressAngle, 270f, false, progressPaint)
        // At 8 degrees per frame the arc makes one turn every 45 frames; postInvalidateOnAnimation
        // keeps it redrawing only while the state stays PROGRESS.
        progressAngle = (progressAngle + 8f) % 360f
        postInvalidateOnAnimation()
    }

    override fun onDetachedFromWindow() {
        // Drops a reset posted by showError or restore once the view leaves the window.
        removeCallbacks(resetAction)
        super.onDetachedFromWindow()
    }
}
