/*
 * Request for "user_recharge/buyAiVideo" that sends category_id and ai_id. Both setters return
 * this, so the request can be built in one chain.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Buys an AI character's video with gold (category type 14).
 */
class BuyAiVideoApi : IRequestApi {
    private var category_id: String? = null

    fun setCategoryId(categoryId: String?): BuyAiVideoApi {
        this.category_id = categoryId
        return this
    }

    private var ai_id: String? = null

    fun setAiId(aiId: String?): BuyAiVideoApi {
        this.ai_id = aiId
        return this
    }

    override fun getApi(): String {
        return "user_recharge/buyAiVideo"
    }
}
