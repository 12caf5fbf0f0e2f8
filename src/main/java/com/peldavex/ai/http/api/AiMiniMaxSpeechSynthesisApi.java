package com.peldavex.ai.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Speech for a text in the AI character's voice; the answer is the URL of the audio file.
 */
public final class AiMiniMaxSpeechSynthesisApi implements IRequestApi {
    private String ai_id;
    private String text;
    private String sound;
    private String model;

    @Override
    public String getApi() {
        return "ai/miniMaxSpeechSynthesis";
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

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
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
