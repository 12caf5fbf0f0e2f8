package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * The pay methods offered for recharges. The data is a list, so [Bean] is one.
 */
class PayTypeApi : IRequestApi {

    override fun getApi(): String {
        return "user_recharge/payType"
    }

    class Bean : ArrayList<BeanItem>()

    /**
     * id is the pay_type sent with a recharge order (1 balance, 12/13/41/42/43/51 pay page, 23/24
     * Stripe with Alipay, 32 Google Play).
     */
    data class BeanItem(
        var id: Int? = 0,
        var name: String? = "",
        var icon: String? = "",
    )
}
