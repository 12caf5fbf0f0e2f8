/*
 * Animates a bar between a full state, with icon and text, and a collapsed icon-only state, and
 * hides the bar after delayMillis. Construction posts initLayout, which fixes the width at the
 * measured full width and schedules the first hide on a main-thread handler. When the delay runs
 * out, setShown(false) runs collapse, while setShown(true) runs expand and schedules a new hide.
 * The shown flag records the target state as soon as a change starts, and animating blocks further
 * changes until the width animator ends or is cancelled.
 */
package com.peldavex.ai.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.resource.R
import java.util.Timer
import java.util.TimerTask

/**
 * 显示后延时自动关闭
 */
class AutoHideBar(
    private val container: LinearLayout,
    private val textView: TextView,
    private val imageView: ImageView,
    private val delayMillis: Long = 5000L
) {

    private var shown = true

    private val handler = Handler(Looper.getMainLooper())
    private var pendingHide: Runnable? = null
    /**
     * True from the start of a setShown animation until the width animator ends or is cancelled;
     * while it is true, setShown ignores every call.
     */
    private var animating = false

    private var timer: Timer? = null
    private var hideTask: TimerTask? = null

    private var widthAnimator: ValueAnimator? = null
    private var alphaAnimator: ValueAnimator? = null

    init {
        initShow()
    }

    // 初次显示：布局完成后设置宽度为测量宽度，再延时关闭
    fun initShow() {
        shown = true
        container.post { initLayout() }
    }

    fun setShown(visible: Boolean? = null /* null=toggle */) {
        if (animating) return
        // With null the state flips, so shown true gives target false.
        val target = visible ?: !shown
        if (shown == target) return
        shown = target
        animating = true
        // A change cancels any queued hide, so the delay only counts from the next scheduleHide.
        cancelPendingHide()
        // 固定当前高度
        val currentHeight = container.height
        if (currentHeight > 0) {
            container.layoutParams = container.layoutParams.apply { height = currentHeight }
        }
        // 开始动画前隐藏 TextView
        textView.visibility = View.INVISIBLE
        if (shown) {
            expand()
            scheduleHide()
        } else {
            collapse()
        }
    }

    // 取消宽度和透明度动画
    fun cancelAnimations() {
        // Android calls onAnimationEnd after onAnimationCancel, so cancelling a collapse still
        // leaves the text GONE.
        widthAnimator?.cancel()
        alphaAnimator?.cancel()
        animating = false
    }

    fun cancelPendingHide() {
        pendingHide?.let { handler.removeCallbacks(it) }
        pendingHide = null
    }

    // 取消所有任务
    fun cancelAll() {
        cancelAnimations()
        cancelPendingHide()
    }

    // 测量仅显示图标时的最终宽度
    fun measureImageWidth(): Int {
        val wrapContentSpec =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        imageView.measure(wrapContentSpec, wrapContentSpec)
        // The icon's width plus dp_8 on each side, so a 24 px icon with dp_8 of 16 px gives 56 px.
        val horizontalPadding = imageView.context.resources.getDimensionPixelSize(R.dimen.dp_8) * 2
        return imageView.measuredWidth + horizontalPadding
    }

    // 在显示文字时，测量加文字后的总宽度
    fun measureContainerWidth(): Int {
        val wrapContentSpec =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        container.measure(wrapContentSpec, wrapContentSpec)
        return container.measuredWidth
    }

    private fun initLayout(){
        val measured = measureContainerWidth()
        container.layoutParams = container.layoutParams.apply { width = measured }
        textView.visibility = View.VISIBLE
        textView.alpha = 1f
        scheduleHide()
    }

    fun isShown(): Boolean = shown

    fun scheduleHide() {
        // Only one hide is queued at a time, because a new schedule replaces the old one.
        cancelPendingHide()
        pendingHide = Runnable { hideAfterDelay() }
        handler.postDelayed(pendingHide!!, delayMillis)
    }

    private fun hideAfterDelay() {
        // The delay may fire after a manual hide, so an already hidden bar is left alone.
        if (!shown) return
        setShown(false)
    }

    fun collapse() {
        val endWidth = measureImageWidth()
        // The width animates from its current value to the icon-only width over 300 ms, while the
        // text fades out alongside.
        widthAnimator = ValueAnimator.ofInt(container.width, endWidth).apply {
            addUpdateListener { animation ->
                container.layoutParams = container.layoutParams.apply { width = animation.animatedValue as Int }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    animating = false
                    widthAnimator = null
                }

                override fun onAnimationEnd(animation: Animator) {
                    textView.visibility = View.GONE
                    container.layoutParams = container.layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
                    animating = false
                    widthAnimator = null
                }
            })
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
        // The fade has no listener, so only the width animator clears animating.
        alphaAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener { textView.alpha = it.animatedValue as Float }
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }

    fun expand() {
        // The text starts transparent and fades in as the width grows to the full measured width.
        textView.alpha = 0f
        val endWidth = measureContainerWidth()
        widthAnimator = ValueAnimator.ofInt(container.width, endWidth).apply {
            addUpdateListener { animation ->
                container.layoutParams = container.layoutParams.apply { width = animation.animatedValue as Int }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    animating = false
                    widthAnimator = null
                }

                override fun onAnimationEnd(animation: Animator) {
                    textView.visibility = View.VISIBLE
                    animating = false
                    widthAnimator = null
                }
            })
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
        alphaAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { textView.alpha = it.animatedValue as Float }
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }


}
