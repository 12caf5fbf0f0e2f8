package animation

import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Smoothly scrolls a list to its last item after a delay, at a set pace.
 */
object AutoScroller {

    /**
     * After delayMs, scrolls to the last item; the scroll moves one inch in msPerInch.
     */
    fun scroll(recyclerView: RecyclerView?, delayMs: Float = 0f, msPerInch: Float = 100f) {
        val list = recyclerView ?: return
        list.postDelayed({
            val count = list.adapter?.itemCount ?: 0
            val manager = list.layoutManager ?: return@postDelayed
            if (count <= 0) return@postDelayed
            val scroller = object : LinearSmoothScroller(list.context) {
                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                    msPerInch / displayMetrics.densityDpi
            }
            scroller.targetPosition = count - 1
            manager.startSmoothScroll(scroller)
        }, delayMs.toLong())
    }
}
