package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Deletes the logged-in account (identified by the global token parameter). No data comes back.
 */
class UserRemoveApi : IRequestApi {
    override fun getApi(): String {
        return "user/remove"
    }
}
