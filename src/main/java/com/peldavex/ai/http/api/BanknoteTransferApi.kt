/*
 * Request for "banknote/transfer". Each setter stores one body key and returns this, so a caller
 * can chain setNum("10").setToUserId(id).
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Gives banknotes to another user; answered with [BanknoteExchangeApi.Bean].
 */
class BanknoteTransferApi : IRequestApi {
    private var num: String? = null
    private var to_user_id: String? = null

    fun setNum(num: String?): BanknoteTransferApi {
        this.num = num
        return this
    }

    /**
     * Takes the userId from BanknoteQueryUserApi.Bean, not the public uid shown on profiles.
     */
    fun setToUserId(toUserId: String?): BanknoteTransferApi {
        this.to_user_id = toUserId
        return this
    }

    override fun getApi(): String {
        return "banknote/transfer"
    }
}
