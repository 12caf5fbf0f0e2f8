package com.peldavex.ai.http.api;

import com.google.gson.annotations.SerializedName;
import com.hjq.http.config.IRequestApi;

/**
 * Logs in with an account (the email address) and its password. Its {@link Bean} is also how the
 * email-code login ({@link UserEmailLoginApi}) answer is read. Java, so Kotlin callers can use both
 * getToken() and token.
 */
public final class LoginApi implements IRequestApi {
    private String account;
    private String password;

    @Override
    public String getApi() {
        return "user/login";
    }

    public LoginApi setAccount(String account) {
        this.account = account;
        return this;
    }

    public LoginApi setPassword(String password) {
        this.password = password;
        return this;
    }

    public static final class Bean {
        @SerializedName("token")
        private String token;
        /** 1 when this login created the account, else 0. */
        @SerializedName("register")
        private Integer register;

        public String getToken() {
            return token;
        }

        public Integer getRegister() {
            return register;
        }
    }
}
