/*
 * An OpusInfo subtype for topic items that adds opus type constants and a type field. It declares
 * its own CREATOR so unparcelling yields TopicEntity instances through the inherited parcel
 * constructor.
 */
package com.zaltatro.shortvideoapp.module.homepage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * @Description: topic对应的实体类
 */

public class TopicEntity extends OpusInfo {

    public static final int OPUS_TYPE_VIDEO  = 1;
    public static final int OPUS_TYPE_CLIMAX = 2;
    public static final int OPUS_TYPE_MV     = 3;

    /**
     * Only the OpusInfo state goes through the Parcel; type is neither written nor read there, so
     * a rebuilt instance has type 0.
     */
    public int type;

    public TopicEntity() {

    }

    public TopicEntity(Parcel in) {
        super(in);
    }

    /**
     * createFromParcel and newArray pass straight through to readTopic and newTopicArray.
     */
    public static final Parcelable.Creator<TopicEntity> CREATOR = new Parcelable.Creator<TopicEntity>() {
        public TopicEntity readTopic(Parcel source) {
            return new TopicEntity(source);
        }

        public TopicEntity[] newTopicArray(int size) {
            return new TopicEntity[size];
        }

        @Override
        public TopicEntity createFromParcel(Parcel in) {
            return readTopic(in);
        }

        @Override
        public TopicEntity[] newArray(int size) {
            return newTopicArray(size);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
