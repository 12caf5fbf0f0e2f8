package com.peldavex.ai.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Generates images from a reference picture and a prompt. image is the picture as a data URI
 * ("data:image/jpeg;base64,..."). Answered with {@link TextToPhotoApi.Bean}.
 */
public final class PhotoToPhotoApi implements IRequestApi {
    private String prompt;
    private String negative_prompt;
    private String ratio;
    private String image;

    @Override
    public String getApi() {
        return "ai/photoToPhoto";
    }

    public PhotoToPhotoApi setPrompt(String prompt) {
        this.prompt = prompt;
        return this;
    }

    public PhotoToPhotoApi setNegativePrompt(String negativePrompt) {
        this.negative_prompt = negativePrompt;
        return this;
    }

    public PhotoToPhotoApi setRatio(String ratio) {
        this.ratio = ratio;
        return this;
    }

    public PhotoToPhotoApi setImage(String image) {
        this.image = image;
        return this;
    }
}
