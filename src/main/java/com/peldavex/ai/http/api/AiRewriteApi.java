/*
 * Request for "chat/rewrite". The four private fields are sent under their snake_case names, and
 * the answer's data is parsed into the nested Bean through Gson.
 */
package com.peldavex.ai.http.api;

import com.google.gson.annotations.SerializedName;
import com.hjq.http.config.IRequestApi;

/**
 * Replaces the text of the AI character's reply msg_id with content (type "1").
 */
public final class AiRewriteApi implements IRequestApi {
    private String ai_id;
    private String msg_id;
    /**
     * This is a String, so the value goes out as text such as "1", not as a number.
     */
    private String type;
    private String content;

    @Override
    public String getApi() {
        return "chat/rewrite";
    }

    public String getAiId() {
        return ai_id;
    }

    public void setAiId(String aiId) {
        this.ai_id = aiId;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The rewritten reply: its text, the text read aloud (audio) and the read time (path).
     */
    public static final class Bean {
        private String text;
        /**
         * Gson fills this field from the read_content key. Renaming the field leaves parsing
         * intact, but changing the annotation value does not.
         */
        @SerializedName("read_content")
        private String audio;
        /**
         * The expected_read_time key lands here by the same rule, and it stays a String with no
         * number conversion.
         */
        @SerializedName("expected_read_time")
        private String path;

        public String getText() {
            return text;
        }

        public String getAudio() {
            return audio;
        }

        public String getPath() {
            return path;
        }
    }
}
