package com.peldavex.ai.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Backtracks a conversation: the server drops the messages after msg_id. id is the AI
 * character; type "1" backtracks, "2" withdraws msg_id as well.
 */
public final class AiChatBacktrackApi implements IRequestApi {
    private String id;
    private String msg_id;
    private String type;

    @Override
    public String getApi() {
        return "chat/backtrack";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsgId() {
        return msg_id;
    }

    public void setMsgId(String msgId) {
        this.msg_id = msgId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
