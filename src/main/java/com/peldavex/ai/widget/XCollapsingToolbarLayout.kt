package com.peldavex.ai.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import com.google.android.material.appbar.CollapsingToolbarLayout

/**
 * CollapsingToolbarLayout that reports when its scrims show or hide (the bar has collapsed past
 * the scrim trigger, or expanded again).
 */
class XCollapsingToolbarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CollapsingToolbarLayout(context, attrs, defStyleAttr) {

    interface OnScrimsStateChangeListener {
        fun onScrimsStateChange(layout: XCollapsingToolbarLayout?, shown: Boolean)
    }

    private var listener: OnScrimsStateChangeListener? = null
    private var scrimsShown = false

    init {
        // The parent only works out the scrim state when a scrim is set, so a transparent one
        // stands in when the layout gives none.
        if (contentScrim == null) {
            contentScrim = ColorDrawable(Color.TRANSPARENT)
        }
    }

    fun setOnScrimsStateChangeListener(listener: OnScrimsStateChangeListener?) {
        this.listener = listener
    }

    override fun setScrimsShown(shown: Boolean, animate: Boolean) {
        super.setScrimsShown(shown, animate)
        if (scrimsShown != shown) {
            scrimsShown = shown
            listener?.onScrimsStateChange(this, shown)
        }
    }
}
