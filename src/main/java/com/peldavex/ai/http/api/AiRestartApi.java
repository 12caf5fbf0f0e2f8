package com.peldavex.ai.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Starts the conversation with the AI character over: the server forgets its history.
 */
public final class AiRestartApi implements IRequestApi {
    private String ai_id;

    @Override
    public String getApi() {
        return "chat/restart";
    }

    public String getAiId() {
        return ai_id;
    }

    public void setAiId(String aiId) {
        this.ai_id = aiId;
    }
}
