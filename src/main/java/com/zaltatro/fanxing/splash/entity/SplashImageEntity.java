/*
 * Holds one splash advertisement: its ID, image path and local file, its display window, and the
 * target a tap leads to, such as a room, an activity URL or a concert, together with room display
 * settings. It is passed between components as a Parcelable, and the Parcel constructor reads
 * fields in exactly the order writeToParcel writes them. isAllowFullScreen and isLiveRoomType
 * derive flags from streamType, liveMode and type.
 */
package com.zaltatro.fanxing.splash.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 开屏广告实体
 */
public class SplashImageEntity implements Parcelable, BaseEntity {
    /**
     * 直播间形态：单竖屏
     */
    public static final int LIVEMODE_SINGLE_SCREEN = 0;
    /**
     * 直播间形态：定屏(横屏)
     */
    public static final int LIVEMODE_LEFTRIGHT_SCREEN = LIVEMODE_SINGLE_SCREEN + 1;
    /**
     * 直播间形态，大小屏
     */
    public static final int LIVEMODE_BIGSMALL_SCREEN = LIVEMODE_LEFTRIGHT_SCREEN + 1;

    /**
     * 无操作
     */
    public static final int TYPE_NONE = 1;
    /**
     * 推荐
     */
    public static final int TYPE_STAR_RECOMMEND = 2;
    /**
     * 活动展开 (例：专属礼物活动)
     */
    public static final int TYPE_ACT_EXPAND = 3;
    /**
     * 酷狗演唱会（演唱会列表页）
     */
    public static final int TYPE_KUGOULIVE_CONCERT = 4;
    /**
     * 移动直播 (0元移动直播)
     */
    public static final int TYPE_MOBILE_LIVE = 5;
    /**
     * 直播间分享页
     */
    public static final int TYPE_KUGOULIVE_CHATROOM = 6;
    /**
     * 酷狗演唱会（分享页 详情页）
     */
    public static final int TYPE_KUGOULIVE_CONCERT_NEW = 7;
    /**
     * 短视频话题活动
     */
    public static final int TYPE_SHORTVIDEO_TOPIC = 9;
    /**
     * 短视频推荐列表页
     */
    public static final int TYPE_SHORTVIDEO_RECOMMEND = 10;
    /**
     * 短视频播放页
     */
    public static final int TYPE_SHORTVIDEO_PLAY = 11;
    /**
     * 短视频专属H5前贴片
     */
    public static final int TYPE_SHORTVIDEO_H5 = 12;
    /**
     * 短视频合集页
     */
    public static final int TYPE_SHORTVIDEO_MUSIC_COLLECTION = 13;

    /**
     * 普清，流畅
     */
    public static final int STREAMTYPE_ORDINARY_DEFINITION = 0;// 普清，流畅
    /**
     * 高清，标清
     */
    public static final int STREAMTYPE_HIGH_DEFINITION = STREAMTYPE_ORDINARY_DEFINITION + 1;// 高清，标清
    /**
     * 超清，原画
     */
    public static final int STREAMTYPE_SUPER_DEFINITION = STREAMTYPE_HIGH_DEFINITION + 1;// 超清，原画

    private long id;// 广告id
    private String localFilePath;// 开屏广告图片本地文件
    private int isUsed;// 是否已经用过
    //是不是PK
    private int isPk;

    /*客户端广告跳转到直播间 如果在星光房间内；1表示在星光房间内，2表示在狗仔房间内*/
    private int isInterviewRoom;
    /**
     * 广告是否点击，客户端做控制 0可点击 1 不可点击
     */
    private int clickable;
    private long roomId;// 房间ID
    /**
     * Defaults to STREAMTYPE_SUPER_DEFINITION, which is 2; this is one of the two values
     * isAllowFullScreen tests.
     */
    private int streamType = STREAMTYPE_SUPER_DEFINITION;// 码率，普清，流畅；高清，标清；超清，原画
    /**
     * 默认为单竖屏
     */
    private int liveMode = LIVEMODE_SINGLE_SCREEN;// 直播间形态，单竖屏，定屏(横屏)，大小屏
    private String activityUrl;// 活动url
    private long concertId;// 演唱会Id
    private int concertType;// 演唱会类型
    private long kugouId; // 主持人kugouId
    private String imgPath;// 图片地址
    private String title;// 标题
    /**
     * Compared by isLiveRoomType against TYPE_STAR_RECOMMEND and TYPE_MOBILE_LIVE; it stays 0
     * until it is set, and 0 matches no TYPE_ constant.
     */
    private int type;// 跳转类型，见 TYPE_ 常量
    /**
     * startTime and endTime are only stored and parcelled here; nothing in this class checks them
     * against the clock.
     */
    private long startTime;// 展示开始时间
    private long endTime;// 展示结束时间

    public int getIsPk() {
        return isPk;
    }

    public void setIsPk(int isPk) {
        this.isPk = isPk;
    }

    /**
     * Android requires this static CREATOR for any Parcelable; createFromParcel delegates to the
     * protected Parcel constructor, and newArray only allocates an empty array.
     */
    public static final Creator<SplashImageEntity> CREATOR = new Creator<SplashImageEntity>() {
        @Override
        public SplashImageEntity createFromParcel(Parcel in) {
            return new SplashImageEntity(in);
        }

        @Override
        public SplashImageEntity[] newArray(int size) {
            return new SplashImageEntity[size];
        }
    };

    /**
     * Leaves streamType at super definition and liveMode at single screen, and every other field
     * zero or null.
     */
    public SplashImageEntity() {
    }

    /**
     * Reads must mirror writeToParcel exactly in order and type; adding, removing or reordering a
     * value on one side without the other shifts every later read and corrupts the rebuilt object.
     */
    protected SplashImageEntity(Parcel in) {
        id = in.readLong();
        isUsed = in.readInt();
        isInterviewRoom = in.readInt();
        clickable = in.readInt();
        roomId = in.readLong();
        streamType = in.readInt();
        liveMode = in.readInt();
        activityUrl = in.readString();
        concertId = in.readLong();
        kugouId = in.readLong();
        imgPath = in.readString();
        title = in.readString();
        type = in.readInt();
        localFilePath = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    /**
     * Returns 0 because nothing special, such as a file descriptor, is written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes sixteen values in the same order the Parcel constructor reads them; null strings are
     * allowed, since writeString and readString carry null through.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(isUsed);
        dest.writeInt(isInterviewRoom);
        dest.writeInt(clickable);
        dest.writeLong(roomId);
        dest.writeInt(streamType);
        dest.writeInt(liveMode);
        dest.writeString(activityUrl);
        dest.writeLong(concertId);
        dest.writeLong(kugouId);
        dest.writeString(imgPath);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(localFilePath);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public int getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }

    public int getIsInterviewRoom() {
        return isInterviewRoom;
    }

    public void setIsInterviewRoom(int isInterviewRoom) {
        this.isInterviewRoom = isInterviewRoom;
    }

    public int getClickable() {
        return clickable;
    }

    public void setClickable(int clickable) {
        this.clickable = clickable;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getLiveMode() {
        return liveMode;
    }

    public void setLiveMode(int liveMode) {
        this.liveMode = liveMode;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public long getConcertId() {
        return concertId;
    }

    public void setConcertId(long concertId) {
        this.concertId = concertId;
    }

    public int getConcertType() {
        return concertType;
    }

    public void setConcertType(int concertType) {
        this.concertType = concertType;
    }

    public long getKugouId() {
        return kugouId;
    }

    public void setKugouId(long kugouId) {
        this.kugouId = kugouId;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * True only for the default combination, a super-definition stream in single-screen mode; e.g.
     * streamType 1 or liveMode 2 gives false, while a freshly constructed instance gives true.
     */
    public boolean isAllowFullScreen() {
        return streamType == STREAMTYPE_SUPER_DEFINITION && liveMode == LIVEMODE_SINGLE_SCREEN;
    }

    /**
     * True only for type 2 (TYPE_STAR_RECOMMEND) or 5 (TYPE_MOBILE_LIVE); any other value gives
     * false.
     */
    public boolean isLiveRoomType() {
        return this.type == SplashImageEntity.TYPE_STAR_RECOMMEND || this.type == SplashImageEntity.TYPE_MOBILE_LIVE;
    }

}
