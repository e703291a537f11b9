/*
 * Value object carried between screens by Parcel. writeToParcel and the protected Parcel
 * constructor mirror each other field by field, and the static CREATOR objects are how Android
 * rebuilds a TopicEntity and its nested AudioInfo list on the receiving side.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

/**
 * A video topic: id, title, description (mark), number of participants and the audios tied to
 * it. Parsed from the topic lists and search results and passed between screens as a Parcelable.
 */
public class TopicEntity implements Parcelable, BaseEntity {

    /**
     * These default to empty strings, but the public constructor stores whatever it is given, null
     * included.
     */
    private String id = "";
    private String title = "";
    private String mark = "";
    /**
     * No constructor or setter here sets it, so it stays 0 unless restored from a Parcel.
     */
    private int participants;
    private List<AudioInfo> audios;

    public TopicEntity(String id, String title, String mark, List<AudioInfo> audios) {
        this.id = id;
        this.title = title;
        this.mark = mark;
        this.audios = audios;
    }

    protected TopicEntity(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.mark = in.readString();
        this.participants = in.readInt();
        // Read back in exactly the order writeToParcel wrote them; a list written as null comes
        // back as null.
        this.audios = in.createTypedArrayList(AudioInfo.CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public int getParticipants() {
        return participants;
    }

    public List<AudioInfo> getAudios() {
        return audios;
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, title, mark, participants, audios must match the Parcel constructor's
        // reads; swapping two writes would shift every later field on the reading side.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.mark);
        dest.writeInt(this.participants);
        // Each AudioInfo is flattened through its own writeToParcel.
        dest.writeTypedList(this.audios);
    }

    public static final Parcelable.Creator<TopicEntity> CREATOR = new Parcelable.Creator<TopicEntity>() {
        @Override
        public TopicEntity createFromParcel(Parcel source) {
            return new TopicEntity(source);
        }

        @Override
        public TopicEntity[] newArray(int size) {
            return new TopicEntity[size];
        }
    };

    /**
     * One audio of a topic, named by its audio id and file hash.
     */
    public static class AudioInfo implements Parcelable, BaseEntity {
        /**
         * Both fields are public and mutable; the parcel carries audio_id then hash, in the order
         * the AudioInfo Parcel constructor reads them.
         */
        public int audio_id;
        public String hash;

        public AudioInfo(int audio_id, String hash) {
            this.audio_id = audio_id;
            this.hash = hash;
        }

        protected AudioInfo(Parcel in) {
            this.audio_id = in.readInt();
            this.hash = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.audio_id);
            dest.writeString(this.hash);
        }

        public static final Parcelable.Creator<AudioInfo> CREATOR = new Parcelable.Creator<AudioInfo>() {
            @Override
            public AudioInfo createFromParcel(Parcel source) {
                return new AudioInfo(source);
            }

            @Override
            public AudioInfo[] newArray(int size) {
                return new AudioInfo[size];
            }
        };
    }
}
