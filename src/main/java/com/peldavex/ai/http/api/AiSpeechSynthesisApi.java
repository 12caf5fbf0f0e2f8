package com.peldavex.ai.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Speech for a text, for the AI character ai_id in the voice voice_id (its timbre), in format;
 * the answer is the URL of the audio file.
 */
public final class AiSpeechSynthesisApi implements IRequestApi {
    private String ai_id;
    private String text;
    private String voice_id;
    private String format;

    @Override
    public String getApi() {
        return "ai/speechSynthesis";
    }

    public String getAiId() {
        return ai_id;
    }

    public void setAiId(String aiId) {
        this.ai_id = aiId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getVoiceId() {
        return voice_id;
    }

    public void setVoiceId(String voiceId) {
        this.voice_id = voiceId;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * url: the synthesized audio file.
     */
    public static final class Bean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
