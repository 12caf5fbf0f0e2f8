package com.peldavex.ai.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView for lists inside a scrolling parent. With scrolling turned off it measures as
 * tall as all its rows and leaves drags to the parent; rows still take taps.
 */
class NonScrollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var scrollable = true

    fun setScrollable(scrollable: Boolean) {
        if (this.scrollable == scrollable) return
        this.scrollable = scrollable
        requestLayout()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        if (scrollable) {
            super.onMeasure(widthSpec, heightSpec)
            return
        }
        // Unlimited height (AT_MOST the largest size a spec can carry) lays out every row.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return scrollable && super.onInterceptTouchEvent(e)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        return scrollable && super.onTouchEvent(e)
    }
}
