package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Pins one conversation to the top of the talked list.
 */
class MessageTopApi : IRequestApi {
    private var id: String? = null

    fun setId(id: String?): MessageTopApi {
        this.id = id
        return this
    }

    override fun getApi(): String {
        return "message/top"
    }
}
