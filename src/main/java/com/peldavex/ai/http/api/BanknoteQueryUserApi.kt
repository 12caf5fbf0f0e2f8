package com.peldavex.ai.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi

/**
 * Looks a user up by the UID shown on their profile, to receive banknotes.
 */
class BanknoteQueryUserApi : IRequestApi {
    private var uid: String? = null

    fun setUid(uid: String?): BanknoteQueryUserApi {
        this.uid = uid
        return this
    }

    override fun getApi(): String {
        return "banknote/queryUser"
    }

    /**
     * uid is the public number shown to users; userId is the account id a transfer is sent to.
     */
    data class Bean(
        var avatar: String? = "",
        var nickname: String? = "",
        var uid: String? = "",
        @SerializedName("user_id")
        var userId: String? = "",
    )
}
