/*
 * Turns a RecordSession into the payload for publishing a video. The payload has a video part with
 * media, song, location and tag fields, and a costar part naming which existing videos a
 * multi-person clip joins. The top-level from builds both parts from the same session, and
 * toString serializes the whole tree to JSON with JsonUtils2. The video part can also cross
 * Android components as a Parcelable, which requires its read and write sequences to stay in the
 * same order.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.distinguishsong.TrackSongEntity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

import java.util.ArrayList;
import java.util.List;

public class PublishMultiShowSvEntity implements BaseEntity {

    /**
     * Null when the session carries no multi-show data, so a single video publishes with only the
     * video part.
     */
    public CostarBean costar;
    public VideoBean video;

    /**
     * Returns null for a null session; otherwise both parts are filled from it independently.
     */
    public static PublishMultiShowSvEntity from(RecordSession recordSession) {
        if (recordSession == null) {
            return null;
        }
        PublishMultiShowSvEntity bean = new PublishMultiShowSvEntity();
        bean.costar = CostarBean.from(recordSession);
        bean.video = VideoBean.from(recordSession);

        return bean;
    }

    @Override
    public String toString() {
        // JSON text of this object, so printing or concatenating it yields the payload fields.
        return JsonUtils2.toJson(this);
    }

    /**
     * Costar details taken from the session's multi-show data, plus its costar cover and file
     * URLs.
     */
    public static class CostarBean implements BaseEntity {

        public String cover;
        public String filename;
        public String parent_video_id;
        public int replace_flag;
        public List<TargetsBean> targets;
        public int index;

        /**
         * Null when either the session or its multi-show data is missing; data.videos must be
         * non-null for the loop below.
         */
        public static CostarBean from(RecordSession recordSession) {
            if (recordSession == null || recordSession.getSVMultiShowData() == null) {
                return null;
            }

            SVMultiShowData data = recordSession.getSVMultiShowData();

            CostarBean costarBean = new CostarBean();
            costarBean.cover = recordSession.getCostarVideoCoverUrl();
            costarBean.filename = recordSession.getCostarFileUrl();
            costarBean.parent_video_id = data.parent_video_id;
            costarBean.replace_flag = data.replace_flag;

            // Each video with mode 1 becomes a target, and a mode 2 video supplies this clip's
            // index; other modes are ignored. Example: modes 1, 2, 1 at indices 0, 1, 2 give
            // targets at 0 and 2 and index 1. With several mode 2 entries the last one wins, and
            // with none, index stays 0.
            List<TargetsBean> targetsBeanList = new ArrayList<>();
            for (SVMultiShowVideoEntity videoEntity : data.videos) {
                if (videoEntity.mode == 1) {
                    TargetsBean targetsBean = TargetsBean.from(videoEntity);
                    if (targetsBean != null) {
                        targetsBeanList.add(targetsBean);
                    }
                } else if (videoEntity.mode == 2) {
                    costarBean.index = videoEntity.video_index;
                }
            }
            costarBean.targets = targetsBeanList;

            return costarBean;
        }

        /**
         * One referenced video, copying its id, position and type unchanged.
         */
        public static class TargetsBean implements BaseEntity {

            public String video_id;
            public int video_index;
            public int video_type;

            /**
             * Returns null only for a null entry.
             */
            public static TargetsBean from(SVMultiShowVideoEntity videoEntity) {
                if (videoEntity == null) {
                    return null;
                }
                TargetsBean targetsBean = new TargetsBean();
                targetsBean.video_id = videoEntity.video_id;
                targetsBean.video_index = videoEntity.video_index;
                targetsBean.video_type = videoEntity.video_type;

                return targetsBean;
            }
        }
    }

    public static class VideoBean implements Parcelable, BaseEntity {
        public VideoBean() {

        }

        /**
         * Reads fields in exactly the order and types writeToParcel writes them; adding or
         * reordering a field in one without the other shifts every later value. manual_hash and
         * ocr_flag are not parceled, so a copy read back holds their defaults, null and 1.
         */
        protected VideoBean(Parcel in) {
            title = in.readString();
            gif = in.readString();
            gif_cover = in.readString();
            audio_id = in.readInt();
            hash = in.readString();
            song_name = in.readString();
            album_audio_id = in.readString();
            song_flag = in.readInt();
            topic_id = in.readString();
            city_code = in.readString();
            area_code = in.readInt();
            lon = in.readDouble();
            lat = in.readDouble();
            filename = in.readString();
            duration = in.readInt();
            user_audio_id = in.readString();
            user_audio_filename = in.readString();
            allow_heyan = in.readInt();
            is_upload = in.readInt();
            has_dj = in.readInt();
            banzou_hash = in.readString();
            width = in.readInt();
            height = in.readInt();
            list_cover = in.readString();
            code_type = in.readInt();
            cover_text = in.readString();
            at_kugou_ids = in.readString();
            // The boolean travels as one byte, and any non-zero value reads back as true.
            from_meiti = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(gif);
            dest.writeString(gif_cover);
            dest.writeInt(audio_id);
            dest.writeString(hash);
            dest.writeString(song_name);
            dest.writeString(album_audio_id);
            dest.writeInt(song_flag);
            dest.writeString(topic_id);
            dest.writeString(city_code);
            dest.writeInt(area_code);
            dest.writeDouble(lon);
            dest.writeDouble(lat);
            dest.writeString(filename);
            dest.writeInt(duration);
            dest.writeString(user_audio_id);
            dest.writeString(user_audio_filename);
            dest.writeInt(allow_heyan);
            dest.writeInt(is_upload);
            dest.writeInt(has_dj);
            dest.writeString(banzou_hash);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeString(list_cover);
            dest.writeInt(code_type);
            dest.writeString(cover_text);
            dest.writeString(at_kugou_ids);
            dest.writeByte((byte) (from_meiti ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets Android rebuild instances from a Parcel, as Parcelable requires.
         */
        public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
            @Override
            public VideoBean createFromParcel(Parcel in) {
                return new VideoBean(in);
            }

            @Override
            public VideoBean[] newArray(int size) {
                return new VideoBean[size];
            }
        };

        /**
         * Fills the publish fields from the session and the shared location helper. Later blocks
         * overwrite the song fields, so the order of steps decides which source wins.
         */
        public static VideoBean from(RecordSession recordSession) {
            if (recordSession == null) {
                return null;
            }
            VideoBean bean = new VideoBean();
            // Multi-show posts use the costar list cover; all others use the session's own video
            // cover.
            if (recordSession.isMultiShowMode()) {
                bean.list_cover = recordSession.getCostarListCoverUrl();
            } else {
                bean.list_cover = recordSession.getVideoCoverUrl();
            }
            // Session booleans become 0 or 1 flags for the server.
            bean.allow_heyan = recordSession.isAllowCostar() ? 1 : 0;
            bean.city_code = LocationHelper.getInstance(AppManager.getApplication()).getCityCode();
            bean.banzou_hash = recordSession.getAccompanyHash();
            // The duration is narrowed to int by the cast.
            bean.duration = (int) recordSession.getVideoDuration();
            bean.filename = recordSession.getVideoFileUrl();
            bean.gif = recordSession.getGifCoverUrl();
            bean.gif_cover = recordSession.getVideoWebpUrl();
            bean.has_dj = recordSession.isAddDJAudio() ? 1 : 0;
            bean.height = recordSession.getVideoHeight();
            bean.width = recordSession.getVideoWidth();
            // Only origin 2 counts as an upload; any other origin reports 0, meaning shot.
            bean.is_upload = recordSession.getOrigin() == 2 ? 1 : 0;
            // NaN or infinite coordinates are skipped, leaving lon and lat at their default 0.0.
            double lon = LocationHelper.getInstance(AppManager.getApplication()).getLongitude();
            if (!Double.isNaN(lon) && !Double.isInfinite(lon)) {
                bean.lon = lon;//经度
            }
            double lat = LocationHelper.getInstance(AppManager.getApplication()).getLatitude();
            if (!Double.isNaN(lat) && !Double.isInfinite(lat)) {
                bean.lat = lat;//纬度
            }
            bean.song_flag = recordSession.getSongFlag();
            bean.title = recordSession.getVideoTitle();
            // topic_id stays null when the session has no topic.
            bean.topic_id = recordSession.getTopicInfo() != null ? recordSession.getTopicInfo().getId() : null;

            bean.user_audio_filename = recordSession.getUser_audio_filename();
            // With the user's own audio only user_audio_id is set and the song fields stay empty;
            // otherwise the chosen song's name, hash and ids are copied.
            if (recordSession.isUserAudio()) { // 使用原声
                bean.user_audio_id = recordSession.getUser_audio_id();
            } else {
                bean.song_name = recordSession.getAudioName();
                bean.hash = recordSession.getAudioHash();
                bean.audio_id = recordSession.getAudioId();
                bean.album_audio_id = recordSession.getAlbumAudioId();
            }
            // song_flag 1 takes precedence over the branches above. ocr_flag and manual_hash are
            // copied, and when a recognized track exists its name, hash and id replace the session
            // values; the id is parsed by NumberFormatter.parseIntOrZero. album_audio_id keeps the
            // session value.
            if (bean.song_flag == 1) { // ocr识别出的歌名
                bean.ocr_flag = recordSession.ocr_flag;
                bean.manual_hash = recordSession.manual_hash;
                TrackSongEntity trackSongEntity = recordSession.getTrackSongEntity();
                if (trackSongEntity != null) {
                    bean.song_name = trackSongEntity.songname;
                    bean.hash = trackSongEntity.hash_128;
                    bean.audio_id = NumberFormatter.parseIntOrZero(trackSongEntity.scid);
                }
            } else if (recordSession.isMultiShowMusicMode()) {
                // Reached only when song_flag is not 1; the multi-show audio then overrides the
                // name, id, user audio id and hash, and getSVMultiShowData() must be non-null
                // here.
                AudioEntity audioEntity = recordSession.getSVMultiShowData().audio;
                // is_user_audio 0 selects audio_name; any other value selects song_name.
                bean.song_name = audioEntity.is_user_audio == 0 ? audioEntity.audio_name : audioEntity.song_name;
                bean.audio_id = audioEntity.audio_id;
                bean.user_audio_id = audioEntity.user_audio_id;
                bean.hash = audioEntity.hash;

            }
            // Example: 540 wide by 960 high gives 1, while 720 by 1280 or the swapped 960 by 540
            // gives 2, so the default 0 is replaced on every path.
            bean.code_type = (bean.height == 960 && bean.width == 540) ? 1 : 2;
            bean.cover_text = recordSession.getCoverText();
            // Joins each at-user id with commas and no trailing separator, e.g. three users 11,
            // 22, 33 give "11,22,33"; a null or empty list sends an empty string.
            if (recordSession.getAtUsers() != null && !recordSession.getAtUsers().isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < recordSession.getAtUsers().size(); i++) {
                    stringBuilder.append(recordSession.getAtUsers().get(i).user.kugou_id);
                    if (i != recordSession.getAtUsers().size() - 1) {
                        stringBuilder.append(",");
                    }
                }
                bean.at_kugou_ids = stringBuilder.toString();
            } else {
                bean.at_kugou_ids = "";
            }
            bean.from_meiti = recordSession.isBeautyEffect();
            return bean;
        }

        /**
         * 封面标题
         */
        public String title;
        /**
         * 动态图url地址
         */
        public String gif;
        /**
         * webp封面url地址
         */
        public String gif_cover;
        /**
         * 歌曲id
         */
        public int audio_id;
        /**
         * 歌曲hash值
         */
        public String hash;
        /**
         * 歌名
         */
        public String song_name;
        /**
         * 铃声id(专辑id)
         */
        public String album_audio_id;
        /**
         * 用户手动标记或者自动识别歌名标识，0：无标记1：自动识别歌名上报2：手动选择上传
         */
        public int song_flag = 0;
        /**
         * 话题id
         */
        public String topic_id;
        /**
         * 城市编码
         */
        public String city_code;
        /**
         * 区域编码
         */
        public int area_code;
        /**
         * 经度
         */
        public double lon;
        /**
         * 纬度
         */
        public double lat;
        /**
         * 视频连接
         */
        public String filename;
        /**
         * 视频时长
         */
        public int duration;
        /**
         * 用户原声铃声id
         */
        public String user_audio_id;
        /**
         * 用户原声铃声url
         */
        public String user_audio_filename;

        /**
         * 是否允许合演（0不允许，1为允许）
         */
        public int allow_heyan;
        /**
         * 是否是上传(0：拍摄；1：上传)
         */
        public int is_upload;
        /**
         * 是否包含DJ铃声（1：包含；0：不包含）
         */
        public int has_dj;

        /**
         * 伴奏hash
         */
        public String banzou_hash;

        /**
         * 视频宽
         */
        public int width;
        /**
         * 视频高
         */
        public int height;
        /**
         * 列表封面
         */
        public String list_cover = "";

        /**
         * 编码类型：1为540*960，其他为2
         */
        public int code_type = 0;

        /**
         * 封面实际标题，多人视频封面实际标题
         */
        public String cover_text = "";

        /**
         * 视频中@的用户id列表,用 , 分割
         */
        public String at_kugou_ids = "";

        /**
         * Copied from the session only when song_flag is 1; otherwise it stays null.
         */
        public String manual_hash;

        /**
         * Keeps the default 1 unless song_flag is 1, when the session value replaces it.
         */
        public int ocr_flag = 1;

        public boolean from_meiti; // 是否使用美体

    }
}
