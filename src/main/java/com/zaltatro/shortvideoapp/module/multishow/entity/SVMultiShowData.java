/*
 * Holds one co-star session: the list of videos, an audio track, the parent video id and two
 * integer flags. It moves between screens as a Parcelable. from() makes an independent copy
 * through a JSON round trip, so callers can edit a session without touching the original. The list
 * helpers guard against a null videos list before reading or changing it.
 */
package com.zaltatro.shortvideoapp.module.multishow.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.shortvideo.common.listener.CoverData;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 合拍数据实体类
 */
public class SVMultiShowData implements Parcelable, CoverData {
    public List<SVMultiShowVideoEntity> videos;
    public AudioEntity audio;
    public String parent_video_id = "";
    public int record_sound = 0;
    public int replace_flag = 0;

    public SVMultiShowData() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side needs the
     * same change on the other.
     */
    protected SVMultiShowData(Parcel in) {
        audio = in.readParcelable(AudioEntity.class.getClassLoader());
        videos = in.createTypedArrayList(SVMultiShowVideoEntity.CREATOR);
        parent_video_id = in.readString();
        record_sound = in.readInt();
        replace_flag = in.readInt();
    }

    /**
     * Takes the shortest durationMs among play-mode videos, or 0 when none is in play mode. For
     * example, play-mode durations 15000 and 12000 give 12000, and a preview entry's duration is
     * ignored.
     */
    public long getMultiShowRecordLimit() {
        long limit = Integer.MAX_VALUE;
        for (SVMultiShowVideoEntity videoEntity : videos) {
            if (videoEntity.isPlayMode()) {
                limit = Math.min(limit, videoEntity.durationMs);
            }
        }
        return limit == Integer.MAX_VALUE ? 0 : limit;
    }

    public int getMultiShowVideoSize() {
        return videos == null ? 0 : videos.size();
    }

    public SVMultiShowVideoEntity getMultiShowVideoAt(int index) {
        // A null list gives null, but an index outside a non-null list throws
        // IndexOutOfBoundsException from List.get.
        return videos == null ? null : videos.get(index);
    }

    public SVMultiShowVideoEntity addMultiShowVideo(SVMultiShowVideoEntity video) {
        // With a null list the video is not stored but is still returned to the caller.
        if (videos != null) {
            videos.add(video);
        }
        return video;
    }

    public void subMultiShowVideos(int count) {
        // Trims only when 0 < count < size: with five videos and count 2 the first two remain,
        // while count 0, a negative count or count >= size leave the list as it is.
        if (videos != null && videos.size() > count && count > 0) {
            // subList is a view backed by videos, so it is copied before clear empties that
            // backing list.
            List<SVMultiShowVideoEntity> subVideos = new ArrayList<>(videos.subList(0, count));
            videos.clear();
            videos = subVideos;
        }
    }

    public static SVMultiShowData from(SVMultiShowData bean) {
        // Serializing and parsing back builds a new object graph, video entities included, so
        // edits to the copy do not reach bean; null in gives null out.
        return bean == null ? null : JsonUtils2.fromJson(JsonUtils2.toJson(bean), SVMultiShowData.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(audio, flags);
        dest.writeTypedList(videos);
        dest.writeString(parent_video_id);
        dest.writeInt(record_sound);
        dest.writeInt(replace_flag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SVMultiShowData> CREATOR = new Creator<SVMultiShowData>() {
        @Override
        public SVMultiShowData createFromParcel(Parcel in) {
            return new SVMultiShowData(in);
        }

        @Override
        public SVMultiShowData[] newArray(int size) {
            return new SVMultiShowData[size];
        }
    };
}
