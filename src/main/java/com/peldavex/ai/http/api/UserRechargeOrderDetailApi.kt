package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * The state of one recharge order, polled while the user pays on an external page.
 */
class UserRechargeOrderDetailApi : IRequestApi {
    private var order_sn: String? = null

    fun setOrderSn(orderSn: String?): UserRechargeOrderDetailApi {
        this.order_sn = orderSn
        return this
    }

    override fun getApi(): String {
        return "user_recharge/orderDetail"
    }

    /**
     * status "0" unpaid, "1" paid, "2" refunded.
     */
    data class Bean(
        var status: String? = "0",
    )
}
