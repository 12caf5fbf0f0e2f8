package com.peldavex.ai.extendedfunction

import android.content.Context
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.widget.CompoundButton

/** Shows the view and raises its alpha from 0 to 1. */
fun View.fadeIn(duration: Long = 300L) {
    animate().cancel()
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).start()
}

/**
 * Lowers the view's alpha to 0, then hides it (GONE) and restores its alpha, so a later
 * `visibility = VISIBLE` shows it fully again.
 */
fun View.fadeOut(duration: Long = 300L) {
    animate().cancel()
    if (visibility != View.VISIBLE) return
    animate().alpha(0f).setDuration(duration).withEndAction {
        visibility = View.GONE
        alpha = 1f
    }.start()
}

/**
 * Widens the box's touch area by [extraDp] on every side (through its parent's TouchDelegate) and
 * gives each check change a short scale bounce.
 */
fun CompoundButton.animateCheckBox(context: Context, extraDp: Int) {
    val extra = extraDp.dpToPx(context)
    (parent as? View)?.let { parentView ->
        parentView.post {
            val bounds = Rect()
            getHitRect(bounds)
            bounds.inset(-extra, -extra)
            parentView.touchDelegate = TouchDelegate(bounds, this)
        }
    }
    setOnCheckedChangeListener { button, _ ->
        button.animate().cancel()
        button.scaleX = 0.8f
        button.scaleY = 0.8f
        button.animate().scaleX(1f).scaleY(1f).setDuration(200L).start()
    }
}
