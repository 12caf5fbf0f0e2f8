package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Signs the user in for today; the day's reward is credited by the server.
 */
class SignSignInApi : IRequestApi {
    override fun getApi(): String {
        return "sign/signIn"
    }
}
