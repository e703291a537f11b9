/*
 * Holds the whole state of one short-video draft and passes it between components as a Parcelable.
 * That state covers the chosen music and accompaniment, lyrics, recorded file segments, timed
 * effects, cover and output paths, multi-person show data and upload URLs. Every generated file
 * path lives under getRootFolder(), a per-user, per-session folder created on demand, and
 * clearCaches deletes those files on a background loader. Effects are kept twice, as EffectParam
 * ranges and as boundary EffectNodes in sorted sets, and getConvertEffectList/getConvertAEList
 * flatten overlapping ranges into consecutive segments. writeToParcel and updateFrom must handle
 * fields in the same order, and update() and clone() copy a whole session through a Parcel and
 * through JSON.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import android.hardware.Camera;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.config.DkConfigHelper;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.uilib.util.CollectionUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.shortvideo.async.AsyncLoader;
import com.zaltatro.fanxing.shortvideo.async.ResultCallback;
import com.zaltatro.fanxing.shortvideo.async.Supplier;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoUnion;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.record.FileSegment;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.distinguishsong.TrackSongEntity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

/**
 * State is kept in plain mutable fields. Only the lazy path getters lock, using the class object;
 * no other method synchronizes.
 */
public class RecordSession implements Parcelable, BaseEntity, Cloneable {

    private static final String TAG = "RecordSession";
    private static final int MIN_EFFECT_DURATION = 500;
    /**
     * Defaults to the front camera and is carried through writeToParcel/updateFrom.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Sample source addresses; only buildTest reads them, and it turns the first one into a
     * multi-show entity.
     */
    private static final String test_source[] = {
            "http://videos.example/201804132112/d258ee0d64967ff38a1a60645c2fbf4b/9f6996dcbdbf83c98c8e4448e6bd31a2.mp4",
            "http://videos.example/201804132112/ad30c1c566b6b956e1a2d91a689dc3c5/930ce2437eded576a07f9147114cf761.mp4",
            "http://videos.example/201804132112/672c66f465cfa955f84381fe3f1124e4/511143426063b0f57668be12eb407d2f.mp4",
            "http://videos.example/201804132112/2c8eebd3a5a925d6d75a7b8ebc3a4cf4/010ebce472b816b971dbc4c1adb232d4.mp4"
    };

    /**
     * 混音的MP3歌曲
     */
    public static final int AUDIO_FILE_TYPE_MP3 = 2;

    /**
     * 混音的M4A歌曲
     */
    public static final int AUDIO_FILE_TYPE_M4A = 1;


    /**
     * Starts at -1 and is copied through writeToParcel/updateFrom.
     */
    public int mStackerId = -1;

    /**
     * Compares wall-clock time, since the start time is kept with the draft across reboots. 7 days
     * is 604,800,000 ms, which fits in an int.
     */
    public final boolean isExpired() {
        // mExpire holds the creation time set by the no-arg constructor, or a value from
        // setExpire. A session made at time T therefore counts as expired from T + 604,800,000
        // onward; if the clock moves back, the difference is negative and the session is not
        // expired.
        return System.currentTimeMillis() - mExpire >= EXPIRED_TIME_7_DAYS;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setExpire(long expire) {
        mExpire = expire;
    }

    public long getExpire() {
        return mExpire;
    }

    public boolean isUgcFromTing() {
        // Returns false when no audio entity has been chosen.
        if (mAudioEntity!=null) {
            return mAudioEntity.isUgcFromTing();
        }
        return false;
    }
    /**
     * Copied from the chosen AudioEntity in updateAudioInfo and carried through the Parcel.
     */
    private boolean mCutMusicMode = false;

    public boolean isCutMusicMode() {
        return mCutMusicMode;
    }

    public void setCutMusicMode(boolean isCutMusicMode) {
        mCutMusicMode = isCutMusicMode;
    }

    public AudioEntity getAudioEntity() {
        return mAudioEntity;
    }

    public void setAudioEntity(AudioEntity audioEntity) {
        mAudioEntity = audioEntity;
    }

    public AudioEntity getOrgAudioEntity() {
        return mOrgAudioEntity;
    }

    public void setOrgAudioEntity(AudioEntity audioEntity) {
        mOrgAudioEntity = audioEntity;
    }

    /**
     * The full chosen entity. isUgcMode, hasHighPoint and isUgcFromTing read it directly rather
     * than the flattened fields below.
     */
    private AudioEntity mAudioEntity;
    /**
     * Has its own setter; updateAudioInfo and clearAudioInfo leave it untouched.
     */
    private AudioEntity mOrgAudioEntity;
    private TrackSongEntity mTrackSongEntity;

    public boolean isUserAudio() {
        // Stored as an int; only the value 1 counts as user audio.
        return is_user_audio == 1;
    }

    public void setIs_user_audio(int is_user_audio) {
        this.is_user_audio = is_user_audio;
    }

    public TrackSongEntity getTrackSongEntity() {
        return mTrackSongEntity;
    }

    public void setTrackSongEntity(TrackSongEntity trackSongEntity) {
        mTrackSongEntity = trackSongEntity;
    }

    /**
     * Flattened copies of the chosen AudioEntity, filled by updateAudioInfo and reset by
     * clearAudioInfo. A non-empty audioPath is what hasMusic tests.
     */
    private int is_user_audio;
    private int audioId;
    private String audioHash;
    private String audioPath;
    private String audioAuthor = "";
    private String albumAudioId;
    private String audioName = "";
    private String audioCover = "";
    private boolean isPartAudio;
    private long partAudioStart;
    private long partAudioEnd;
    /**
     * Range of the used audio in milliseconds. getDuration subtracts the two, and hasHighPoint
     * treats a negative start or a non-positive end as an unusable range.
     */
    private long audioStartMls;
    private long audioEndMls;
    private String audioChords = "";
    private String audioDbeats = "";
    private String audioTonality = "";
    /**
     * Compared against AUDIO_FILE_TYPE_MP3 and AUDIO_FILE_TYPE_M4A. clearAudioInfo sets it to M4A,
     * while a fresh session keeps 0, which matches neither.
     */
    private int audioFileType;
    private AudioDJEntity mDJEntity;
    private String accompanyPath;
    private String accompanyHash;
    private String lyricPath = "";
    /**
     * Offset for the original lyric. getAdjustMs swaps in accompanyLyricAdjust in accompaniment
     * mode, while getPreViewAdjust always returns this value.
     */
    public int lyricAdjustMs;
    /**
     * ocr_flag, manual_hash and isNetRetry are not written to the Parcel. A parcel copy gets their
     * initial values, and update() leaves the receiver's values in place.
     */
    public int ocr_flag = 1;
    public String manual_hash;
    public String accompanyLyricPath;
    public int accompanyLyricAdjust;
    public boolean isOrgAccompanyMode;
    /**
     * These three paths are generated lazily on first read while empty; set them explicitly to
     * point at an existing file.
     */
    private String mUserAudioPath;
    private String mUserAudioFingerPath;
    private String mHumphSongPath;
    private int songFlag=0;
    private String user_audio_filename="";
    private String user_audio_id="";
    /**
     * The initial value comes from the remote config key and is read every time an object is
     * built, including by the Parcel constructor, before the parceled value overwrites it.
     */
    private boolean isShowLyric = DkConfigHelper.getInt("sv_subtitles_default_state", 0) == 1;
    private boolean isAllowCostar = false;
    /**
     * isOpenAccompany is only the user switch; accompaniment takes effect only when hasAccompany
     * also finds both an accompaniment path and its lyric path.
     */
    private boolean isOpenAccompany = false;
    private boolean isAddDJAudio = false;

    private List<SVMineFansFollowListEntity.SVMineFansFollowEntity> mAtUsers;

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public String getAudioHash() {
        return audioHash;
    }

    public void setAudioHash(String audioHash) {
        this.audioHash = audioHash;
    }

    public String getAudioAuthor() {
        return audioAuthor;
    }

    public void setAudioAuthor(String audioAuthor) {
        this.audioAuthor = audioAuthor;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioCover() {
        return audioCover;
    }

    public void setAudioCover(String audioCover) {
        this.audioCover = audioCover;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public int getAudioFileType() {
        return audioFileType;
    }

    public void setAudioFileType(int audioFileType) {
        this.audioFileType = audioFileType;
    }

    public int getSongFlag() {
        return songFlag;
    }

    public void setSongFlag(int songFlag) {
        this.songFlag = songFlag;
    }
    public String getUser_audio_filename() {
        return user_audio_filename;
    }
    public void setUser_audio_filename(String user_audio_filename) {
        this.user_audio_filename = user_audio_filename;
    }
    public String getUser_audio_id() {
        return user_audio_id;
    }
    public void setUser_audio_id(String user_audio_id) {
        this.user_audio_id = user_audio_id;
    }

    public String getUserAudioPath() {
        if (TextUtils.isEmpty(mUserAudioPath)) {
            // An empty string, not just null, triggers a new random name, so clearing the path
            // with "" makes the next read allocate a fresh file name.
            mUserAudioPath = getRootFolder() + UUID.randomUUID().toString() + ".m4a";
        }
        return mUserAudioPath;
    }

    public void setUserAudioPath(String path) {
        mUserAudioPath = path;
    }

    public String getUserAudioFingerPath() {
        if (TextUtils.isEmpty(mUserAudioFingerPath)) {
            // Same lazy pattern as getUserAudioPath, with a .fp suffix.
            mUserAudioFingerPath = getRootFolder() + UUID.randomUUID().toString() + ".fp";
        }
        return mUserAudioFingerPath;
    }

    public void setUserAudioFingerPath(String path) {
        mUserAudioFingerPath = path;
    }

    public String getHumphSongPath() {
        if (TextUtils.isEmpty(mHumphSongPath)) {
            // Uses the same .fp suffix as the finger path but draws its own random name.
            mHumphSongPath = getRootFolder() + UUID.randomUUID().toString() + ".fp";
        }
        return mHumphSongPath;
    }

    public void setHumphSongPath(String path) {
        mHumphSongPath = path;
    }

    public boolean isPartAudio() {
        return isPartAudio;
    }

    public void setPartAudio(boolean partAudio) {
        isPartAudio = partAudio;
    }
    private boolean isReplaceAudio;

    public void setReplaceAudio(boolean replaceAudio) {
        isReplaceAudio = replaceAudio;
    }

    public boolean isReplaceAudio() {
        return isReplaceAudio;
    }


    public long getPartAudioStart() {
        return partAudioStart;
    }

    public void setPartAudioStart(long partAudioStart) {
        this.partAudioStart = partAudioStart;
    }

    public long getPartAudioEnd() {
        return partAudioEnd;
    }

    public void setPartAudioEnd(long partAudioEnd) {
        this.partAudioEnd = partAudioEnd;
    }

    public void setAlbumAudioId(String id) {
        albumAudioId = id;
    }

    public String getAlbumAudioId() {
        return albumAudioId;
    }

    public long getStartMls() {
        return audioStartMls;
    }

    public void setStartMls(long startMls) {
        audioStartMls = startMls;
    }

    public long getEndMls() {
        return audioEndMls;
    }

    public void setEndMls(long endMls) {
        audioEndMls = endMls;
    }

    public String getAudioChords() {
        return audioChords;
    }

    public void setAudioChords(String audioChords) {
        this.audioChords = audioChords;
    }

    public String getAudioDbeats() {
        return audioDbeats;
    }

    public void setAudioDbeats(String audioDbeats) {
        this.audioDbeats = audioDbeats;
    }

    public String getAudioTonality() {
        return audioTonality;
    }

    public void setAudioTonality(String audioTonality) {
        this.audioTonality = audioTonality;
    }

    public void setDJEntity(AudioDJEntity entity) {
        mDJEntity = entity;
    }

    public AudioDJEntity getDJEntity() {
        return mDJEntity;
    }

    public boolean hasDJSource() {
        // Same check as hasDjSource below; false when no DJ entity is set.
        return mDJEntity != null && mDJEntity.hasDJSource();
    }

    public String getAccompanyPath() {
        return accompanyPath;
    }

    public boolean hasAccompany() {
        // Needs both an accompaniment audio path and its lyric path; a path without lyrics counts
        // as no accompaniment.
        return !TextUtils.isEmpty(accompanyPath) && !TextUtils.isEmpty(accompanyLyricPath);
    }

    public boolean hasDjSource() {
        return mDJEntity != null && mDJEntity.hasDJSource();
    }


    public void setAccompanyPath(String accompanyPath) {
        this.accompanyPath = accompanyPath;
    }

    public String getAccompanyHash() {
        return accompanyHash;
    }

    public void setAccompanyHash(String accompanyHash) {
        this.accompanyHash = accompanyHash;
    }

    private static final int EXPIRED_TIME_7_DAYS = 7 * 24 * 60 * 60 * 1000;

    /**
     * Random UUID from the no-arg constructor. It names the draft folder in getRootFolder, so
     * replacing it through update() redirects every path generated afterwards.
     */
    private String mSessionId;
    public String mOldSessionId;

    public int mPubCnt = 0;
    /**
     * Creation time in wall-clock milliseconds, the reference point for isExpired.
     */
    private long mExpire;

    public boolean isNetRetry = false;
    public boolean isToCoverEdit = false;



    public RecordSession() {
        // A new random id means a new, empty draft folder under the user's drafts directory.
        mSessionId = UUID.randomUUID().toString();
        mExpire = System.currentTimeMillis();
        // Only this constructor calls init. The Parcel constructor gets its lists and node sets
        // from the Parcel instead.
        init();
    }

    protected RecordSession(Parcel in) {
        // Field initializers have already run; every parceled field is then overwritten in
        // writeToParcel order.
        updateFrom(in);
    }


    /**
     * Serializable so the TreeSets built with it can go through writeSerializable and come back
     * with the same ordering.
     */
    public static class SvEffectNodeComparator implements Serializable, Comparator<EffectNode> {

        @Override
        public int compare(EffectNode lhs, EffectNode rhs) {
            // Never returns 0, since equal start times compare as greater. A TreeSet using it
            // keeps every node even when start times match, and puts a later insert after the
            // existing ones. Because nothing ever compares equal, TreeSet.remove and contains
            // cannot locate a node, which is why removeNode walks an iterator.
            if (lhs.getStartTime() == rhs.getStartTime()) {
                return 1;
            }
            return lhs.getStartTime() < rhs.getStartTime() ? -1 : 1;
        }
    }

    /**
     * A boundary marker on the effect timeline. The start node carries the effect type and the end
     * node carries -1 until getConvertEffectList/getConvertAEList recompute it. Serializable
     * because the node sets travel through the Parcel with writeSerializable.
     */
    public static class EffectNode implements Serializable, Cloneable, Comparable {
        private int mEffectType;
        private int mStartTime;

        /**
         * Empty for plain effects. AE nodes store the AE's index as text so removeAE can find the
         * exact pair that addAENode created.
         */
        private String mIndex = "";

        public EffectNode(int type, int time) {
            mEffectType = type;
            mStartTime = time;
        }

        public EffectNode(int type, int time, int index) {
            mEffectType = type;
            mStartTime = time;
            // Stored as a string; equals and removeNode compare it as text.
            mIndex = "" + index;
        }

        public void setEffectType(int type) {
            mEffectType = type;
        }

        public int getEffectType() {
            return mEffectType;
        }

        public int getStartTime() {
            return mStartTime;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Requires the exact same class, so a subclass instance is never equal.
            if (o == null || getClass() != o.getClass()) return false;

            EffectNode effectNode = (EffectNode) o;

            if (mEffectType != effectNode.mEffectType) return false;
            if (mStartTime != effectNode.mStartTime) return false;
            return mIndex.equals(effectNode.mIndex);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, keeping equal nodes at equal
            // hashes.
            int result = mIndex.hashCode();
            result = 31 * result + mEffectType;
            result = 31 * result + mStartTime;
            return result;
        }

        @Override
        public int compareTo(Object another) {
            EffectNode node = (EffectNode) another;
            // The TreeSets here are built with SvEffectNodeComparator and so do not use this
            // method. Ties on start time fall back to comparing index text, where "10" sorts
            // before "2" because the comparison is on strings.
            int temp = this.mStartTime - node.mStartTime;
            // A null index becomes empty text on this side and is read as empty on the other side.
            if (this.mIndex == null) {
                this.mIndex = "";
            }
            String otherIndex = node.mIndex != null ? node.mIndex : "";
            return temp == 0 ? this.mIndex.compareTo(otherIndex) : temp;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // Field-by-field Object.clone. The fields are ints and an immutable String, so the
            // copy shares nothing mutable.
            return super.clone();
        }
    }

    /**
     * AE ranges and their boundary nodes, kept in step by addAE/addAENode and removeAE.
     */
    private ArrayList<EffectParam> mAEParams;
    private TreeSet<EffectNode> mAENodes;
    /**
     * Counter that addEffect hands to each new effect. It only grows and is parceled, so effects
     * added after a restore still outrank earlier ones in checkEffectType.
     */
    private int index = 0;
    /**
     * Plain effect ranges; mNodes below holds their boundary nodes sorted by start time.
     */
    private List<EffectParam> mEffectList;
    private List<RecordFileSegment> mFileSegment;
    private TreeSet<EffectNode> mNodes;
    /**
     * When false, clearCaches keeps the converted video file.
     */
    private boolean removeCache = true;
    private ArrayList<FileSegment> mMultiShowAllSeg;

    private SVFilterDataEntity mFilterData;
    private long mVideoDuration;
    private VideoTopicExtraInfoEntity mTopicInfo;
    private String mCoverText;

    public String getCoverText() {
        return mCoverText;
    }

    public void setCoverText(String coverLayerText) {
        mCoverText = coverLayerText;
    }


    public void updateAudioInfo(AudioEntity item) {
        // A null item only resets the end to 15,000 ms and leaves every other audio field as it
        // was.
        if (item == null) {
            setEndMls(15 * 1000);
        } else {
            setAudioId(item.audio_id);
            setStartMls(item.start);
            setEndMls(item.end);
            setCutMusicMode(item.mCutMusicMode);
            setAudioHash(item.hash);
            setAudioPath(item.path);
            setAlbumAudioId(item.albumAudioId);
            // Prefers the song name and falls back to the audio name only when the song name is
            // empty.
            setAudioName(TextUtils.isEmpty(item.song_name) ? item.audio_name : item.song_name);
            setAudioCover(item.cover);
            setAudioAuthor(item.author_name);
            lyricPath = item.lyricPath;
            lyricAdjustMs = item.lyricAdjustMs;
            setUser_audio_id(item.user_audio_id);
            setIs_user_audio(item.is_user_audio);
            // Builds a fresh DJ entity from the item's path, beats, chords and tonality each time,
            // replacing any earlier one.
            AudioDJEntity dj = new AudioDJEntity();
            dj.createMusicInfo(item.path, item.dbeats, item.chords, item.tonality);
            setDJEntity(dj);
            setAudioEntity(item);
            // Accompaniment fields change only when the item carries a non-empty accompaniment
            // path; otherwise the values from an earlier track remain.
            if (item.accompanyInfo != null) {
                if (!TextUtils.isEmpty(item.accompanyInfo.path)) {
                    setAccompanyPath(item.accompanyInfo.path);
                    setAccompanyHash(item.accompanyInfo.getRealHash());
                    setAccompanyHash(item.accompanyInfo.getRealHash());
                    accompanyLyricAdjust = item.accompanyInfo.lyricAdjustMs;
                    accompanyLyricPath = item.accompanyInfo.lyricPath;
                }
            }
            setAudioFileType(item.audioFileType);
            setPartAudio(item.is_part);
            setReplaceAudio(item.is_replace);
            setAlbumAudioId(item.albumAudioId);

        }
    }

    public void clearAudioInfo() {
        // Returns to the no-music state: a 0–15,000 ms range, M4A type, no DJ entity,
        // accompaniment off and no topic. mOrgAudioEntity, the cut-music flag and the part
        // start/end are not touched.
        setAudioId(0);
        setStartMls(0);
        setEndMls(15 * 1000);
        setAudioHash("");
        setAudioPath("");
        setAudioName("");
        setAudioCover("");
        setAudioAuthor("");
        lyricPath = "";
        lyricAdjustMs = 0;
        setUser_audio_id("");
        setIs_user_audio(0);
        setDJEntity(null);
        setAddDJAudio(false);
        setOpenAccompany(false);
        setAudioEntity(null);
        setAccompanyPath("");
        setAccompanyHash("");
        setAccompanyHash("");
        accompanyLyricAdjust = 0;
        accompanyLyricPath = "";
        setAudioFileType(AUDIO_FILE_TYPE_M4A);
        setPartAudio(false);
        setReplaceAudio(false);
        setAlbumAudioId("");
        setTopicInfo(null);
    }

    public void updatePayAudioInfo(AudioEntity item) {
        // Only partial audio sets the part range; for a whole track the previous part start and
        // end stay as they were.
        if (item == null) return;
        if (item.is_part) {
            setPartAudioStart(item.start);
            setPartAudioEnd(item.end);
        }
    }

    public RecordSession(long startMls, long endMls) {
        // Delegates to the no-arg constructor, so the session id, expiry and collections exist
        // before the audio range is set.
        this();
        this.audioStartMls = startMls;
        this.audioEndMls = endMls;
    }

    public void init() {
        // Replaces every effect and segment collection with an empty one; both node sets share one
        // comparator instance.
        mFileSegment = new ArrayList<>();
        mEffectList = new ArrayList<>();
        mAEParams = new ArrayList<>();
        SvEffectNodeComparator comparator = new SvEffectNodeComparator();
        mNodes = new TreeSet<>(comparator);
        mAENodes = new TreeSet<>(comparator);
    }

    public boolean isRecordMode() {
        // Origin 1 means recording and 2 means upload; isLocalUpload makes the same test as
        // isUploadMode.
        return getOrigin() == 1;

    }

    public boolean isUploadMode() {
        return getOrigin() == 2;
    }

    public SVFilterDataEntity getFilterData() {
        return mFilterData;
    }

    public void setFilterData(SVFilterDataEntity filterData) {
        mFilterData = filterData;
    }


    public List<EffectParam> getEffectList() {
        return mEffectList;
    }

    public final boolean hasEffect() {
        // Counts plain effects only; hasAE tests the AE ranges.
        return !mEffectList.isEmpty();
    }

    public final boolean hasAE() {
        return !mAEParams.isEmpty();
    }

    public final void clearEffect() {
        // Clears plain and AE effects but keeps the index counter and the track volumes; clearAE
        // also resets the volumes.
        mEffectList.clear();
        mNodes.clear();
        mAEParams.clear();
        mAENodes.clear();
    }

    public void clearAE() {
        mAEParams.clear();
        mAENodes.clear();
        // Volumes go back to 5, the middle of the 0–10 range that the setters wrap into.
        mAccompanyTrackVolume = 5;
        mVoiceTrackVolume = 5;
    }

    /**
     * Both default to 1; getRecordedDuration uses the segment timeline only while mOrigin is 1.
     */
    private int mSrc = 1;
    private int mOrigin = 1;

    private int videoWidth;
    private int videoHeight;

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }


    public VideoTopicExtraInfoEntity getTopicInfo() {
        return mTopicInfo;
    }

    public void setTopicInfo(VideoTopicExtraInfoEntity topicInfo) {
        this.mTopicInfo = topicInfo;
    }

    private String videoCover;
    private String gifCover;
    private String costarVideoCover;
    private String costarVideoWebpCover;
    private String videoWebpCover;
    private String videoMergePath;
    private String videoMergeInputPath;
    private String videoOriginMergePath;
    private String videoConvertPath;
    private String videoCostarPath;
    private String costarListCoverPath;
    private String videoTitle;
    private String videoCoverUrl;
    private String gifCoverUrl;
    private String costarVideoCoverUrl;
    private String costarVideoWebpCoverUrl;
    private String videoWebpUrl;
    private String videoFileUrl;
    private String costarFileUrl;
    private String costarListCoverUrl;

    public String getCostarListCoverPath() {
        // Double-checked creation: the first caller assigns a random .jpg name under the session
        // folder and later reads return it. The lock is the class object, which every session
        // shares.
        if (costarListCoverPath == null) {
            synchronized (RecordSession.class) {
                if (costarListCoverPath == null) {
                    costarListCoverPath = getRootFolder() + UUID.randomUUID().toString() + ".jpg";
                }
            }
        }
        return costarListCoverPath;
    }

    public void setCostarListCoverPath(String costarListCoverPath) {
        this.costarListCoverPath = costarListCoverPath;
    }

    public String getCostarListCoverUrl() {
        return costarListCoverUrl;
    }

    public void setCostarListCoverUrl(String costarListCoverUrl) {
        this.costarListCoverUrl = costarListCoverUrl;
    }

    public String getCostarFileUrl() {
        return costarFileUrl;
    }

    public void setCostarFileUrl(String costarFileUrl) {
        this.costarFileUrl = costarFileUrl;
    }

    public String getCostarVideoWebpCover() {
        if (costarVideoWebpCover == null) {
            synchronized (RecordSession.class) {
                if (costarVideoWebpCover == null) {
                    // Fixed file name, so within one session folder the costar webp cover is
                    // always the same file.
                    costarVideoWebpCover = getRootFolder() + "costar_anim_container.webp";
                }
            }
        }
        return costarVideoWebpCover;
    }

    public void setCostarVideoWebpCover(String costarVideoWebpCover) {
        this.costarVideoWebpCover = costarVideoWebpCover;
    }

    public String getCostarVideoWebpCoverUrl() {
        return costarVideoWebpCoverUrl;
    }

    public void setCostarVideoWebpCoverUrl(String costarVideoWebpCoverUrl) {
        this.costarVideoWebpCoverUrl = costarVideoWebpCoverUrl;
    }

    public String getCostarVideoCover() {
        if (costarVideoCover == null) {
            synchronized (RecordSession.class) {
                if (costarVideoCover == null) {
                    // Same lazy random .jpg naming as the list cover above.
                    costarVideoCover = getRootFolder() + UUID.randomUUID().toString() + ".jpg";
                }
            }
        }
        return costarVideoCover;
    }

    public void setCostarVideoCover(String costarVideoCover) {
        this.costarVideoCover = costarVideoCover;
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setEffectList(List<EffectParam> effectList) {
        // Copies the entries into the existing list rather than keeping the caller's list; null
        // just empties it.
        mEffectList.clear();
        if (effectList != null) {
            mEffectList.addAll(effectList);
        }
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public void setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public void setNodes(TreeSet<EffectNode> effectNodes) {
        // Adds the nodes into the existing set, which keeps its comparator; null just empties it.
        mNodes.clear();
        if (effectNodes != null) {
            mNodes.addAll(effectNodes);
        }
    }

    public String getVideoCover() {
        if (videoCover == null) {
            synchronized (RecordSession.class) {
                if (videoCover == null) {
                    // Lazy random .jpg name, deleted by clearCaches.
                    videoCover = getRootFolder() + UUID.randomUUID().toString() + ".jpg";
                }
            }
        }
        return videoCover;
    }

    public String generateTempCoverPath() {
        // Returns a new random .png path on every call and stores nothing, so the caller must keep
        // it.
        return getRootFolder() + UUID.randomUUID().toString() + ".png";
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public String getGifCover() {
        if (gifCover == null) {
            synchronized (RecordSession.class) {
                if (gifCover == null) {
                    gifCover = getRootFolder() + UUID.randomUUID().toString() + ".jpg";
                }
            }
        }
        return gifCover;
    }

    public void setGifCover(String gifCover) {
        this.gifCover = gifCover;
    }

    public String getVideoWebpCover() {
        if (videoWebpCover == null) {
            synchronized (RecordSession.class) {
                if (videoWebpCover == null) {
                    // Fixed name like the costar webp cover; clearCaches deletes it.
                    videoWebpCover = getRootFolder() + "anim_container.webp";
                }
            }
        }
        return videoWebpCover;
    }

    public String generateTempWebpCoverPath() {
        // New random .webp path per call, not stored.
        return getRootFolder() + UUID.randomUUID().toString() + ".webp";
    }

    public void setvideoWebpCover(String videoWebpCover) {
        this.videoWebpCover = videoWebpCover;
    }

    public void setMergePath(String mPath) {
        videoMergePath = mPath;
    }

    public String getMergePath() {
        return videoMergePath;
    }

    public String getOriginMergePath() {
        return videoOriginMergePath;
    }

    public void setOriginMergePath(String mPath) {
        videoOriginMergePath = mPath;
    }

    public String getConvertPath() {
        if (videoConvertPath == null) {
            synchronized (RecordSession.class) {
                if (videoConvertPath == null) {
                    // Lazily named .mp4; clearCaches deletes it only while removeCache is true.
                    videoConvertPath = getRootFolder() + UUID.randomUUID().toString() + ".mp4";
                }
            }
        }
        FxLogger.debug(TAG, "getConvertPath:" + videoConvertPath);
        return videoConvertPath;
    }

    public String getVideoCostarPath() {
        if (videoCostarPath == null) {
            synchronized (RecordSession.class) {
                if (videoCostarPath == null) {
                    // getMultiShowAllSegments uses this path for entities in preview mode.
                    videoCostarPath = getRootFolder() + UUID.randomUUID().toString() + ".mp4";
                }
            }
        }
        FxLogger.debug(TAG, "getVideoCostarPath:" + videoCostarPath);
        return videoCostarPath;
    }


    public void setCostarPath(String mPath) {
        videoCostarPath = mPath;
    }

    public void setConvertPath(String mPath) {
        videoConvertPath = mPath;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public void setVideoCoverUrl(String videoCoverUrl) {
        this.videoCoverUrl = videoCoverUrl;
    }

    public String getGifCoverUrl() {
        return gifCoverUrl;
    }

    public void setGifCoverUrl(String gifCoverUrl) {
        this.gifCoverUrl = gifCoverUrl;
    }

    public String getCostarVideoCoverUrl() {
        return costarVideoCoverUrl;
    }

    public void setCostarVideoCoverUrl(String costarVideoCoverUrl) {
        this.costarVideoCoverUrl = costarVideoCoverUrl;
    }

    public String getVideoWebpUrl() {
        return videoWebpUrl;
    }

    public void setVideoWebpUrl(String videoWebpUrl) {
        this.videoWebpUrl = videoWebpUrl;
    }

    public String getVideoFileUrl() {
        return videoFileUrl;
    }

    public void setVideoFileUrl(String videoFileUrl) {
        this.videoFileUrl = videoFileUrl;
    }

    public long getVideoDuration() {
        return mVideoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.mVideoDuration = videoDuration;
    }

    public int getSrc() {
        return mSrc;
    }

    public void setSrc(int src) {
        mSrc = src;
    }

    public int getOrigin() {
        return mOrigin;
    }

    public void setOrigin(int origin) {
        mOrigin = origin;
    }

    public boolean isRemoveCache() {
        return removeCache;
    }

    public void setRemoveCache(boolean removeCache) {
        this.removeCache = removeCache;
    }

    public int getRecordLimitIndex() {
        return mRecordLimitIndex;
    }

    public void setRecordLimitIndex(int recordLimitIndex) {
        mRecordLimitIndex = recordLimitIndex;
    }

    public void setSVMultiShowData(SVMultiShowData multiShowData) {
        mSVMultiShowData = multiShowData;
    }

    public SVMultiShowData getSVMultiShowData() {
        return mSVMultiShowData;
    }


    public boolean isMultiShowMode() {
        // Multi-show needs at least one video; data with an empty list counts as normal mode.
        return mSVMultiShowData != null
                && mSVMultiShowData.videos != null
                && !mSVMultiShowData.videos.isEmpty();
    }

    public boolean hasHighPoint() {
        // Always true in multi-show. Otherwise false only for music whose range is unusable (start
        // below 0 or end at most 0), unless the entity is user audio. With audioPath set and start
        // 0, end 0 the result is false; the same with is_user_audio 1 gives true; no music gives
        // true.
        return isMultiShowMode() ? true :
                (!(hasMusic() && (getStartMls() < 0 || getEndMls() <= 0))
                        || mAudioEntity != null && mAudioEntity.is_user_audio == 1);
    }

    public boolean isMultiShowMusicMode() {
        // Requires multi-show mode first, so audio on data without videos is ignored.
        return isMultiShowMode() && mSVMultiShowData.audio != null;
    }

    public boolean isMultiShowRecordSound() {
        return isMultiShowMode() && mSVMultiShowData.record_sound == 1;
    }

    public boolean isMultiShowDoubleMode() {
        // Checks for exactly two videos without calling isMultiShowMode; the size test already
        // rules out an empty list.
        return mSVMultiShowData != null && mSVMultiShowData.videos != null && mSVMultiShowData.videos.size() == 2;
    }

    public int getMultiShowSize() {
        // 0 outside multi-show.
        return isMultiShowMode() ? mSVMultiShowData.videos.size() : 0;
    }

    private int mRecordLimitIndex = -1;
    private SVMultiShowData mSVMultiShowData;// 多人秀需要的视频信息


    public long getMergedFileDurationMs() {
        // The larger of the stored video duration and the span of the recorded segments; 8,000
        // stored and 7,500 recorded gives 8,000.
        return Math.max(mVideoDuration, getRecordedDuration());
    }

    public boolean isRePublishStatus() {
        return !TextUtils.isEmpty(videoTitle) || !TextUtils.isEmpty(getMergePath());
    }

    public boolean isEditStatus() {
        // Needs both a plain effect and a merge path; AE ranges do not count.
        return mEffectList != null && !mEffectList.isEmpty() && !TextUtils.isEmpty(videoMergePath);
    }

    public String getMaterialIds() {
        // Joins the non-empty AR ids of all segments with ':' in segment order. Ids a, empty and b
        // build "a:b:", and the trailing colon is cut to give "a:b"; no ids gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (RecordFileSegment segment : mFileSegment) {
            String id;
            if (!TextUtils.isEmpty((id = segment.mARId))) {
                builder.append(id);
                builder.append(":");
            }
        }
        String ret = builder.toString();
        int index;
        // Each appended id is followed by ':', so a non-empty result always ends with one; the
        // colon could only sit at index 0 after an empty id, and those are skipped.
        if ((index = ret.lastIndexOf(":")) > 0) {
            ret = ret.substring(0, index);
        }
        FxLogger.debug(TAG, "getMaterialIds: " + ret);
        return ret;
    }

    public String generatorSegmentFile(long startms, boolean isAccompanyOpened) {
        // getRootFolder has already made the folder, so this check normally finds it present.
        File dir = new File(getRootFolder());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = getRootFolder() + UUID.randomUUID().toString() + ".seg";
        RecordFileSegment fs = new RecordFileSegment(path);
        // Start and end both equal startms, so a new segment adds no duration until its endms is
        // moved on. It is appended last, so getCurrentSegment returns it.
        fs.accompany = false;
        fs.startms = startms;
        fs.endms = startms;
        fs.setRemoved(false);
        fs.setOpenAccompany(isAccompanyOpened);
        mFileSegment.add(fs);
        return path;
    }

    public EffectParam getCurrentEffect() {
        // Last added effect, or null when there are none.
        if (mEffectList != null && !mEffectList.isEmpty())
            return mEffectList.get(mEffectList.size() - 1);
        return null;
    }

    public RecordFileSegment getCurrentSegment() {
        if (mFileSegment != null && !mFileSegment.isEmpty())
            return mFileSegment.get(mFileSegment.size() - 1);
        return null;
    }

    public List<RecordFileSegment> getFileSegments() {
        return mFileSegment;
    }

    public long getRecordedDuration() {
        // For recording, the span runs from the first segment's start to the last segment's end,
        // so any gaps between segments count; segments 0–3,000 and 3,000–7,500 give 7,500. Any
        // other origin reports the stored video duration, and no segments gives 0.
        if (mOrigin == 1) {
            if (mFileSegment != null && !mFileSegment.isEmpty()) {
                return mFileSegment.get(mFileSegment.size() - 1).endms
                        - mFileSegment.get(0).startms;
            }
        } else {
            return mVideoDuration;
        }
        return 0;
    }

    public boolean isEmptyRecord() {
        return mFileSegment == null || mFileSegment.isEmpty();
    }

    public void remove(String fp) {
        // Null or empty paths are ignored. A missing file or a failed delete is not reported, and
        // exceptions are printed and swallowed.
        if (TextUtils.isEmpty(fp)) {
            return;
        }
        try {
            FxLogger.debug(TAG, "remove:" + fp);
            File file = new File(fp);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final String generateTempMp4File() {
        return getRootFolder() + UUID.randomUUID().toString() + ".mp4";
    }

    public String generateMergePath() {
        // The merge path and the origin merge path get the same new name; setMergePath can later
        // move only the first.
        videoOriginMergePath = videoMergePath = getRootFolder() + UUID.randomUUID().toString() + ".mp4";
        return videoMergePath;
    }
    public String generateMergeInputPath() {
        // Fixed name inside the session folder, so each call returns the same path.
        videoMergeInputPath = getRootFolder() + "mergeInput.txt";
        return videoMergeInputPath;
    }

    public String getRootFolder() {
        // The folder is drafts dir + user id + session id, so drafts are separated per user.
        // Missing directories are created on every call, and each generated path depends on the
        // user logged in at that moment.
        long userId = LoginSession.getUserId();
        String folder = AppConfig.draftsDir + userId + "/" + mSessionId + "/";
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        return folder;
    }

    public int getDuration() {
        // Range length cast to int; 0 to 15,000 gives 15,000.
        return (int) (audioEndMls - audioStartMls);
    }

    public boolean hasMusic() {
        // Music means a non-empty audio path; an AudioEntity alone is not enough.
        return !TextUtils.isEmpty(audioPath);
    }

    public String getRecordLyricPath(boolean isRecord) {
        String ret = lyricPath;
        // With isRecord true the original lyric is always used. Otherwise the accompaniment lyric
        // replaces it when accompaniment mode is on and that path is set.
        if (!isRecord && isAccompanyMode() && !TextUtils.isEmpty(accompanyLyricPath)) {
            ret = accompanyLyricPath;
            FxLogger.debug(TAG, "getLyricPath: accompanyLyricPath=" + ret);
        } else {
            FxLogger.debug(TAG, "getLyricPath: LyricPath=" + ret);
        }
        return ret;
    }

    public String getLyricPath() {
        String ret = lyricPath;
        // Makes the same choice as getRecordLyricPath(false).
        if (isAccompanyMode() && !TextUtils.isEmpty(accompanyLyricPath)) {
            ret = accompanyLyricPath;
            FxLogger.debug(TAG, "getLyricPath: accompanyLyricPath=" + ret);
        } else {
            FxLogger.debug(TAG, "getLyricPath: LyricPath=" + ret);
        }
        return ret;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getAtUsers() {
        return mAtUsers;
    }

    public void setAtUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> mAtUsers) {
        this.mAtUsers = mAtUsers;
    }


    public boolean isExtractAudio() {
        // In multi-show the result follows record_sound being 1. Otherwise it is true for UGC
        // audio, accompaniment or no music, and false only for a plain chosen track.
        boolean isExtractAudio = true;
        if (isMultiShowMode()) {
            isExtractAudio = isMultiShowRecordSound();
        } else {
            if (isUgcMode() || isAccompanyMode() || !hasMusic()) {
                isExtractAudio = true;
            } else {
                isExtractAudio = false;
            }
        }
        return isExtractAudio;
    }

    public boolean isUgcMode() {
        // UGC mode needs a clipped path on the entity's UGC media; UGC media without a clipped
        // file does not count.
        return mAudioEntity != null && mAudioEntity.mUgcMediaEntity != null
                && !TextUtils.isEmpty(mAudioEntity.mUgcMediaEntity.getClippedPath());

    }

    public boolean isLocalUpload() {
        return getOrigin() == 2;
    }

    public boolean isAccompanyMode() {
        // Needs both the user switch and the accompaniment files.
        return isOpenAccompany() && hasAccompany();
    }

    public boolean isDistinguishSongMode() {
        // UGC audio, or an upload without music, and only while songFlag is still 0.
        return (isUgcMode() || (isLocalUpload() && !hasMusic())) && songFlag == 0;
    }

    public boolean hasLyricMode() {
        // Looks only at the original lyric path; accompaniment lyrics do not count.
        return !TextUtils.isEmpty(audioPath)
                && !TextUtils.isEmpty(lyricPath);
    }

    public int getAdjustMs() {
        // Mirrors getLyricPath, so the offset and the lyric file come from the same source.
        int ret = lyricAdjustMs;
        if (isAccompanyMode() && !TextUtils.isEmpty(accompanyLyricPath)) {
            ret = accompanyLyricAdjust;
            FxLogger.debug(TAG, "getAdjustMs: accompanyLyricAdjust=" + ret);
        } else {
            FxLogger.debug(TAG, "getAdjustMs: LyricAdjust=" + ret);
        }
        return ret;
    }

    public int getPreViewAdjust() {
        return lyricAdjustMs;
    }

    public final void clearCaches() {
        // Deletion runs in the loader's supplier, which reads the fields when it runs, so paths
        // changed after this call but before it runs are the ones deleted. The result callbacks do
        // nothing, so no outcome is reported.
        AsyncLoader.load(new Supplier<Void>() {
            @Override
            public Void get() {
                if (mFileSegment != null && mFileSegment.size() > 0) {
                    for (RecordFileSegment m : mFileSegment) {
                        remove(m.path);
                    }
                }
                if (isUgcMode()) {
                    // The audio file is deleted only in UGC mode; a chosen track's file is left in
                    // place.
                    remove(audioPath);
                }
                remove(videoCover);
                remove(gifCover);
                remove(videoWebpCover);
                remove(videoMergePath);
                if (removeCache) {
                    remove(videoConvertPath);
                }
                return null;
            }
        }, new ResultCallback<Void>(){

            @Override
            public void onEmpty() {

            }

            @Override
            public void onResult(Void obj) {

            }
        });
    }

    public boolean isShowLyric() {
        return isShowLyric;
    }

    public void setShowLyric(boolean showLyric) {
        isShowLyric = showLyric;
    }

    public boolean isAllowCostar() {
        return isAllowCostar;
    }

    public void setAllowCostar(boolean allowCostar) {
        isAllowCostar = allowCostar;
    }

    public boolean isOpenAccompany() {
        return isOpenAccompany;
    }

    public boolean isAudioFileTypeMP3() {
        return audioFileType == AUDIO_FILE_TYPE_MP3;
    }
    public boolean isAudioFileTypeM4A() {
        return audioFileType == AUDIO_FILE_TYPE_M4A;
    }


    public void setOpenAccompany(boolean openAccompany) {
        isOpenAccompany = openAccompany;
    }

    public boolean isAddDJAudio() {
        return isAddDJAudio;
    }

    public void setAddDJAudio(boolean addDJAudio) {
        isAddDJAudio = addDJAudio;
    }

    public final ArrayList<EffectParam> getConvertEffectList() {
        ArrayList<EffectParam> ret = new ArrayList<>();
        // First pass rewrites each node's type in place to the effect that covers its start time.
        // The most recently added effect wins, and the type is -1 where no effect covers the node.
        Iterator<EffectNode> it = mNodes.iterator();
        while (it.hasNext()) {
            EffectNode node = it.next();
            int type = checkEffectType(node);
            node.mEffectType = type;
        }
        // Second pass turns each pair of neighbouring nodes into one segment from the node's start
        // to the next node's start. Effect A type 3 on 1,000–2,000 (index 0) and B type 5 on
        // 1,500–3,000 (index 1) give nodes 1,000, 1,500, 2,001 and 3,001 typed 3, 5, 5, -1. That
        // yields segments (3,1,000,1,500), (5,1,500,2,001) and (5,2,001,3,001).
        try {
            // An empty set makes first() throw, and the catch turns that into an empty list; the
            // last node only closes the segment before it.
            EffectNode cur = mNodes.first();
            if (cur != null) {
                EffectNode next;
                while ((next = mNodes.higher(cur)) != null) {
                    ret.add(new EffectParam(cur.getEffectType(), cur.getStartTime(), next.getStartTime()));
                    cur = next;
                }
            }
        } catch (Exception e) {
            return ret;
        }
        FxLogger.debug(TAG, ret.toString());
        return ret;
    }

    public boolean isBeatMode() {
        return false;
    }

    private boolean isAudioChanged;

    public boolean isAudioChanged() {
        return isAudioChanged;
    }

    public void setAudioChanged(boolean audioChanged) {
        isAudioChanged = audioChanged;
    }

    private int mAccompanyTrackVolume = 5;
    private int mVoiceTrackVolume = 5;

    public int getAccompanyTrackVolume() {
        return mAccompanyTrackVolume;
    }

    public void setAccompanyTrackVolume(int accompanyTrackVolume) {
        // Modulo 11 wraps values above 10, so 11 becomes 0 and 15 becomes 4; a negative input
        // stays negative because Java's % keeps the sign.
        mAccompanyTrackVolume = accompanyTrackVolume % 11 /* 0 1 2 3 4 5 6 7 8 9 10 */;
    }

    public int getVoiceTrackVolume() {
        return mVoiceTrackVolume;
    }

    public void setVoiceTrackVolume(int voiceTrackVolume) {
        // Same wrap as the accompaniment volume.
        mVoiceTrackVolume = voiceTrackVolume % 11;
    }

    public String generateTempAccompanyPcmPath() {
        // A new random .pcm path per call; unlike getAccompanyPcmPath, nothing is stored.
        return getRootFolder()
                + UUID.randomUUID().toString()
                + ".pcm";
    }
    public  boolean isChangeCameraZoom = false;
    public  boolean isChangeCameraFocus = false;
    public  boolean isChangeVolume = false;
    private String mAccompanyPcmPath;

    public String getAccompanyPcmPath() {
        // Same lazy, class-locked creation as the cover paths, with a .pcm suffix.
        if (mAccompanyPcmPath == null) {
            synchronized (RecordSession.class) {
                if (mAccompanyPcmPath == null) {
                    mAccompanyPcmPath = getRootFolder()
                            + UUID.randomUUID().toString()
                            + ".pcm";

                }
            }
        }
        FxLogger.debug(TAG, "getAccompanyPcmPath: " + mAccompanyPcmPath);
        return mAccompanyPcmPath;
    }

    public void setAccompanyPcmPath(String path) {
        mAccompanyPcmPath = path;
    }

    public boolean isBeautyEffect() {
        // True when any segment used the beauty effect; null entries are skipped.
        for (RecordFileSegment segment : mFileSegment) {
            if (segment != null && segment.mBeautyEffect) {
                return true;

            }
        }
        return false;
    }

    /**
     * Removes the effect and its two boundary nodes. The nodes are found by the same start time
     * and endTime + 1 that addEffectNode used.
     */
    public final void removeEffect(EffectParam param) {
        mEffectList.remove(param);
        removeNode(mNodes, param.getmStartTime(), "");
        removeNode(mNodes, param.getmEndTime() + 1, "");
    }

    public final void addEffect(EffectParam param) {
        // Numbers effects in the order they are added, and checkEffectType prefers the higher
        // number where ranges overlap. addEffectNode adds the boundary nodes separately.
        param.setmIndex(index++);
        mEffectList.add(param);
    }

    public final void addEffectNode(EffectParam param) {
        // The start node carries the type. The end node sits one past the inclusive end with type
        // -1, so an effect on 1,000–2,000 gives nodes at 1,000 and 2,001.
        mNodes.add(new EffectNode(param.getmEffectType(), param.getmStartTime()));
        mNodes.add(new EffectNode(-1, param.getmEndTime() + 1));
        FxLogger.debug(TAG, "add node : " + param.getmStartTime() + " , " + param.getmEndTime());
    }

    public void setAEParams(List<EffectParam> AEParams) {
        mAEParams.clear();
        // Copies into the existing list rather than keeping the caller's list.
        mAEParams.addAll(AEParams);
    }

    public final void removeAE(EffectParam param) {
        // Finds the two boundary nodes by time and by the AE's index text, the same keys addAENode
        // used, so another AE starting at the same time is left alone.
        mAEParams.remove(param);
        removeNode(mAENodes, param.getmStartTime(), "" + param.getmIndex());
        removeNode(mAENodes, param.getmEndTime() + 1, "" + param.getmIndex());
        FxLogger.debug(TAG, "removeAE  : " + param.getmEffectType() + " , " + param.getmStartTime() + " , " + param.getmEndTime());
        // Once no AE remains, any leftover nodes are dropped too.
        if (mAEParams.isEmpty()) {
            mAENodes.clear();
        }
    }

    public final void addAE(EffectParam param) {
        // The index is the node count at the time of adding: 0 for the first AE, and 2 for the
        // second once the first AE's two nodes exist. addAENode copies this index into both nodes,
        // so addAE has to run first.
        param.setmIndex(mAENodes.size());
        mAEParams.add(param);
    }

    public final void addAENode(EffectParam param) {
        // Both nodes carry the AE's index, which is what removeAE matches.
        mAENodes.add(new EffectNode(param.getmEffectType(), param.getmStartTime(), param.getmIndex()));
        mAENodes.add(new EffectNode(-1, param.getmEndTime() + 1, param.getmIndex()));

        FxLogger.debug(TAG, "addAENode : " + param.getmEffectType() + " , " + param.getmStartTime() + " , " + param.getmEndTime());
    }

    public final TreeSet<EffectNode> getNodes() {
        return mNodes;
    }

    public final int checkEffectType(EffectNode node) {
        // Scans every effect whose inclusive range holds the node's start time and keeps the one
        // with the highest index, returning -1 when none does. The first branch takes the first
        // match; the second replaces it with any later match that has a higher index.
        EffectParam index = null;
        int type = -1;
        Iterator<EffectParam> it = mEffectList.iterator();
        while (it.hasNext()) {
            EffectParam param = it.next();
            if (index == null && contains(param, node.getStartTime())) {
                index = param;
                type = param.getmEffectType();
            } else if (contains(param, node.getStartTime()) && index != null && index.getmIndex() < param.getmIndex()) {
                index = param;
                type = param.getmEffectType();
            }

        }
        return type;
    }

    public final int checkAEType(EffectNode node) {
        // Same selection as checkEffectType, over the AE list.
        EffectParam index = null;
        int type = -1;
        Iterator<EffectParam> it = mAEParams.iterator();
        while (it.hasNext()) {
            EffectParam param = it.next();
            if (index == null && contains(param, node.getStartTime())) {
                index = param;
                type = param.getmEffectType();
            } else if (contains(param, node.getStartTime()) && index != null && index.getmIndex() < param.getmIndex()) {
                index = param;
                type = param.getmEffectType();
            }

        }
        return type;
    }

    public EffectParam getCurrentAE() {
        // Last added AE, or null.
        if (mAEParams != null && !mAEParams.isEmpty())
            return mAEParams.get(mAEParams.size() - 1);
        return null;
    }

    public ArrayList<EffectParam> getAEParams() {
        return mAEParams;
    }

    public TreeSet<EffectNode> getAENodes() {
        return mAENodes;
    }

    public void setAENodes(TreeSet<EffectNode> AENodes) {
        mAENodes.clear();
        if (AENodes != null) {
            mAENodes.addAll(AENodes);
        }
    }

    public final ArrayList<EffectParam> getConvertAEList() {
        // Same two passes as getConvertEffectList, over the AE nodes and the AE list.
        ArrayList<EffectParam> ret = new ArrayList<>();
        Iterator<EffectNode> it = mAENodes.iterator();
        while (it.hasNext()) {
            EffectNode node = it.next();
            int type = checkAEType(node);
            node.mEffectType = type;
        }
        try {
            EffectNode cur = mAENodes.first();
            if (cur != null) {
                EffectNode next;
                while ((next = mAENodes.higher(cur)) != null) {
                    ret.add(new EffectParam(cur.getEffectType(), cur.getStartTime(), next.getStartTime()));
                    cur = next;
                }
            }
        } catch (Exception e) {
            return ret;
        }
        FxLogger.debug(TAG, "getConvertAEList: " + ret.toString());
        return ret;
    }

    private boolean contains(EffectParam param, int time) {
        // Both ends are inclusive, which is why end nodes are placed at end + 1.
        if (param.getmStartTime() <= time && param.getmEndTime() >= time) {
            return true;
        }
        return false;
    }

    private static void removeNode(TreeSet<EffectNode> nodes, int time, String index) {
        // Linear scan rather than TreeSet.remove, because the comparator never reports equality.
        // Only the first node matching both time and index text is removed, and a null index
        // counts as empty text.
        Iterator<EffectNode> it = nodes.iterator();
        while (it.hasNext()) {
            EffectNode n = it.next();
            if (n.mStartTime == time && index.equals(n.mIndex == null ? "" : n.mIndex)) {
                it.remove();
                return;
            }
        }
    }

    public List<SVMultiShowVideoEntity> getMultiShowVideos() {
        return mSVMultiShowData != null ? mSVMultiShowData.videos : null;
    }

    public boolean isUserAudioInMultiShow() {
        // False unless in multi-show with audio whose is_user_audio is 1.
        return isMultiShowMode() ? mSVMultiShowData.audio != null && mSVMultiShowData.audio.is_user_audio == 1 : false;
    }

    public ArrayList<VideoUnion.VideoOverlayInfo> getMultiShowAllSegments() {
        // Returns null outside multi-show, not an empty list.
        ArrayList<VideoUnion.VideoOverlayInfo> allSegments = null;
        if (isMultiShowMode()) {
            allSegments = new ArrayList<>();
            for (SVMultiShowVideoEntity entity : mSVMultiShowData.videos) {
                VideoUnion.VideoOverlayInfo segment = new VideoUnion.VideoOverlayInfo();

                // Preview-mode entries use this session's costar output instead of their own local
                // file.
                segment.mVideoPath = entity.isPreviewMode() ? getVideoCostarPath() : entity.localPath;
                // Tiles are 270 by 480, laid out two per row by the 1-based video_index: 1 at
                // (0,0), 2 at (270,0), 3 at (0,480), 4 at (270,480).
                segment.mHeight = 480;
                segment.mWidth = 270;
                segment.mOverlayX = ((entity.video_index - 1) % 2) * segment.mWidth;
                segment.mOverlayY = ((entity.video_index - 1) / 2) * segment.mHeight;

                allSegments.add(segment);
            }

            FxLog.debug(TAG, "getMultiShowAllSegments: " + JsonUtils2.toJson(allSegments));
        }

        return allSegments;
    }

    public boolean isMultiShowAllPrepared() {
        // Only entries with mode 1 need a local file; all other entries, and normal mode, count as
        // prepared.
        boolean allPrepared = true;
        if (isMultiShowMode()) {
            allPrepared = true;
            for (SVMultiShowVideoEntity entity : mSVMultiShowData.videos) {
                if (entity.mode == 1) {
                    allPrepared &= !TextUtils.isEmpty(entity.localPath);
                }
            }
        }

        return allPrepared;
    }

    public long getMultiShowRecordLimit() {
        return isMultiShowMode() ? mSVMultiShowData.getMultiShowRecordLimit() : 0;
    }

    public boolean  hasUserVoice() {
        // True only when there is at least one segment and every segment has user voice; an empty
        // list gives false.
        if (!CollectionUtils.isEmpty(mFileSegment)) {
            Iterator<RecordFileSegment> it = mFileSegment.iterator();
            while (it.hasNext()) {
                RecordFileSegment f = it.next();
                if (!f.hasUserVoice) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    // Builds sample multi-show entities when none are given.
    private List<SVMultiShowVideoEntity> buildTest(List<SVMultiShowVideoEntity> set) {
        // Builds data only when given null and returns a non-null list unchanged. The loop runs
        // once, making one entity from the first sample address and setting its mode to 2.
        if (set == null) {
            set = new ArrayList<>();
            for (int i = 0; i < 1; i++) {
                SVMultiShowVideoEntity entity = SVMultiShowVideoEntity.from(test_source[i]);
                if (i == 0) {
                    entity.mode = 2;
                }
                set.add(entity);
            }
        }
        return set;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies through JSON with JsonUtils2 instead of Object.clone, so the result is a separate
        // object rebuilt from its serialized form.
        String json = JsonUtils2.toJson(this);
        return JsonUtils2.fromJson(json, RecordSession.class);
    }

    public void update(RecordSession other) {
        if (other == null) {
            return;
        }
        // Writes the other session into a pooled Parcel and reads it back into this object,
        // overwriting every parceled field, session id included. The position is rewound after
        // writing so the read starts at the first field.
        Parcel in = Parcel.obtain();
        in.setDataPosition(0);
        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, passed on to each nested writeParcelable.
        other.writeToParcel(in, 1);
        in.setDataPosition(0);


        updateFrom(in);

        // Returns the Parcel to the pool; it must not be used afterwards.
        in.recycle();
    }

    private void updateFrom(Parcel in) {
        // Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field
        // on one side without the other shifts every later read.
        this.mSessionId = in.readString();
        this.mOldSessionId = in.readString();
        this.mPubCnt = in.readInt();
        this.mExpire = in.readLong();
        this.is_user_audio = in.readInt();
        this.audioId = in.readInt();
        this.audioHash = in.readString();
        this.audioAuthor = in.readString();
        this.audioName = in.readString();
        this.audioCover = in.readString();
        this.audioPath = in.readString();
        this.audioStartMls = in.readLong();
        this.audioEndMls = in.readLong();
        this.audioChords = in.readString();
        this.audioDbeats = in.readString();
        this.audioTonality = in.readString();
        this.mDJEntity = in.readParcelable(AudioDJEntity.class.getClassLoader());
        this.accompanyPath = in.readString();
        this.accompanyHash = in.readString();
        this.accompanyLyricPath = in.readString();
        this.accompanyLyricAdjust = in.readInt();
        this.lyricPath = in.readString();
        this.lyricAdjustMs = in.readInt();
        // A list written as null comes back null from createTypedArrayList.
        this.mAtUsers = in.createTypedArrayList(SVMineFansFollowListEntity.SVMineFansFollowEntity.CREATOR);
        this.mCoverStartTime = in.readLong();
        this.mCoverLayerPath = in.readString();
        this.mAudioEntity = in.readParcelable(AudioEntity.class.getClassLoader());
        this.mOrgAudioEntity = in.readParcelable(AudioEntity.class.getClassLoader());
        this.songFlag = in.readInt();
        this.user_audio_filename = in.readString();
        this.user_audio_id = in.readString();
        this.mUserAudioPath = in.readString();
        this.mUserAudioFingerPath = in.readString();
        this.mHumphSongPath = in.readString();
        this.mTrackSongEntity = in.readParcelable(TrackSongEntity.class.getClassLoader());
        this.isShowLyric = in.readByte() != 0;
        this.isAllowCostar = in.readByte() != 0;
        this.isOpenAccompany = in.readByte() != 0;
        this.isAddDJAudio = in.readByte() != 0;
        this.mTopicInfo = in.readParcelable(VideoTopicExtraInfoEntity.class.getClassLoader());
        this.mSVMultiShowData = in.readParcelable(SVMultiShowData.class.getClassLoader());
        this.videoWidth = in.readInt();
        this.videoHeight = in.readInt();
        this.videoCover = in.readString();
        this.gifCover = in.readString();
        this.costarVideoCover = in.readString();
        this.costarVideoWebpCover = in.readString();
        this.videoWebpCover = in.readString();
        this.videoMergePath = in.readString();
        this.videoOriginMergePath = in.readString();
        this.videoConvertPath = in.readString();
        this.videoCostarPath = in.readString();
        this.costarListCoverPath = in.readString();
        this.videoTitle = in.readString();
        this.videoCoverUrl = in.readString();
        this.gifCoverUrl = in.readString();
        this.costarVideoCoverUrl = in.readString();
        this.costarVideoWebpCoverUrl = in.readString();
        this.videoWebpUrl = in.readString();
        this.videoFileUrl = in.readString();
        this.costarFileUrl = in.readString();
        this.costarListCoverUrl = in.readString();
        this.mVideoDuration = in.readLong();
        this.mRecordLimitIndex = in.readInt();
        this.mSrc = in.readInt();
        this.mOrigin = in.readInt();
        this.removeCache = in.readByte() != 0;
        this.mFileSegment = in.createTypedArrayList(RecordFileSegment.CREATOR);
        this.mMultiShowAllSeg = in.createTypedArrayList(FileSegment.CREATOR);
        this.index = in.readInt();
        this.mEffectList = in.createTypedArrayList(EffectParam.CREATOR);
        this.cameraFacing = in.readInt();
        // The TreeSet is restored by Java serialization together with its SvEffectNodeComparator,
        // so start-time order is kept.
        this.mNodes = (TreeSet<EffectNode>) in.readSerializable();
        this.mCoverText = in.readString();
        this.mAccompanyPcmPath = in.readString();
        this.isAudioChanged = in.readByte() != 0;
        this.mAEParams = in.createTypedArrayList(EffectParam.CREATOR);
        this.mAENodes = (TreeSet<EffectNode>) in.readSerializable();
        this.mAccompanyTrackVolume = in.readInt();
        this.mVoiceTrackVolume = in.readInt();
        this.videoMergeInputPath = in.readString();
        this.isToCoverEdit = in.readByte() != 0;
        this.mStackerId = in.readInt();
        this.isOrgAccompanyMode = in.readByte() != 0;
        this.isChangeCameraZoom = in.readByte() != 0;
        this.isChangeCameraFocus = in.readByte() != 0;
        this.isChangeVolume = in.readByte() != 0;
        this.audioFileType = in.readInt();
        this.albumAudioId = in.readString();
        this.isPartAudio = in.readByte() != 0;
        this.partAudioStart = in.readLong();
        this.partAudioEnd = in.readLong();
        this.isReplaceAudio = in.readByte() != 0;
        this.mCutMusicMode = in.readByte() != 0;
        this.mFilterData = in.readParcelable(SVFilterDataEntity.class.getClassLoader());
    }

    /**
     * Public cover fields carried through the Parcel with the rest.
     */
    public long mCoverStartTime;
    public String mCoverLayerPath;

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the layout that updateFrom reads; keep both sides aligned.
        dest.writeString(this.mSessionId);
        dest.writeString(this.mOldSessionId);
        dest.writeInt(this.mPubCnt);
        dest.writeLong(this.mExpire);
        dest.writeInt(this.is_user_audio);
        dest.writeInt(this.audioId);
        dest.writeString(this.audioHash);
        dest.writeString(this.audioAuthor);
        dest.writeString(this.audioName);
        dest.writeString(this.audioCover);
        dest.writeString(this.audioPath);
        dest.writeLong(this.audioStartMls);
        dest.writeLong(this.audioEndMls);
        dest.writeString(this.audioChords);
        dest.writeString(this.audioDbeats);
        dest.writeString(this.audioTonality);
        // Nested objects go through writeParcelable, which records null so updateFrom can restore
        // it.
        dest.writeParcelable(this.mDJEntity, flags);
        dest.writeString(this.accompanyPath);
        dest.writeString(this.accompanyHash);
        dest.writeString(this.accompanyLyricPath);
        dest.writeInt(this.accompanyLyricAdjust);
        dest.writeString(this.lyricPath);
        dest.writeInt(this.lyricAdjustMs);
        dest.writeTypedList(this.mAtUsers);
        dest.writeLong(this.mCoverStartTime);
        dest.writeString(this.mCoverLayerPath);
        dest.writeParcelable(this.mAudioEntity, flags);
        dest.writeParcelable(this.mOrgAudioEntity, flags);
        dest.writeInt(this.songFlag);
        dest.writeString(this.user_audio_filename);
        dest.writeString(this.user_audio_id);
        dest.writeString(this.mUserAudioPath);
        dest.writeString(this.mUserAudioFingerPath);
        dest.writeString(this.mHumphSongPath);
        dest.writeParcelable(this.mTrackSongEntity, flags);
        dest.writeByte(this.isShowLyric ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAllowCostar ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOpenAccompany ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAddDJAudio ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mTopicInfo, flags);
        dest.writeParcelable(this.mSVMultiShowData, flags);
        dest.writeInt(this.videoWidth);
        dest.writeInt(this.videoHeight);
        dest.writeString(this.videoCover);
        dest.writeString(this.gifCover);
        dest.writeString(this.costarVideoCover);
        dest.writeString(this.costarVideoWebpCover);
        dest.writeString(this.videoWebpCover);
        dest.writeString(this.videoMergePath);
        dest.writeString(this.videoOriginMergePath);
        dest.writeString(this.videoConvertPath);
        dest.writeString(this.videoCostarPath);
        dest.writeString(this.costarListCoverPath);
        dest.writeString(this.videoTitle);
        dest.writeString(this.videoCoverUrl);
        dest.writeString(this.gifCoverUrl);
        dest.writeString(this.costarVideoCoverUrl);
        dest.writeString(this.costarVideoWebpCoverUrl);
        dest.writeString(this.videoWebpUrl);
        dest.writeString(this.videoFileUrl);
        dest.writeString(this.costarFileUrl);
        dest.writeString(this.costarListCoverUrl);
        dest.writeLong(this.mVideoDuration);
        dest.writeInt(this.mRecordLimitIndex);
        dest.writeInt(this.mSrc);
        dest.writeInt(this.mOrigin);
        dest.writeByte(this.removeCache ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.mFileSegment);
        dest.writeTypedList(this.mMultiShowAllSeg);
        dest.writeInt(this.index);
        dest.writeTypedList(this.mEffectList);
        dest.writeInt(this.cameraFacing);
        // Written with Java serialization because EffectNode is Serializable, not Parcelable.
        dest.writeSerializable(this.mNodes);
        dest.writeString(this.mCoverText);
        dest.writeString(this.mAccompanyPcmPath);
        dest.writeByte(this.isAudioChanged ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.mAEParams);
        dest.writeSerializable(this.mAENodes);
        dest.writeInt(this.mAccompanyTrackVolume);
        dest.writeInt(this.mVoiceTrackVolume);
        dest.writeString(this.videoMergeInputPath);
        dest.writeByte(this.isToCoverEdit ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mStackerId);
        dest.writeByte(this.isOrgAccompanyMode ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isChangeCameraZoom ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isChangeCameraFocus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isChangeVolume ? (byte) 1 : (byte) 0);
        dest.writeInt(this.audioFileType);
        dest.writeString(this.albumAudioId);
        dest.writeByte(this.isPartAudio ? (byte) 1 : (byte) 0);
        dest.writeLong(this.partAudioStart);
        dest.writeLong(this.partAudioEnd);
        dest.writeByte(this.isReplaceAudio ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mCutMusicMode ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mFilterData, flags);
    }

    public static final Creator<RecordSession> CREATOR = new Creator<RecordSession>() {
        @Override
        public RecordSession createFromParcel(Parcel in) {
            // Builds through the Parcel constructor, which runs updateFrom.
            return new RecordSession(in);
        }

        @Override
        public RecordSession[] newArray(int size) {
            return new RecordSession[size];
        }
    };


}
