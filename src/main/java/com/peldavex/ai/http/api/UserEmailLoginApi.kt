package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Logs in with an email address and the code emailed to it. The login form passes them as account
 * and password; they travel as "email" and "code". The response is read as [LoginApi.Bean]; a new
 * address gets an account and register 1.
 */
class UserEmailLoginApi : IRequestApi {
    override fun getApi(): String {
        return "user/emailLogin"
    }

    private var email: String? = null
    private var code: String? = null

    fun setAccount(account: String?): UserEmailLoginApi {
        this.email = account
        return this
    }

    fun setPassword(password: String?): UserEmailLoginApi {
        this.code = password
        return this
    }
}
