package com.peldavex.ai.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.peldavex.ai.http.api.TimbresApi;

import java.util.ArrayList;

/**
 * The voice chosen on the add-sound screen and handed back to the agent form: pitch (the -5..5
 * slider, "0" by default) and speed (the 0.5x..1.5x slider, "1.0" by default), each voice with its
 * weight, the chosen voices themselves and the library mode (timberModel, "1" or "3"). mixed marks
 * a voice restored from a saved agent, which lists weights but no voices. Java, so Kotlin callers
 * can use both getPitch() and pitch.
 */
public class AddSoundBean implements Parcelable {
    private String pitch;
    private String speed;
    private ArrayList<TimberWeightsBean> timberWeights;
    private ArrayList<TimbresApi.SystemTimbre> timbres;
    private boolean mixed;
    private String timberModel;

    public AddSoundBean(String pitch, String speed, ArrayList<TimberWeightsBean> timberWeights,
                        ArrayList<TimbresApi.SystemTimbre> timbres, boolean mixed, String timberModel) {
        this.pitch = pitch;
        this.speed = speed;
        this.timberWeights = timberWeights;
        this.timbres = timbres;
        this.mixed = mixed;
        this.timberModel = timberModel;
    }

    protected AddSoundBean(Parcel in) {
        pitch = in.readString();
        speed = in.readString();
        timberWeights = in.createTypedArrayList(TimberWeightsBean.CREATOR);
        timbres = in.createTypedArrayList(TimbresApi.SystemTimbre.CREATOR);
        mixed = in.readByte() != 0;
        timberModel = in.readString();
    }

    public String getPitch() {
        return pitch;
    }

    public String getSpeed() {
        return speed;
    }

    public ArrayList<TimberWeightsBean> getTimberWeights() {
        return timberWeights;
    }

    public ArrayList<TimbresApi.SystemTimbre> getTimbres() {
        return timbres;
    }

    public void setTimbres(ArrayList<TimbresApi.SystemTimbre> timbres) {
        this.timbres = timbres;
    }

    public boolean isMixed() {
        return mixed;
    }

    public String getTimberModel() {
        return timberModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The fields in declaration order; the Parcel constructor reads them in the same order. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pitch);
        dest.writeString(speed);
        dest.writeTypedList(timberWeights);
        dest.writeTypedList(timbres);
        dest.writeByte((byte) (mixed ? 1 : 0));
        dest.writeString(timberModel);
    }

    public static final Creator<AddSoundBean> CREATOR = new Creator<AddSoundBean>() {
        @Override
        public AddSoundBean createFromParcel(Parcel in) {
            return new AddSoundBean(in);
        }

        @Override
        public AddSoundBean[] newArray(int size) {
            return new AddSoundBean[size];
        }
    };
}
