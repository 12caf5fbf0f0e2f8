package com.peldavex.ai.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Withdraws a message and everything after it in the conversation with the AI character.
 */
public final class AiChatRetractApi implements IRequestApi {
    private String ai_id;
    private String last_message_id;

    @Override
    public String getApi() {
        return "chat/retract";
    }

    public String getAiId() {
        return ai_id;
    }

    public void setAiId(String aiId) {
        this.ai_id = aiId;
    }

    public String getLastMessageId() {
        return last_message_id;
    }

    public void setLastMessageId(String lastMessageId) {
        this.last_message_id = lastMessageId;
    }
}
