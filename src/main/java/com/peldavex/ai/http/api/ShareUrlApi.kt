/*
 * Fetches the user's share link, invite code and love reward from user/shareUrl into Bean. The
 * request prefers a cached reply, which is kept for one day (86,400,000 ms).
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestCache
import com.hjq.http.model.CacheMode
import java.util.concurrent.TimeUnit

class ShareUrlApi : IRequestApi, IRequestCache {
    override fun getCacheMode(): CacheMode {
        return CacheMode.USE_CACHE_FIRST
    }

    override fun getCacheTime(): Long {
        return TimeUnit.DAYS.toMillis(1)
    }
    override fun getApi(): String {
        return "user/shareUrl"
    }

    data class Bean(
        val invite_code: String,
        val reward_love_num: String,
        val share_url: String
    )
}
