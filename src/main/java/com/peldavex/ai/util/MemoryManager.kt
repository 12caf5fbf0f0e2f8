package com.peldavex.ai.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.Glide

/**
 * Frees memory after an image load ran out of it.
 */
object MemoryManager {

    /** Empties Glide's memory cache and bitmap pool (on the main thread, as Glide requires). */
    fun clearCache(context: Context?) {
        val appContext = context?.applicationContext ?: return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(appContext).clearMemory()
        } else {
            Handler(Looper.getMainLooper()).post { Glide.get(appContext).clearMemory() }
        }
    }
}
