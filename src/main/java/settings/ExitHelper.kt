package settings

import android.os.SystemClock

/**
 * Double back to exit: a press counts as the second when it comes within two seconds of the
 * first.
 */
object ExitHelper {
    private const val INTERVAL = 2000L
    private var lastPressTime = 0L

    fun isBackPressedTwice(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastPressTime != 0L && now - lastPressTime < INTERVAL) {
            lastPressTime = 0L
            return true
        }
        lastPressTime = now
        return false
    }
}
