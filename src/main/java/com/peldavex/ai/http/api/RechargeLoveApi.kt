/*
 * Builds the love-recharge order request and models the order that comes back. The setters chain
 * on one instance, and the request goes as JSON to user_recharge/rechargeLove. The reply is parsed
 * into Bean, which carries fields for several payment routes at once: an Alipay order string,
 * app-payment signing values, a pay URL and a Google Play product id.
 */
package com.peldavex.ai.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestBodyStrategy
import com.hjq.http.config.IRequestType
import com.hjq.http.model.RequestBodyType

class RechargeLoveApi : IRequestApi, IRequestType {
    private var category_id: String? = null
    private var pay_type: String? = null

    fun setCategoryId(category_id: String?): RechargeLoveApi {
        this.category_id = category_id
        return this
    }

    fun setPayType(pay_type: String?): RechargeLoveApi {
        this.pay_type = pay_type
        return this
    }

    override fun getBodyType(): IRequestBodyStrategy {
        return RequestBodyType.JSON
    }

    override fun getApi(): String {
        return "user_recharge/rechargeLove"
    }

    /**
     * The backticks let the keyword package serve as a property name, while SerializedName pins
     * its JSON key.
     */
    data class Bean(
        val alipay_order_str: String,
        val appId: String,
        val nonceStr: String,
        val order_sn: String,
        @SerializedName("package")
        val `package`: String,
        val partnerId: String,
        val pay_time: String,
        val pay_type: String,
        val pay_url: String,
        /** Client data for the in-app pay types (the Stripe client secret, or a page to open). */
        @SerializedName("pay_info")
        val payInfo: String,
        val prepayId: String,
        val sign: String,
        val success_tips: String,
        val google_play_product_id: String
    )
}
