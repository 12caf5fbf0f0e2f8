package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Exchanges banknotes for love credits. Its [Bean] also answers [BanknoteTransferApi].
 */
class BanknoteExchangeApi : IRequestApi {
    private var num: String? = null

    fun setNum(num: String?): BanknoteExchangeApi {
        this.num = num
        return this
    }

    override fun getApi(): String {
        return "banknote/exchange"
    }

    /**
     * balance is the banknote balance left after the operation, as text.
     */
    data class Bean(
        var balance: String? = "0",
    )
}
