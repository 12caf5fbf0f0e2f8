package app.settings

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

/**
 * 防重复点击：同一个 View（或同一个 key）在间隔内的第二次点击算作快速点击。
 *
 * A click that passes starts a new window; clicks inside the window are reported as fast and do
 * not extend it.
 */
object ClickFilter {

    private const val DEFAULT_INTERVAL = 500L

    private val viewClicks = WeakHashMap<View, Long>()
    private val keyClicks = HashMap<String, Long>()

    fun isFastClick(view: View, intervalMs: Long = DEFAULT_INTERVAL): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = viewClicks[view]
        if (last != null && now - last < intervalMs) return true
        viewClicks[view] = now
        return false
    }

    fun isFastClick(key: String, intervalMs: Long = DEFAULT_INTERVAL): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = keyClicks[key]
        if (last != null && now - last < intervalMs) return true
        // Keys are short-lived strings; drop the expired ones so the map stays small.
        keyClicks.entries.removeAll { now - it.value >= intervalMs }
        keyClicks[key] = now
        return false
    }
}
