package logging

import android.util.Log

/**
 * The app's log, under one tag: plain levels, and caught exceptions with a note.
 */
object Logger {
    private const val TAG = "AppLog"

    fun verbose(message: String) {
        Log.v(TAG, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun warn(message: String) {
        Log.w(TAG, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }

    fun logException(e: Throwable, message: String) {
        Log.e(TAG, message, e)
    }
}
