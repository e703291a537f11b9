/*
 * Holds one audio track's metadata and editing state: server ids and names, the clip range, local
 * file and lyric paths, accompaniment info, and flags used while recording or replacing music. An
 * entity can be built empty, from a clipped user video through from(), from a Parcel, by a shallow
 * clone(), or partly filled from a RecordAudioEntity. writeToParcel and the Parcel constructor
 * must list fields in exactly the same order. getFilenameHash derives filenameHash lazily from
 * filename.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;

import java.util.Locale;

public class AudioEntity implements Parcelable, BaseEntity, Cloneable {
    public int audio_id;
    public String author_name;
    public String audio_name;
    public String hash;
    public String cover;
    public String duration;
    public int start;//开始时间,毫秒
    public int end;//结束时间
    public String albumAudioId;//歌曲id

    /**
     * These strings default to empty rather than null for entities made with the no-argument
     * constructor.
     */
    public String user_audio_id = "";
    public String filename = "";
    public String filenameHash = "";
    public String chords = ""; //和弦
    public String dbeats = ""; //鼓点
    public String tonality = ""; //调性

    public String nick_name;
    public String song_name;
    public String img;
    public long kugou_id;
    public long use_users;
    public String user_audio_duration;
    public int is_user_audio;
    public int audio_type;

    public int videos; //   关联视频数
    public int playDurationMs; // 播放时长
    public boolean isPlaying = false;
    /**
     * Not written to the Parcel, so a parcelled copy always has isDownloading false.
     */
    public boolean isDownloading = false;
    public String path = "";

    public AccompanyInfoEntity accompanyInfo;//伴奏信息

    public String lyricPath = "";//歌词路径
    public int lyricAdjustMs = 0;

    private int flag;

    public SvUgcMediaEntity mUgcMediaEntity;

    public boolean highPointCriclePlay = true;/*高潮循环播放状态*/
    public int audioFileType; /*音乐文件类型*/

    public boolean is_part;//是否是片段
    public boolean is_replace;//是否是替换音乐使用
    public boolean fromReplaceAudio; //是否是从替换音乐页面返回
    // 是否在录制页面下载音乐素材
    public boolean downloadMatrialInRecordPage;

    /**
     * 是否切歌模式
     */
    public boolean mCutMusicMode;

    /**
     * 片段开始时间
     */
    public long mPartStart;

    /**
     * 片段结束时间
     */
    public long mPartEnd;

    /** 专辑id*/
    public String album_audio_id;


    /**
     * True for flag 2 or 4; isSameStyle covers 3 or 4, so flag 4 satisfies both.
     */
    public boolean isSingHigh() {
        if (flag == 2 || flag == 4) {
            return true;
        }
        return false;
    }

    public boolean isSameStyle() {
        if (flag == 3 || flag == 4) {
            return true;
        }
        return false;
    }

    /**
     * Computes the MD5 of filename the first time it is asked for and caches it in filenameHash.
     * Once a hash is stored it is returned as is, even after filename changes. With an empty
     * filename, the stored value is returned unchanged; it is empty by default.
     */
    public String getFilenameHash() {
        if (!TextUtils.isEmpty(filename)) {
            if (TextUtils.isEmpty(filenameHash)) {
                filenameHash = Md5Utils.md5(filename);
            }
        }
        return filenameHash;
    }

    /**
     * 由Ugc视频创建音频
     */
    public static AudioEntity from(SvUgcMediaEntity ugcVideo) {
        // Returns null for a null video. Otherwise the audio is the clipped video file itself,
        // starting at 0 and ending at the clip length: a clip from 2000 to 9000 gives end and
        // playDurationMs of 7000.
        if (ugcVideo == null) {
            return null;
        }
        AudioEntity audio = new AudioEntity();

        // 保存视频路径以及裁剪区间：
        String path = ugcVideo.getClippedPath();
        audio.path = path;
        audio.start = 0;
        // The difference is cast to int.
        audio.end = (int) (ugcVideo.mClipEnd - ugcVideo.mClipStart);
        audio.duration = ugcVideo.mClipDuration;
        audio.playDurationMs = audio.end;
        //当前登录用户信息
        LoginUserInfo userInfo = LoginSession.getUserInfo();
        // Without a logged-in user, song_name and img stay null; otherwise song_name reads "@"
        // plus the nickname followed by 的原声.
        if (userInfo != null) {
            audio.song_name = String.format(Locale.getDefault(), "@%s的原声", userInfo.getNickName());
            audio.img = userInfo.getUserLogo();
        }
        // Sets audio type 3 and keeps a reference to the source video, which is also parcelled.
        audio.audio_type = 3;
        audio.mUgcMediaEntity = ugcVideo;
        return audio;
    }

    public AudioEntity() {
    }

    /**
     * Each read must match the type and position of the corresponding write in writeToParcel. A
     * new field has to be added at the same place in both, or every later field is read wrongly.
     * isDownloading is not read and keeps its default of false.
     */
    protected AudioEntity(Parcel in) {
        audio_id = in.readInt();
        author_name = in.readString();
        audio_name = in.readString();
        hash = in.readString();
        cover = in.readString();
        duration = in.readString();
        start = in.readInt();
        end = in.readInt();
        albumAudioId = in.readString();
        user_audio_id = in.readString();
        filename = in.readString();

        nick_name = in.readString();
        song_name = in.readString();
        img = in.readString();
        kugou_id = in.readLong();
        use_users = in.readLong();
        user_audio_duration = in.readString();
        filenameHash = in.readString();
        is_user_audio = in.readInt();
        audio_type = in.readInt();
        videos = in.readInt();
        chords = in.readString();
        dbeats = in.readString();
        tonality = in.readString();

        playDurationMs = in.readInt();
        // Booleans travel as one byte, with nonzero meaning true.
        isPlaying = in.readByte() != 0;
        path = in.readString();

        // Nested Parcelables are read with their own class loaders; a null written by
        // writeParcelable reads back as null.
        accompanyInfo = in.readParcelable(AccompanyInfoEntity.class.getClassLoader());
        lyricPath = in.readString();
        lyricAdjustMs = in.readInt();
        flag = in.readInt();
        mUgcMediaEntity = in.readParcelable(SvUgcMediaEntity.class.getClassLoader());
        highPointCriclePlay = in.readByte() != 0;
        audioFileType = in.readInt();
        is_part = in.readByte() != 0;
        is_replace = in.readByte() != 0;
        fromReplaceAudio = in.readByte() != 0;
        downloadMatrialInRecordPage = in.readByte() != 0;
        mCutMusicMode = in.readByte() != 0;
        mPartStart = in.readLong();
        mPartEnd = in.readLong();
        this.album_audio_id = in.readString();
    }

    /**
     * The write order here is the contract that the Parcel constructor above depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(audio_id);
        dest.writeString(author_name);
        dest.writeString(audio_name);
        dest.writeString(hash);
        dest.writeString(cover);
        dest.writeString(duration);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeString(albumAudioId);
        dest.writeString(user_audio_id);
        dest.writeString(filename);

        dest.writeString(nick_name);
        dest.writeString(song_name);
        dest.writeString(img);
        dest.writeLong(kugou_id);
        dest.writeLong(use_users);
        dest.writeString(user_audio_duration);
        dest.writeString(filenameHash);
        dest.writeInt(is_user_audio);
        dest.writeInt(audio_type);
        dest.writeInt(videos);
        dest.writeString(chords);
        dest.writeString(dbeats);
        dest.writeString(tonality);

        dest.writeInt(playDurationMs);
        dest.writeByte(isPlaying ? (byte) 1 : (byte) 0);
        dest.writeString(path);

        dest.writeParcelable(accompanyInfo, flags);
        dest.writeString(lyricPath);
        dest.writeInt(lyricAdjustMs);
        dest.writeInt(flag);
        dest.writeParcelable(mUgcMediaEntity, flags);
        dest.writeByte(highPointCriclePlay ? (byte) 1 : (byte) 0);
        dest.writeInt(audioFileType);
        dest.writeByte(is_part ? (byte) 1 : (byte) 0);
        dest.writeByte(is_replace ? (byte) 1 : (byte) 0);
        dest.writeByte(fromReplaceAudio ? (byte) 1 : (byte) 0);
        dest.writeByte(downloadMatrialInRecordPage ? (byte) 1 : (byte) 0);
        dest.writeByte(mCutMusicMode ? (byte) 1 : (byte) 0);
        dest.writeLong(mPartStart);
        dest.writeLong(mPartEnd);
        dest.writeString(album_audio_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioEntity> CREATOR = new Creator<AudioEntity>() {
        @Override
        public AudioEntity createFromParcel(Parcel in) {
            return new AudioEntity(in);
        }

        @Override
        public AudioEntity[] newArray(int size) {
            return new AudioEntity[size];
        }
    };

    /**
     * Lyric mode needs both a local audio path and a lyric path.
     */
    public boolean hasLyricMode() {
        return !TextUtils.isEmpty(path) && !TextUtils.isEmpty(lyricPath);
    }

    public boolean isUgcFromTing() {
        return false;
    }

    @Override
    public String toString() {
        // Debug text; chords, dbeats, tonality, the record-page and cut/part fields and
        // album_audio_id are left out.
        return "AudioEntity{" +
                "audio_id=" + audio_id +
                ", author_name='" + author_name + '\'' +
                ", audio_name='" + audio_name + '\'' +
                ", hash='" + hash + '\'' +
                ", cover='" + cover + '\'' +
                ", duration='" + duration + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", albumAudioId='" + albumAudioId + '\'' +
                ", user_audio_id='" + user_audio_id + '\'' +
                ", filename='" + filename + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", song_name='" + song_name + '\'' +
                ", img='" + img + '\'' +
                ", kugou_id=" + kugou_id +
                ", use_users=" + use_users +
                ", user_audio_duration='" + user_audio_duration + '\'' +
                ", filenameHash='" + filenameHash + '\'' +
                ", is_user_audio=" + is_user_audio +
                ", audio_type=" + audio_type +
                ", videos=" + videos +
                ", playDurationMs=" + playDurationMs +
                ", isPlaying=" + isPlaying +
                ", isDownloading=" + isDownloading +
                ", path='" + path + '\'' +
                ", accompanyInfo=" + accompanyInfo +
                ", lyricPath='" + lyricPath + '\'' +
                ", lyricAdjustMs=" + lyricAdjustMs +
                ", flag=" + flag +
                ", mUgcMediaEntity=" + mUgcMediaEntity +
                ", highPointCriclePlay=" + highPointCriclePlay +
                ", audioFileType=" + audioFileType +
                ", is_part=" + is_part +
                ", is_replace=" + is_replace +
                ", fromReplaceAudio=" + fromReplaceAudio +
                '}';
    }

    @Override
    public Object clone() {
        // Shallow copy through Object.clone. Strings and primitives come across by value, but
        // accompanyInfo and mUgcMediaEntity are shared with the original. Because the class
        // implements Cloneable, CloneNotSupportedException is not thrown and the result is not
        // null.
        AudioEntity audioEntity = null;
        try {
            audioEntity = (AudioEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return audioEntity;
    }

    /**
     * Does nothing when the record or its info is null. Otherwise it overwrites only the eleven
     * listed fields, taking albumAudioId from info.album_audio_id and leaving album_audio_id
     * itself unchanged.
     */
    public void copyRecordAudioEntity(RecordAudioEntity recordAudioEntity) {
        if (recordAudioEntity != null && recordAudioEntity.info != null) {
            albumAudioId = recordAudioEntity.info.album_audio_id;
            audio_id = recordAudioEntity.info.audio_id;
            audio_name = recordAudioEntity.info.audio_name;
            audio_type = recordAudioEntity.info.audio_type;
            author_name = recordAudioEntity.info.author_name;
            chords = recordAudioEntity.info.chords;
            cover = recordAudioEntity.info.cover;
            dbeats = recordAudioEntity.info.dbeats;
            end = recordAudioEntity.info.end;
            hash = recordAudioEntity.info.hash;
            start = recordAudioEntity.info.start;
        }
    }

}
