package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Stops following an AI character for the logged-in user.
 */
class AiUnFollowAiApi : IRequestApi {
    override fun getApi(): String {
        return "ai/unFollowAi"
    }

    /** The AI character's id. */
    private var id: String? = null

    fun setId(id: String?): AiUnFollowAiApi {
        this.id = id
        return this
    }
}
