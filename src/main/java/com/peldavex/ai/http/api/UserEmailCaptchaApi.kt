package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Asks the server to email a login code to [email]. type "0" is the login code; channel "1" is the
 * first send and "2" the resend. The response carries no data.
 */
class UserEmailCaptchaApi : IRequestApi {
    override fun getApi(): String {
        return "user/emailCaptcha"
    }

    private var email: String? = null
    private var type: String? = null
    private var channel: String? = null

    fun setEmail(email: String?): UserEmailCaptchaApi {
        this.email = email
        return this
    }

    fun setType(type: String?): UserEmailCaptchaApi {
        this.type = type
        return this
    }

    fun setChannel(channel: String?): UserEmailCaptchaApi {
        this.channel = channel
        return this
    }
}
