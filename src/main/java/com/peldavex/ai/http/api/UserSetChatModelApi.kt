package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Sets the chat model the user talks to an AI character with.
 */
class UserSetChatModelApi : IRequestApi {
    override fun getApi(): String = "user/setChatModel"

    private var ai_id: String? = null
    private var model_id: String? = null

    fun setAiId(ai_id: String?): UserSetChatModelApi {
        this.ai_id = ai_id
        return this
    }

    fun setModelId(model_id: String?): UserSetChatModelApi {
        this.model_id = model_id
        return this
    }
}
