package com.peldavex.ai.http.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.hjq.http.config.IRequestApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The voices (timbres) to choose from. mode picks the voice library ("1" or "3"); timbre_id asks
 * for one voice, which then comes back in {@link Bean#getTimbres()}. Java, so Kotlin callers can
 * use both setMode(...) and the {@code timbreId} property.
 */
public final class TimbresApi implements IRequestApi {
    private String mode;
    private String timbre_id;

    @Override
    public String getApi() {
        return "ai/timbres";
    }

    public TimbresApi setMode(String mode) {
        this.mode = mode;
        return this;
    }

    public String getTimbreId() {
        return timbre_id;
    }

    public void setTimbreId(String timbreId) {
        this.timbre_id = timbreId;
    }

    public static final class Bean {
        /** The library of the requested mode. */
        @SerializedName("system_timbres")
        private List<SystemTimbre> systemTimbres;
        /** The voice asked for by timbre_id (empty without one). */
        @SerializedName("timbres")
        private List<SystemTimbre> timbres;

        public List<SystemTimbre> getSystemTimbres() {
            return systemTimbres != null ? systemTimbres : new ArrayList<>();
        }

        public List<SystemTimbre> getTimbres() {
            return timbres;
        }
    }

    /**
     * One voice. url is its sample recording. weight is its share in a mix (1 to 100), set in the
     * app while mixing; it is kept when the voice travels in a Parcel.
     */
    public static final class SystemTimbre implements Parcelable {
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;
        @SerializedName("voice_id")
        private String voiceId;
        @SerializedName("timbre_title")
        private String timbreTitle;
        @SerializedName("description")
        private String description;
        /** "男声" or "女声". */
        @SerializedName("gender")
        private String gender;
        @SerializedName("url")
        private String url;
        /** "1" to "3" for how popular the voice is; anything else shows no mark. */
        @SerializedName("level")
        private String level;
        @SerializedName("tags")
        private List<String> tags;
        @SerializedName("version")
        private String version;
        @SerializedName("weight")
        private int weight;

        public SystemTimbre() {
        }

        private SystemTimbre(Parcel in) {
            id = in.readInt();
            name = in.readString();
            voiceId = in.readString();
            timbreTitle = in.readString();
            description = in.readString();
            gender = in.readString();
            url = in.readString();
            level = in.readString();
            tags = in.createStringArrayList();
            version = in.readString();
            weight = in.readInt();
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getVoiceId() {
            return voiceId;
        }

        public String getTimbreTitle() {
            return timbreTitle;
        }

        public String getDescription() {
            return description;
        }

        public String getGender() {
            return gender;
        }

        public String getUrl() {
            return url;
        }

        public String getLevel() {
            return level;
        }

        /** Never null: a voice without tags has an empty list. */
        public List<String> getTags() {
            return tags != null ? tags : new ArrayList<>();
        }

        public String getVersion() {
            return version;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /** The fields in declaration order; the Parcel constructor reads them in the same order. */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(voiceId);
            dest.writeString(timbreTitle);
            dest.writeString(description);
            dest.writeString(gender);
            dest.writeString(url);
            dest.writeString(level);
            dest.writeStringList(tags);
            dest.writeString(version);
            dest.writeInt(weight);
        }

        public static final Creator<SystemTimbre> CREATOR = new Creator<SystemTimbre>() {
            @Override
            public SystemTimbre createFromParcel(Parcel in) {
                return new SystemTimbre(in);
            }

            @Override
            public SystemTimbre[] newArray(int size) {
                return new SystemTimbre[size];
            }
        };
    }
}
