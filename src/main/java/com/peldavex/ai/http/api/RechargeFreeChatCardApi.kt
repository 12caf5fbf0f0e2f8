/*
 * Builds the request that recharges a free chat card. Callers chain setCategoryId and setPayType,
 * each returning the same instance, and the request goes as a JSON body to
 * user_recharge/rechargeFreeChatCard.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestBodyStrategy
import com.hjq.http.config.IRequestType
import com.hjq.http.model.RequestBodyType

class RechargeFreeChatCardApi : IRequestApi, IRequestType {
    private var category_id: String? = null
    private var pay_type: String? = null

    fun setCategoryId(category_id: String?): RechargeFreeChatCardApi {
        this.category_id = category_id
        return this
    }

    fun setPayType(pay_type: String?): RechargeFreeChatCardApi {
        this.pay_type = pay_type
        return this
    }

    /**
     * JSON encoding here, where ReportApi uses form fields.
     */
    override fun getBodyType(): IRequestBodyStrategy {
        return RequestBodyType.JSON
    }

    override fun getApi(): String {
        return "user_recharge/rechargeFreeChatCard"
    }
}
