package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Buys the automatic voice playback with gold (category type 7).
 */
class OpenAutoVoiceApi : IRequestApi {
    private var category_id: String? = null

    fun setCategoryId(categoryId: String?): OpenAutoVoiceApi {
        this.category_id = categoryId
        return this
    }

    override fun getApi(): String {
        return "user_recharge/openAutoVoice"
    }
}
