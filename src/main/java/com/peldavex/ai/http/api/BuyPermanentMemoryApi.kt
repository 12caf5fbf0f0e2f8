/*
 * Request for "user_recharge/buyPermanentMemory" with category_id and ai_id. Both setters return
 * this to allow chaining.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Buys permanent memory for an AI character with gold (category type 9).
 */
class BuyPermanentMemoryApi : IRequestApi {
    private var category_id: String? = null

    fun setCategoryId(categoryId: String?): BuyPermanentMemoryApi {
        this.category_id = categoryId
        return this
    }

    /**
     * The AI character whose memory becomes permanent.
     */
    private var ai_id: String? = null

    fun setAiId(aiId: String?): BuyPermanentMemoryApi {
        this.ai_id = aiId
        return this
    }

    override fun getApi(): String {
        return "user_recharge/buyPermanentMemory"
    }
}
