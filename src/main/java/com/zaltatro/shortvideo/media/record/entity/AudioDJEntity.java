package com.zaltatro.shortvideo.media.record.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The beat data (dbeats, chords, tonality) of a session's song, which DJ effects follow.
 */
public class AudioDJEntity implements Parcelable {
    private String musicPath;
    private String dbeats;
    private String chords;
    private String tonality;
    private boolean hasInit;

    public AudioDJEntity() {
    }

    protected AudioDJEntity(Parcel in) {
        musicPath = in.readString();
        dbeats = in.readString();
        chords = in.readString();
        tonality = in.readString();
        hasInit = in.readByte() != 0;
    }

    public void createMusicInfo(String musicPath, String dbeats, String chords, String tonality) {
        this.musicPath = musicPath;
        this.dbeats = dbeats;
        this.chords = chords;
        this.tonality = tonality;
    }

    /**
     * True when the song and its beats are known.
     */
    public boolean hasDJSource() {
        return !TextUtils.isEmpty(musicPath) && !TextUtils.isEmpty(dbeats);
    }

    public void setHasInit(boolean hasInit) {
        this.hasInit = hasInit;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(musicPath);
        dest.writeString(dbeats);
        dest.writeString(chords);
        dest.writeString(tonality);
        dest.writeByte(hasInit ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioDJEntity> CREATOR = new Creator<AudioDJEntity>() {
        @Override
        public AudioDJEntity createFromParcel(Parcel in) {
            return new AudioDJEntity(in);
        }

        @Override
        public AudioDJEntity[] newArray(int size) {
            return new AudioDJEntity[size];
        }
    };
}
