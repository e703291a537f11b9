/*
 * Parcelable holder for a topic's id, title, description, participant count and audio list. It is
 * created either directly through the public constructor or rebuilt from a Parcel through CREATOR.
 * The protected Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them. Adding or reordering a field therefore needs the same change in both places, or every
 * later value is read misaligned.
 */
package com.zaltatro.fanxing.shortvideo.topic.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.shortvideo.entity.TopicEntity.AudioInfo;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class VideoTopicExtraInfoEntity implements Parcelable, BaseEntity {

    /**
     * The "" defaults apply only until a constructor assigns the fields, and the public
     * constructor stores whatever it is given, including null.
     */
    private String id = "";//话题id
    private String title = "";
    private String mark = "";//描述
    private int participants;//参与人数
    private List<AudioInfo> audioInfoList;//audio音频相关列表

    protected VideoTopicExtraInfoEntity(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.mark = in.readString();
        this.participants = in.readInt();
        // createTypedArrayList pairs with writeTypedList below and rebuilds each entry through
        // AudioInfo.CREATOR.
        this.audioInfoList = in.createTypedArrayList(AudioInfo.CREATOR);
    }

    public VideoTopicExtraInfoEntity(String id, String title, String mark, int participants, List<AudioInfo> audioInfoList) {
        this.id = id;
        this.title = title;
        this.mark = mark;
        this.participants = participants;
        this.audioInfoList = audioInfoList;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMark() {
        return mark;
    }

    public int getParticipants() {
        return participants;
    }


    public List<AudioInfo> getAudioInfoList() {
        return audioInfoList;
    }

    public static final Parcelable.Creator<VideoTopicExtraInfoEntity> CREATOR = new Parcelable.Creator<VideoTopicExtraInfoEntity>() {
        public VideoTopicExtraInfoEntity createFromParcel(Parcel source) {
            return new VideoTopicExtraInfoEntity(source);
        }
        public VideoTopicExtraInfoEntity[] newArray(int size) {
            return new VideoTopicExtraInfoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.mark);
        dest.writeInt(this.participants);
        dest.writeTypedList(this.audioInfoList);
    }
}
