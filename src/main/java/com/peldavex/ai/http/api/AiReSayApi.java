package com.peldavex.ai.http.api;

import com.hjq.http.config.IRequestApi;
import java.util.List;

/**
 * Asks the AI character to answer the message again; type "1" regenerates the reply.
 */
public final class AiReSayApi implements IRequestApi {
    private String ai_id;
    private String message_id;
    private String type;

    @Override
    public String getApi() {
        return "chat/reSay";
    }

    public String getAiId() {
        return ai_id;
    }

    public void setAiId(String aiId) {
        this.ai_id = aiId;
    }

    public String getMessageId() {
        return message_id;
    }

    public void setMessageId(String messageId) {
        this.message_id = messageId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * status 1: the new replies are in list; 0: the server could not make one.
     */
    public static final class Bean {
        private Integer status;
        private List<String> list;

        public Integer getStatus() {
            return status;
        }

        public List<String> getList() {
            return list;
        }
    }
}
