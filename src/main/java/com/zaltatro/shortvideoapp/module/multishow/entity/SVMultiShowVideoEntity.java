/*
 * Describes one video slot in a co-star session: where its cover and file come from, who recorded
 * it, whether it is the creator's, and two small integer states. mode separates playing an
 * existing clip (1) from previewing a slot to be recorded (2). step marks record (1), publish (2)
 * or effect (3). Entities sort by video_index and travel as Parcelables, and from(int) ties a new
 * preview slot to the logged-in user.
 */
package com.zaltatro.shortvideoapp.module.multishow.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideo.common.listener.CoverData;

/**
 * 合拍视频
 */
public class SVMultiShowVideoEntity implements Parcelable, CoverData, Comparable {
    public String cover = "";
    public String link = "";
    public String localPath = "";
    public String filename = "";
    public String video_id = "";
    public long kugou_id;
    public String nick_name = "";
    public int video_type;
    public int video_index;
    /**
     * Defaults to 1, the play mode that isPlayMode tests for.
     */
    public int mode = 1;
    public long durationMs = 0;
    /**
     * Defaults to 1, so a new entity starts in the record step.
     */
    public int step = 1;

    public SVMultiShowVideoEntity() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    protected SVMultiShowVideoEntity(Parcel in) {
        cover = in.readString();
        link = in.readString();
        localPath = in.readString();
        filename = in.readString();
        video_id = in.readString();
        kugou_id = in.readLong();
        nick_name = in.readString();
        video_type = in.readInt();
        video_index = in.readInt();
        mode = in.readInt();
        durationMs = in.readLong();
        step = in.readInt();
    }

    @Override
    public int compareTo(Object o) {
        // Orders ascending by video_index: indexes 1 and 3 give -2, so the first sorts first. An
        // argument that is not an entity compares as equal.
        if (o instanceof SVMultiShowVideoEntity) {
            SVMultiShowVideoEntity that = (SVMultiShowVideoEntity) o;
            return video_index - that.video_index;
        }
        return 0;
    }

    public boolean isRecordStep() {
        return step == 1;
    }

    public boolean isEffectStep() {
        return step == 3;
    }

    public boolean isPublishStep() {
        return step == 2;
    }

    //是否是合拍创建者
    public boolean isCreatorType() {
        return video_type == 1;
    }

    /**
     * Only the link is set; every other field keeps its default, including mode 1.
     */
    public static SVMultiShowVideoEntity from(String link) {
        SVMultiShowVideoEntity entity = new SVMultiShowVideoEntity();
        entity.link = link;
        return entity;
    }

    public static SVMultiShowVideoEntity from(int mode) {
        SVMultiShowVideoEntity entity = new SVMultiShowVideoEntity();
        entity.mode = mode;
        // Only preview mode (2) takes the nickname and user id from the login session; any other
        // mode leaves them at their defaults.
        if (entity.isPreviewMode()) {
            entity.nick_name = LoginSession.getUserInfo().getNickName();
            entity.kugou_id = LoginSession.getUserId();
        }
        return entity;
    }

    public boolean isPreviewMode() {
        return mode == 2;
    }

    //是否是播放视频
    public boolean isPlayMode() {
        return mode == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cover);
        dest.writeString(link);
        dest.writeString(localPath);
        dest.writeString(filename);
        dest.writeString(video_id);
        dest.writeLong(kugou_id);
        dest.writeString(nick_name);
        dest.writeInt(video_type);
        dest.writeInt(video_index);
        dest.writeInt(mode);
        dest.writeLong(durationMs);
        dest.writeInt(step);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SVMultiShowVideoEntity> CREATOR = new Creator<SVMultiShowVideoEntity>() {
        @Override
        public SVMultiShowVideoEntity createFromParcel(Parcel in) {
            return new SVMultiShowVideoEntity(in);
        }

        @Override
        public SVMultiShowVideoEntity[] newArray(int size) {
            return new SVMultiShowVideoEntity[size];
        }
    };
}
