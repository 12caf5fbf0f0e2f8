package com.peldavex.ai.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Follows or unfollows an AI character: status is the current state, so 1 (followed) unfollows
 * and anything else follows.
 */
public final class AiFollowApi implements IRequestApi {
    private String ai_id;
    private Integer status;

    @Override
    public String getApi() {
        return "ai/follow";
    }

    public String getAiId() {
        return ai_id;
    }

    public void setAiId(String aiId) {
        this.ai_id = aiId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
