/*
 * Runs a one-minute countdown by posting itself as a Runnable. start saves the text and disables
 * the view, then run shows the seconds left and reposts every 1000 ms. When the count reaches
 * zero, stop restores the saved text and enables the view again.
 */
package com.peldavex.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.resource.R

/**
 * 验证码倒计时：start() 后每秒显示剩余秒数并且不能点击，结束后恢复 start() 之前的文字。
 * Leaving the window stops the countdown and restores the text.
 */
class CountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr), Runnable {

    private val totalSeconds = 60
    private var remaining = 0
    private var counting = false
    private var normalText: CharSequence? = null

    fun start() {
        // A second start during a count is ignored, so the saved text is never a countdown label.
        if (counting) return
        counting = true
        normalText = text
        isEnabled = false
        remaining = totalSeconds
        run()
    }

    private fun stop() {
        // Pending ticks are dropped even when no count is running.
        removeCallbacks(this)
        if (counting) {
            counting = false
            remaining = 0
            text = normalText
            isEnabled = true
        }
    }

    override fun run() {
        if (remaining <= 0) {
            stop()
            return
        }
        // 60 shows at once and 1 shows after 59 s; the tick at about 60 s finds 0 and restores the
        // text.
        text = "$remaining${context.getString(R.string.common_second)}"
        remaining--
        postDelayed(this, 1000)
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }
}
