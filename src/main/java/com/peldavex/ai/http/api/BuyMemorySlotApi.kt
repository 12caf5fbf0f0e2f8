package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

// Field names are the request parameter and JSON keys, so they keep the server's snake_case.
class BuyMemorySlotApi: IRequestApi {

    private var category_id: String? = null
    /**
     * Setters return this request, so calls chain into one expression.
     */
    fun setCategoryId(categoryId: String?) = apply { this.category_id = categoryId }

    private var ai_id: String? = null
    fun setAiId(aiId: String?) = apply { this.ai_id = aiId }

    override fun getApi(): String {
        return "user_recharge/buyMemorySlot"
    }

    /**
     * slot_num is held as a string, so parse it before counting slots.
     */
    data class Bean(
        var slot_num: String? = "0"
    )
}
