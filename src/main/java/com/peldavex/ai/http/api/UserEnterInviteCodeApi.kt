package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Enters another user's invite code for the logged-in user. The response carries no data.
 */
class UserEnterInviteCodeApi : IRequestApi {
    override fun getApi(): String {
        return "user/enterInviteCode"
    }

    private var code: String? = null

    fun setCode(code: String?): UserEnterInviteCodeApi {
        this.code = code
        return this
    }
}
