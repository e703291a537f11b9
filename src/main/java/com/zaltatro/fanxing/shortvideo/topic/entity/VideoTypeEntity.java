package com.zaltatro.fanxing.shortvideo.topic.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;

import java.util.List;

/**
 * Parcelable response pairing an audio header (HeadEntity) with a page of topic videos
 * (BodyEntity). The outer object writes both parts with writeParcelable. It reads them back with
 * readParcelable, using each nested class's class loader so the nested CREATORs are found. Each of
 * the three classes has only a protected Parcel constructor, so instances come from CREATOR or
 * from code with access to that constructor, and are then adjusted through setters. In every class
 * the read order must match the write order field for field.
 */
public class VideoTypeEntity implements Parcelable, BaseEntity {
    private HeadEntity audio;

    private BodyEntity videos;

    protected VideoTypeEntity(Parcel in) {
        // Read in the same order writeToParcel writes them: audio first, then videos.
        audio = in.readParcelable(HeadEntity.class.getClassLoader());
        videos = in.readParcelable(BodyEntity.class.getClassLoader());
    }

    public HeadEntity getAudio() {
        return audio;
    }

    public void setAudio(HeadEntity audio) {
        this.audio = audio;
    }

    public BodyEntity getVideos() {
        return videos;
    }

    public void setVideos(BodyEntity videos) {
        this.videos = videos;
    }

    public static final Parcelable.Creator<VideoTypeEntity> CREATOR = new Parcelable.Creator<VideoTypeEntity>() {
        public VideoTypeEntity createFromParcel(Parcel source) {
            return new VideoTypeEntity(source);
        }

        public VideoTypeEntity[] newArray(int size) {
            return new VideoTypeEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name with each object, so either part may be null and
        // come back as null.
        dest.writeParcelable(this.audio, flags);
        dest.writeParcelable(this.videos, flags);
    }

    /**
     * Audio details for the header. All eight values, including duration, start and end, are kept
     * as strings and travel as strings in the parcel.
     */
    public static class HeadEntity implements Parcelable, BaseEntity {
        private String audio_id;
        private String author_name;
        private String audio_name;
        private String hash;
        private String cover;
        private String duration;
        private String start;
        private String end;

        /**
         * The eight readString calls mirror the eight writeString calls in writeToParcel, one for
         * one and in the same order.
         */
        protected HeadEntity(Parcel in) {
            audio_id = in.readString();
            author_name = in.readString();
            audio_name = in.readString();
            hash = in.readString();
            cover = in.readString();
            duration = in.readString();
            start = in.readString();
            end = in.readString();
        }

        public String getAudio_id() {
            return audio_id;
        }

        public void setAudio_id(String audio_id) {
            this.audio_id = audio_id;
        }

        public String getAuthor_name() {
            return author_name;
        }

        public void setAuthor_name(String author_name) {
            this.author_name = author_name;
        }

        public String getAudio_name() {
            return audio_name;
        }

        public void setAudio_name(String audio_name) {
            this.audio_name = audio_name;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public static final Creator<HeadEntity> CREATOR = new Creator<HeadEntity>() {
            public HeadEntity createFromParcel(Parcel source) {
                return new HeadEntity(source);
            }

            public HeadEntity[] newArray(int size) {
                return new HeadEntity[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.audio_id);
            dest.writeString(this.author_name);
            dest.writeString(this.audio_name);
            dest.writeString(this.hash);
            dest.writeString(this.cover);
            dest.writeString(this.duration);
            dest.writeString(this.start);
            dest.writeString(this.end);
        }
    }

    /**
     * One page of topic videos plus a flag that tells whether another page exists.
     */
    public static class BodyEntity implements Parcelable, BaseEntity {
        private boolean hasNext;
        private List<TopicEntity> list;

        protected BodyEntity(Parcel in) {
            // A boolean travels as one byte: writeToParcel writes 1 for true and 0 for false, and
            // any nonzero byte reads back as true.
            hasNext = in.readByte() != 0;
            // Pairs with writeTypedList and rebuilds each entry through the CREATOR of the
            // homepage TopicEntity imported here.
            list = in.createTypedArrayList(TopicEntity.CREATOR);
        }

        public boolean isHasNext() {
            return hasNext;
        }

        public void setHasNext(boolean hasNext) {
            this.hasNext = hasNext;
        }

        public List<TopicEntity> getList() {
            return list;
        }

        public void setList(List<TopicEntity> list) {
            this.list = list;
        }

        public static final Creator<BodyEntity> CREATOR = new Creator<BodyEntity>() {
            public BodyEntity createFromParcel(Parcel source) {
                return new BodyEntity(source);
            }

            public BodyEntity[] newArray(int size) {
                return new BodyEntity[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written before the list, matching the read order in the Parcel constructor.
            dest.writeByte(this.hasNext ? (byte) 1 : (byte) 0);
            dest.writeTypedList(this.list);
        }
    }

}
