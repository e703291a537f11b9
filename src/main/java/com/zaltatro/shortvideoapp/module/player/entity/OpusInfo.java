/*
 * Holds one video work as a mutable record: server data on the clip, its author, topic, song and
 * live state, plus client-side playback state such as replay count, play timing and the rotating
 * link position. It moves between Android components as a Parcelable, where the Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, and it is also Serializable.
 * updateInfo refreshes most fields from a newer copy, equals and hashCode key on id alone, and
 * getPlayUrl, getPlayCover and getLinkCacheKey choose among alternative links, covers and file
 * names by API level, HEVC support and which values are non-empty.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.fanxing.common.helper.HevcSupportHelper;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Parcelable serves passing between Android components and Serializable serves Java object
 * streams; equals, hashCode and compareTo below set identity and ordering for collections.
 */
@SuppressWarnings("serial")
public class OpusInfo implements Parcelable, BaseEntity, Serializable, Comparable {
    public VideoQuestion question;
    public List<VideoQuestion> questions;
    public int has_question;

    /**
     * Most string fields start as an empty string so their getters return non-null on a fresh
     * object; a null can still come back through the Parcel constructor when null was written.
     */
    public String video_id = "";
    public String video_url = "";
    public String id = "";
    public String song = "";
    public int likes;
    public int views;
    public String img = "";
    public long user_id;
    public String nick_name = "";
    public String gif = "";
    public int check_status;
    private String list_cover = "";
    public String title = "";
    public String filename = "";
    /**
     * Both arrays hold alternative play URLs that getPlayUrl walks through; the one-element
     * default keeps them non-null so the length checks in getLink and getPlayUrl can run, and with
     * it both return an empty string.
     */
    public String[] link = {""};
    public String[] link_264 = {""};
    public String b_link = "";
    public String b_filename = "";
    public String topic_id = "";
    public String topic_title = "";
    public String topic_mark = "";
    public long kugou_id;
    public int fans;
    public int live_status;
    public int live_type;
    public int room_id;
    public String gif_cover = "";
    public String song_cover = "";
    /**
     * Defaults to 1 on a new object; updateInfo and the Parcel constructor overwrite it.
     */
    public int status = 1;
    public String audio_id = "";
    public String hash = "";
    public String view_id = "";
    public int star_status;
    public String user_audio_id;
    public String markLink = "";
    public String water_filename = "";
    public int lable_type;
    public int allow_heyan;
    public int heyan_count;
    public int is_heyan;
    public String distance = "";
    public String ori_size_link = "";
    public String ori_size_filename = "";
    public String ori_size_gif = "";
    public boolean islike;
    /**
     * Optional HEVC variant of the clip; getPlayCover uses its first-frame image when the helper
     * reports HEVC support, and it stays null unless set or parcelled in.
     */
    private H265FileBean h265_file;
    public String videoFrom = "";
    public String recommendId;
    public long time;
    /**
     * Starts at 1 and is not touched by updateInfo, so a refreshed object keeps its replay count.
     */
    public int replayCount = 1;
    /**
     * Position of the next link getPlayUrl returns; it only grows, is taken modulo the array
     * length, is carried through the Parcel so a copy resumes at the same link, and updateInfo
     * leaves it alone.
     */
    private int index = 0;
    public long playStartTime;//开始播放时间
    public long playDuration;//播放时长
    public boolean protocolError;
    public boolean hasCache;//缓存是否存在
    public boolean is_follow;
    public int is_star;
    public int finish_stauts;
    public int gold_count;
    public String git;
    public String duration;
    public int width;
    public int height;
    public int code_type;
    public int lon;
    public int lat;
    public String city_code;
    public String area_code;
    public boolean isfollow;
    public int sex;
    public String sign;
    public String city;

    public OpusInfo() {

    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; inserting, removing or
     * reordering a field on one side without the other shifts every later value into the wrong
     * field.
     */
    protected OpusInfo(Parcel in) {
        question = in.readParcelable(VideoQuestion.class.getClassLoader());
        // The list is rebuilt through VideoQuestion.CREATOR as a new list; a null list written by
        // writeTypedList reads back as null.
        questions = in.createTypedArrayList(VideoQuestion.CREATOR);
        has_question = in.readInt();
        video_id = in.readString();
        video_url = in.readString();
        id = in.readString();
        song = in.readString();
        likes = in.readInt();
        views = in.readInt();
        img = in.readString();
        user_id = in.readLong();
        nick_name = in.readString();
        gif = in.readString();
        check_status = in.readInt();
        list_cover = in.readString();
        title = in.readString();
        filename = in.readString();
        link = in.createStringArray();
        link_264 = in.createStringArray();
        b_link = in.readString();
        b_filename = in.readString();
        topic_id = in.readString();
        topic_title = in.readString();
        topic_mark = in.readString();
        kugou_id = in.readLong();
        fans = in.readInt();
        live_status = in.readInt();
        live_type = in.readInt();
        room_id = in.readInt();
        gif_cover = in.readString();
        song_cover = in.readString();
        status = in.readInt();
        audio_id = in.readString();
        hash = in.readString();
        view_id = in.readString();
        star_status = in.readInt();
        user_audio_id = in.readString();
        markLink = in.readString();
        water_filename = in.readString();
        lable_type = in.readInt();
        allow_heyan = in.readInt();
        heyan_count = in.readInt();
        is_heyan = in.readInt();
        distance = in.readString();
        ori_size_link = in.readString();
        ori_size_filename = in.readString();
        ori_size_gif = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        islike = in.readByte() != 0;
        // The nested bean is rebuilt with its own class loader; a null written by writeParcelable
        // reads back as null.
        h265_file = in.readParcelable(H265FileBean.class.getClassLoader());
        videoFrom = in.readString();
        recommendId = in.readString();
        time = in.readLong();
        replayCount = in.readInt();
        playStartTime = in.readLong();
        playDuration = in.readLong();
        protocolError = in.readByte() != 0;
        hasCache = in.readByte() != 0;
        is_follow = in.readByte() != 0;
        is_star = in.readInt();
        finish_stauts = in.readInt();
        gold_count = in.readInt();
        index = in.readInt();
        git = in.readString();
        duration = in.readString();
        width = in.readInt();
        height = in.readInt();
        code_type = in.readInt();
        lon = in.readInt();
        lat = in.readInt();
        city_code = in.readString();
        area_code = in.readString();
        isfollow = in.readByte() != 0;
        sex = in.readInt();
        sign = in.readString();
        city = in.readString();
    }

    /**
     * This order is the wire format the Parcel constructor depends on; index is written too, so
     * the link rotation position survives the trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(question, flags);
        dest.writeTypedList(questions);
        dest.writeInt(has_question);
        dest.writeString(video_id);
        dest.writeString(video_url);
        dest.writeString(id);
        dest.writeString(song);
        dest.writeInt(likes);
        dest.writeInt(views);
        dest.writeString(img);
        dest.writeLong(user_id);
        dest.writeString(nick_name);
        dest.writeString(gif);
        dest.writeInt(check_status);
        dest.writeString(list_cover);
        dest.writeString(title);
        dest.writeString(filename);
        dest.writeStringArray(link);
        dest.writeStringArray(link_264);
        dest.writeString(b_link);
        dest.writeString(b_filename);
        dest.writeString(topic_id);
        dest.writeString(topic_title);
        dest.writeString(topic_mark);
        dest.writeLong(kugou_id);
        dest.writeInt(fans);
        dest.writeInt(live_status);
        dest.writeInt(live_type);
        dest.writeInt(room_id);
        dest.writeString(gif_cover);
        dest.writeString(song_cover);
        dest.writeInt(status);
        dest.writeString(audio_id);
        dest.writeString(hash);
        dest.writeString(view_id);
        dest.writeInt(star_status);
        dest.writeString(user_audio_id);
        dest.writeString(markLink);
        dest.writeString(water_filename);
        dest.writeInt(lable_type);
        dest.writeInt(allow_heyan);
        dest.writeInt(heyan_count);
        dest.writeInt(is_heyan);
        dest.writeString(distance);
        dest.writeString(ori_size_link);
        dest.writeString(ori_size_filename);
        dest.writeString(ori_size_gif);
        dest.writeByte((byte) (islike ? 1 : 0));
        dest.writeParcelable(h265_file, flags);
        dest.writeString(videoFrom);
        dest.writeString(recommendId);
        dest.writeLong(time);
        dest.writeInt(replayCount);
        dest.writeLong(playStartTime);
        dest.writeLong(playDuration);
        dest.writeByte((byte) (protocolError ? 1 : 0));
        dest.writeByte((byte) (hasCache ? 1 : 0));
        dest.writeByte((byte) (is_follow ? 1 : 0));
        dest.writeInt(is_star);
        dest.writeInt(finish_stauts);
        dest.writeInt(gold_count);
        dest.writeInt(index);
        dest.writeString(git);
        dest.writeString(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(code_type);
        dest.writeInt(lon);
        dest.writeInt(lat);
        dest.writeString(city_code);
        dest.writeString(area_code);
        dest.writeByte((byte) (isfollow ? 1 : 0));
        dest.writeInt(sex);
        dest.writeString(sign);
        dest.writeString(city);
    }

    /**
     * 0 means no file descriptors are among the written contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild OpusInfo objects and arrays from a
     * Parcel.
     */
    public static final Creator<OpusInfo> CREATOR = new Creator<OpusInfo>() {
        @Override
        public OpusInfo createFromParcel(Parcel in) {
            return new OpusInfo(in);
        }

        @Override
        public OpusInfo[] newArray(int size) {
            return new OpusInfo[size];
        }
    };

    /**
     * 更新资源信息
     *
     * @param opusInfo
     */
    public void updateInfo(OpusInfo opusInfo) {
        // A null source leaves this object untouched.
        if (opusInfo == null)
            return;

        // Copies the fields below one by one; anything not listed, such as video_id, link_264,
        // h265_file, islike, the question data and the playback state (replayCount, playStartTime,
        // playDuration, hasCache, index), keeps this object's value.
        this.id = opusInfo.id;
        this.song = opusInfo.song;
        this.likes = opusInfo.likes;
        this.views = opusInfo.views;
        this.img = opusInfo.img;
        this.user_id = opusInfo.user_id;
        this.nick_name = opusInfo.nick_name;
        this.gif = opusInfo.gif;
        this.list_cover = opusInfo.list_cover;
        this.title = opusInfo.title;
        this.filename = opusInfo.filename;
        // The array is assigned by reference, not copied, so both objects then share the same link
        // array.
        this.link = opusInfo.link;
        this.b_filename = opusInfo.b_filename;
        this.b_link = opusInfo.b_link;
        this.topic_id = opusInfo.topic_id;
        this.topic_title = opusInfo.topic_title;
        this.topic_mark = opusInfo.topic_mark;
        this.kugou_id = opusInfo.kugou_id;
        this.fans = opusInfo.fans;
        this.live_status = opusInfo.live_status;
        this.live_type = opusInfo.live_type;
        this.room_id = opusInfo.room_id;
        this.gif_cover = opusInfo.gif_cover;
        this.song_cover = opusInfo.song_cover;
        this.status = opusInfo.status;
        this.audio_id = opusInfo.audio_id;
        this.hash = opusInfo.hash;
        this.view_id = opusInfo.view_id;
        this.star_status = opusInfo.star_status;
        this.user_audio_id = opusInfo.user_audio_id;
        this.lable_type = opusInfo.lable_type;
        this.allow_heyan = opusInfo.allow_heyan;
        this.heyan_count = opusInfo.heyan_count;
        this.is_heyan = opusInfo.is_heyan;
        this.distance = opusInfo.distance;
        this.ori_size_link = opusInfo.ori_size_link;
        this.ori_size_filename = opusInfo.ori_size_filename;
        this.ori_size_gif = opusInfo.ori_size_gif;
        // videoFrom and recommendId are overwritten only with non-empty values, so a source that
        // lacks them keeps the ones already recorded here.
        if (!TextUtils.isEmpty(opusInfo.videoFrom)) {
            this.videoFrom = opusInfo.videoFrom;
        }
        if (!TextUtils.isEmpty(opusInfo.recommendId)) {
            this.recommendId = opusInfo.recommendId;
        }
    }

    public int getReplayCount() {
        return replayCount;
    }

    public void setReplayCount(int replayCount) {
        this.replayCount = replayCount;
    }

    public long getPlayStartTime() {
        return playStartTime;
    }

    public void setPlayStartTime(long playStartTime) {
        this.playStartTime = playStartTime;
    }

    public long getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }

    public String getView_id() {
        return view_id;
    }

    public void setView_id(String viewId) {
        this.view_id = viewId;
    }

    public int getStar_status() {
        return star_status;
    }

    public void setStar_status(int star_status) {
        this.star_status = star_status;
    }

    public String getUser_audio_id() {
        return user_audio_id;
    }

    public void setUser_audio_id(String user_audio_id) {
        this.user_audio_id = user_audio_id;
    }

    public String getMarkLink() {
        return markLink;
    }

    public void setMarkLink(String markLink) {
        this.markLink = markLink;
    }

    public int getLable_type() {
        return lable_type;
    }

    public void setLable_type(int lable_type) {
        this.lable_type = lable_type;
    }

    public void setProtocolError(boolean protocolError) {
        this.protocolError = protocolError;
    }

    public boolean isProtocolError() {
        return protocolError;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAudio_id() {
        return audio_id;
    }

    public void setAudio_id(String audio_id) {
        this.audio_id = audio_id;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getKugou_id() {
        return kugou_id;
    }

    public void setKugou_id(int kugou_id) {
        this.kugou_id = kugou_id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getGif() {
        return gif;
    }

    public String getPlayCover() {
        // Picks a cover in priority order: the HEVC first-frame image when HEVC is supported and
        // that image is non-empty, then ori_size_gif if non-empty, else gif. For example, without
        // HEVC support and with ori_size_gif empty, gif is returned.
        if (HevcSupportHelper.isHevcSupported()) {
            if (h265_file != null && !TextUtils.isEmpty(h265_file.firstFrameImg)) {
                return h265_file.firstFrameImg;
            }
        }
        if (!TextUtils.isEmpty(ori_size_gif)) {
            return ori_size_gif;
        }
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public String getListShowCover() {
        return list_cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        // Returns only the first link, or an empty string when the array is empty; unlike
        // getPlayUrl it does not advance index.
        return link.length > 0 ? link[0] : "";
    }

    // Below API 26 the H.264 links are preferred; each call moves on to the next link
    public String getPlayUrl() {
        String playUrl;
        // An empty link_264 falls through to the link array even below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && link_264.length > 0) {
            int size = link_264.length;
            // index++ uses the old value and then advances it; with 3 links and index 4 this
            // returns entry 4 % 3 = 1 and leaves index at 5.
            playUrl = link_264[index++ % size];
        } else {
            int size = link.length;
            // An empty link array yields an empty string without advancing index.
            playUrl = size > 0 ? link[index++ % size] : "";
        }
        return playUrl;
    }

    public String getLinkCacheKey() {
        // A non-empty b_filename wins as cache key; otherwise filename is returned, which may
        // itself be empty.
        if (!TextUtils.isEmpty(b_filename)) {
            return b_filename;
        }
        return filename;
    }

    public String getB_link() {
        return b_link;
    }

    public void setB_link(String b_link) {
        this.b_link = b_link;
    }

    public String getB_filename() {
        return b_filename;
    }

    public void setB_filename(String b_filename) {
        this.b_filename = b_filename;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getTopic_title() {
        return topic_title;
    }

    public void setTopic_title(String topic_title) {
        this.topic_title = topic_title;
    }

    public String getTopic_mark() {
        return topic_mark;
    }

    public void setTopic_mark(String topic_mark) {
        this.topic_mark = topic_mark;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getLive_status() {
        return live_status;
    }

    public void setLive_status(int live_status) {
        this.live_status = live_status;
    }

    public int getLive_type() {
        return live_type;
    }

    public void setLive_type(int live_type) {
        this.live_type = live_type;
    }

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public String getGif_cover() {
        return gif_cover;
    }

    public void setGif_cover(String gif_cover) {
        this.gif_cover = gif_cover;
    }

    public String getSong_cover() {
        return song_cover;
    }

    public void setSong_cover(String song_cover) {
        this.song_cover = song_cover;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isHasCache() {
        return hasCache;
    }

    public void setHasCache(boolean hasCache) {
        this.hasCache = hasCache;
    }

    public boolean isIs_follow() {
        return is_follow;
    }

    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    /**
     * Two objects are equal when their id strings match, whatever their other fields hold;
     * hashCode below hashes the same id so hash-based collections agree with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof OpusInfo)) return false;
        OpusInfo opusInfo = (OpusInfo) o;
        return id.equals(opusInfo.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public H265FileBean getH265File() {
        return h265_file;
    }

    public void setH265File(H265FileBean h265_file) {
        this.h265_file = h265_file;
    }

    /**
     * True when a single question is set or the questions list has at least one entry; the
     * has_question int is not consulted.
     */
    public boolean hasQuestion() {
        return this.question != null || (questions != null && questions.size() > 0);
    }

    /**
     * Every pair compares as equal, so a stable sort such as Collections.sort keeps the existing
     * order of OpusInfo items.
     */
    @Override
    public int compareTo(Object o) {
        return 0;
    }

    /**
     * Describes the HEVC version of a clip by its first-frame image, link and file name. The
     * SerializedName annotations map the JSON keys link and filename onto linkX and filenameX, and
     * the three strings are parcelled in a fixed order.
     */
    public static class H265FileBean implements Parcelable, BaseEntity, Serializable {
        private String firstFrameImg;

        @SerializedName("link")
        private String linkX;
        @SerializedName("filename")
        private String filenameX;

        public String getFirstFrameImg() {
            return firstFrameImg;
        }

        public void setFirstFrameImg(String firstFrameImg) {
            this.firstFrameImg = firstFrameImg;
        }

        public String getLinkX() {
            return linkX;
        }

        public void setLinkX(String linkX) {
            this.linkX = linkX;
        }

        public String getFilenameX() {
            return filenameX;
        }

        public void setFilenameX(String filenameX) {
            this.filenameX = filenameX;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes firstFrameImg, linkX, filenameX in this order; the Parcel constructor below reads
         * them back in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.firstFrameImg);
            dest.writeString(this.linkX);
            dest.writeString(this.filenameX);
        }

        public H265FileBean() {
        }

        protected H265FileBean(Parcel in) {
            this.firstFrameImg = in.readString();
            this.linkX = in.readString();
            this.filenameX = in.readString();
        }

        /**
         * Lets the OpusInfo Parcel constructor rebuild this nested bean through readParcelable.
         */
        public static final Parcelable.Creator<H265FileBean> CREATOR = new Parcelable.Creator<H265FileBean>() {
            @Override
            public H265FileBean createFromParcel(Parcel source) {
                return new H265FileBean(source);
            }

            @Override
            public H265FileBean[] newArray(int size) {
                return new H265FileBean[size];
            }
        };
    }
}
