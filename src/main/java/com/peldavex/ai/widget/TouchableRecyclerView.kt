package com.peldavex.ai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that tells a listener of every touch that reaches it, before handling the touch
 * as usual.
 */
class TouchableRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    interface TouchListener {
        fun dispatchTouchEvent(ev: MotionEvent)
    }

    private var touchListener: TouchListener? = null

    fun setTouchListener(listener: TouchListener?) {
        touchListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        touchListener?.dispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }
}
