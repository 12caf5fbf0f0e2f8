package com.peldavex.ai.http.model

import android.content.Context
import com.hjq.http.cache.HttpCacheStore

/**
 * Responses of the requests that ask for caching (IRequestCache) are kept under the app's cache
 * dir; clear() drops them all, e.g. after a language change or a logout.
 */
object HttpCacheManager {
    fun init(context: Context) {
        HttpCacheStore.init(context.applicationContext)
    }

    fun clear() {
        HttpCacheStore.clear()
    }
}
