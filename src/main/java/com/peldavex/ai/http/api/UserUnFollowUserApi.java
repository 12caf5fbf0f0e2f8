package com.peldavex.ai.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Stops following a user. Java, so Kotlin callers can use both setUserId() and userId.
 */
public final class UserUnFollowUserApi implements IRequestApi {
    private String user_id;

    @Override
    public String getApi() {
        return "user/unFollow";
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }
}
