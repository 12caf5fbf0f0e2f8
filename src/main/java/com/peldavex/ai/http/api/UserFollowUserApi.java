package com.peldavex.ai.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Follows a user. Java, so Kotlin callers can use both setUserId() and userId.
 */
public final class UserFollowUserApi implements IRequestApi {
    private String user_id;

    @Override
    public String getApi() {
        return "user/follow";
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }
}
