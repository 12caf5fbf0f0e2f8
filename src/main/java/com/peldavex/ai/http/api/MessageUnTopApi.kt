package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Unpins one conversation of the talked list.
 */
class MessageUnTopApi : IRequestApi {
    private var id: String? = null

    fun setId(id: String?): MessageUnTopApi {
        this.id = id
        return this
    }

    override fun getApi(): String {
        return "message/unTop"
    }
}
