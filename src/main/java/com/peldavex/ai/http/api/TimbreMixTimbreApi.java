package com.peldavex.ai.http.api;

import com.google.gson.annotations.SerializedName;
import com.hjq.http.config.IRequestApi;
import com.peldavex.ai.bean.TimberWeightsBean;

import java.util.List;

/**
 * Mixes timbres into one sample voice: weights lists each timbre with its weight (sent as JSON
 * text), volume and pitch are the two sliders of the mix panel, model the voice library mode.
 * The answer is the url of the mixed sample.
 */
public final class TimbreMixTimbreApi implements IRequestApi {
    private String timbre_title;
    private String volume;
    private String pitch;
    private List<TimberWeightsBean> weights;
    private String model;

    @Override
    public String getApi() {
        return "ai/timbreMixTimbre";
    }

    public TimbreMixTimbreApi setTimbreTitle(String timbreTitle) {
        this.timbre_title = timbreTitle;
        return this;
    }

    public TimbreMixTimbreApi setVolume(String volume) {
        this.volume = volume;
        return this;
    }

    public TimbreMixTimbreApi setPitch(String pitch) {
        this.pitch = pitch;
        return this;
    }

    public TimbreMixTimbreApi setWeights(List<TimberWeightsBean> weights) {
        this.weights = weights;
        return this;
    }

    public TimbreMixTimbreApi setModel(String model) {
        this.model = model;
        return this;
    }

    public static final class Bean {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
