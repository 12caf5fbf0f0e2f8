package com.peldavex.ai.http.api;

import com.hjq.http.config.IRequestApi;
import java.util.List;

/**
 * Suggested replies the user could send next.
 */
public final class AiReplyForecastApi implements IRequestApi {
    private String ai_id;

    @Override
    public String getApi() {
        return "chat/replyForecast";
    }

    public String getAiId() {
        return ai_id;
    }

    public void setAiId(String aiId) {
        this.ai_id = aiId;
    }

    /**
     * status 1: the suggestions are in list; 0: the server could not make any.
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
