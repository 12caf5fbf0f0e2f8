/*
 * Request for "user_recharge/buyMemoryNum" with category_id, num and product_id. Every setter
 * returns this, so callers chain them before sending.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Buys memory entries for the chat (category type 15).
 */
class BuyMemoryNumApi : IRequestApi {
    private var category_id: String? = null

    fun setCategoryId(categoryId: String?): BuyMemoryNumApi {
        this.category_id = categoryId
        return this
    }

    /**
     * num is a String, so a count goes out as text, for example "5" rather than 5.
     */
    private var num: String? = null
    private var product_id: String? = null

    fun setNum(num: String?): BuyMemoryNumApi {
        this.num = num
        return this
    }

    fun setProductId(productId: String?): BuyMemoryNumApi {
        this.product_id = productId
        return this
    }

    override fun getApi(): String {
        return "user_recharge/buyMemoryNum"
    }
}
