package com.peldavex.ai.http.api;

import com.google.gson.annotations.SerializedName;
import com.hjq.http.config.IRequestApi;

import java.util.List;

/**
 * Generates images from a text prompt. ratio is the width:height of the picture (for example
 * "9:16"); negative_prompt names what the picture must not show. {@link PhotoToPhotoApi} is
 * answered with the same {@link Bean}.
 */
public final class TextToPhotoApi implements IRequestApi {
    private String prompt;
    private String negative_prompt;
    private String ratio;

    @Override
    public String getApi() {
        return "ai/textToPhoto";
    }

    public TextToPhotoApi setPrompt(String prompt) {
        this.prompt = prompt;
        return this;
    }

    public TextToPhotoApi setNegativePrompt(String negativePrompt) {
        this.negative_prompt = negativePrompt;
        return this;
    }

    public TextToPhotoApi setRatio(String ratio) {
        this.ratio = ratio;
        return this;
    }

    /** The urls of the generated images. */
    public static final class Bean {
        @SerializedName("images")
        private List<String> images;

        public List<String> getImages() {
            return images;
        }
    }
}
