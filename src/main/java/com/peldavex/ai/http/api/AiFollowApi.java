package com.peldavex.ai.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Follows (status 1) or unfollows (status 0) an AI character.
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
