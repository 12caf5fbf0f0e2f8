package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Follows an AI character for the logged-in user.
 */
class AiFollowAiApi : IRequestApi {
    override fun getApi(): String {
        return "ai/followAi"
    }

    /** The AI character's id. */
    private var id: String? = null

    fun setId(id: String?): AiFollowAiApi {
        this.id = id
        return this
    }
}
