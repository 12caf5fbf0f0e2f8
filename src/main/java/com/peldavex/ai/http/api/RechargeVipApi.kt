/*
 * Keeps the package id and pay type in private fields whose names are the body keys; each setter
 * stores one value and returns the request so calls chain.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestBodyStrategy
import com.hjq.http.config.IRequestType
import com.hjq.http.model.RequestBodyType

/**
 * Orders a membership package; same JSON body as the love recharge, answered with
 * [RechargeLoveApi.Bean].
 */
class RechargeVipApi : IRequestApi, IRequestType {
    private var category_id: String? = null
    /**
     * Takes the id of a PayTypeApi.BeanItem, as text.
     */
    private var pay_type: String? = null

    fun setCategoryId(category_id: String?): RechargeVipApi {
        this.category_id = category_id
        return this
    }

    fun setPayType(pay_type: String?): RechargeVipApi {
        this.pay_type = pay_type
        return this
    }

    /**
     * Overrides the body type so that the library sends these fields as a JSON body rather than as
     * a form.
     */
    override fun getBodyType(): IRequestBodyStrategy {
        return RequestBodyType.JSON
    }

    override fun getApi(): String {
        return "user_recharge/rechargeVip"
    }
}
