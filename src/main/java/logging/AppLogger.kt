package logging

import android.util.Log

/**
 * The app's log, under one tag.
 */
object AppLogger {
    private const val TAG = "AiApp"

    fun info(message: String) {
        Log.i(TAG, message)
    }
}
