package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Reports a Google Play purchase of a recharge order to the server, which verifies the purchase
 * token and credits the order. The data is a message text.
 */
class GooglePayNotifyApi : IRequestApi {
    private var order_no: String? = null
    private var merchant_id: String? = null
    private var purchase_token: String? = null

    fun setOrderNo(orderNo: String?): GooglePayNotifyApi {
        this.order_no = orderNo
        return this
    }

    fun setMerchantId(merchantId: String?): GooglePayNotifyApi {
        this.merchant_id = merchantId
        return this
    }

    fun setPurchaseToken(purchaseToken: String?): GooglePayNotifyApi {
        this.purchase_token = purchaseToken
        return this
    }

    override fun getApi(): String {
        return "user_recharge/googlePayNotify"
    }
}
