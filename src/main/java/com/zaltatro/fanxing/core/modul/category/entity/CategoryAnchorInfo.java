/*
 * Holds one live-room entry for a category list: room, user, live state, levels, location, PK and
 * display data, mostly as plain getters and setters. Live state comes from liveStatus once it has
 * been set and from status otherwise, and isMobileLive can force the PC or mobile answer;
 * isLivingPc, isLivingMobile and isOffLine all follow this rule. compareTo sinks offline entries,
 * lifts subscribed ones and orders two offline entries by last online time. Entries cross process
 * or component boundaries as a Parcelable, and equality and hashing depend on roomId alone.
 */
package com.zaltatro.fanxing.core.modul.category.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.modul.mainframe.protocol.FxSongSquareEntryProt;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class CategoryAnchorInfo implements Parcelable, BaseEntity, Comparable<CategoryAnchorInfo> {

	public static final int STATUS_NONE = 0;
	public static final int STATUS_LIVING_PC = 1;
	public static final int STATUS_LIVING_MOBILE = 2;//手机直播
	/**
	 * STATUS_WAIT has the same value, 2, as STATUS_LIVING_MOBILE, so a status of 2 satisfies both
	 * isWaitingLive and the status branch of isLivingMobile.
	 */
	public static final int STATUS_WAIT = 2;
	public static final int STREAMTYPE_ORDINARY_DEFINITION = 0;
	public static final int STREAMTYPE_HIGH_DEFINITION = 1;
	public static final int STREAMTYPE_SUPER_DEFINITION = 2;//超清
	public static final int LIVEMODE_SINGLE_SCREEN = 0;
	public static final int LIVEMODE_LEFTRIGHT_SCREEN = 1;
	public static final int LIVEMODE_BIGSMALL_SCREEN = 2;
	/**
	 * Marker meaning liveStatus has not been given; the live-state checks and compareTo then read
	 * status instead.
	 */
	public static final int STATUS_INVALIDATION = -1;

	private int roomId;
	private long userId;
	private long kugouId;
	private String userLogo;
	private String imgPath;
	private int status;	//主播在线状态
	/**
	 * Starts at STATUS_INVALIDATION, so a freshly built entry is judged by status until
	 * setLiveStatus or a parcel supplies a real value.
	 */
	private int liveStatus = STATUS_INVALIDATION;	//主播在线状态，-1表示无效
	private int starLevel; //星光等级
	private int richLevel; //财富等级
	private long lastOnlineTime; //主播上次在线时间
	private String starIcon; //星光icon
	private int viewerNum; //观众数量
	private String nickName; //主播昵称
	private int isHifi; //是否是HiFi歌房，1：是 0：不是
	private String songName;
	private String photoPath;
	/**
	 * compareTo counts an entry as subscribed only when this is exactly 1; any other value ranks
	 * as not subscribed.
	 */
	private int isHasSubscribe; //是否关注，1：是 0：否

	private String company;
	private int isInterviewRoom; //是否是采访间 1是 0否
	private boolean isCurrRoom; //是否是当前直播间
	private String cityId;
	private String baiduCode;
	private String cityName;
	private String activityImg = "";
	private String activityPic = "";
	private int isOriginal; //是否参与首唱活动 1参与，0为普通
	private String liveCornerImg = "";
	private String liveTitle = "";
	private String labelName = "";
	private int type;//0:主播，1：歌手
	private int isVip;//1：开通 0：未开通
	private int liveType;//直播类型
	private long starKugouId;//星光酷狗id
	/**
	 * Together with the single-screen liveMode default, this makes isAllowFullScreen true for a
	 * new entry until either value changes.
	 */
	private int streamType = STREAMTYPE_SUPER_DEFINITION;//直播流的清晰度
	private int liveMode = LIVEMODE_SINGLE_SCREEN;
	private int source; //来源
	/**
	 * The default of -1 is neither 0 nor 1, so it forces neither isLivingPc nor isLivingMobile and
	 * does not block isOffLine.
	 */
	private int isMobileLive = -1;
	private int isPk; //1是pk 0不是pk
	private int pkMode;//pk类型，单人和团队
	private int pkVotes;
	private boolean isFollow;
	private String liveTopic = "";
	private String tagsName; // 标签名字
	private String tagsColor; // 标签颜色
	private int collCollocationId;
	private boolean isHourRank;
	/* 角标图片 */
	private String cornerImg;
	/**
	 * A value of -1 is left in place until setDistance is called.
	 */
	private double distance = -1;
	private int position;
	private boolean isPkCollCollocation;
	private boolean isSongSquare = false;
	private boolean isCollCollocation = false;

	private FxSongSquareEntryProt.FxHomeHeadline mFxHomeHeadline;


	public boolean isSongSquare() {
		return isSongSquare;
	}

	public void setSongSquare(boolean songSquare) {
		isSongSquare = songSquare;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getIsMobileLive() {
		return isMobileLive;
	}

	public void setIsMobileLive(int isMobileLive) {
		this.isMobileLive = isMobileLive;
	}

	/**
	 * 是否已关注
	 */
	public boolean isFollow() {
		return isFollow;
	}

	public void setFollow(boolean follow) {
		isFollow = follow;
	}

	public int getCollCollocationId() {
		return collCollocationId;
	}

	public void setCollCollocationId(int collCollocationId) {
		this.collCollocationId = collCollocationId;
	}


	public boolean isCollCollocation() {
		return isCollCollocation;
	}

	public void setCollCollocation(boolean collCollocation) {
		isCollCollocation = collCollocation;
	}


	public boolean isPkCollCollocation() {
		return isPkCollCollocation;
	}

	public void setPkCollCollocation(boolean pkCollCollocation) {
		isPkCollCollocation = pkCollCollocation;
	}

	public boolean isHourRank() {
		return isHourRank;
	}

	public void setHourRank(boolean hourRank) {
		isHourRank = hourRank;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getCornerImg() {
		return cornerImg;
	}

	public void setCornerImg(String cornerImg) {
		this.cornerImg = cornerImg;
	}

	public int getType() {
		return type;
	}

	public boolean isAnchor(){
		return type == 0;
	}

	public void setType(int type) {
		this.type = type;
	}
	//是否是采访间 1是 0否
	public int getIsInterviewRoom() {
		return isInterviewRoom;
	}

	public void setIsInterviewRoom(int isInterviewRoom) {
		this.isInterviewRoom = isInterviewRoom;
	}

	public int getIsPk() {
		return isPk;
	}

	public void setIsPk(int isPk) {
		this.isPk = isPk;
	}

	//PK类型
	public int getPkMode() {
		return pkMode;
	}

	public void setPkMode(int pkMode) {
		this.pkMode = pkMode;
	}

	public boolean isCurrRoom() {
		return isCurrRoom;
	}

	public void setCurrRoom(boolean currRoom) {
		isCurrRoom = currRoom;
	}

	public int getPkVotes() {
		return pkVotes;
	}

	public void setPkVotes(int pkVotes) {
		this.pkVotes = pkVotes;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setLiveStatus(int liveStatus) {
		this.liveStatus = liveStatus;
	}

	public int getLiveStatus() {
		return liveStatus;
	}

	public int getViewerNum() {
		return viewerNum;
	}

	public void setViewerNum(int viewerNum) {
		this.viewerNum = viewerNum;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getIsHifi() {
		return isHifi;
	}

	public void setIsHifi(int isHifi) {
		this.isHifi = isHifi;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	//星光等级
	public int getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(int starLevel) {
		this.starLevel = starLevel;
	}
	//财富等级
	public int getRichLevel() {
		return richLevel;
	}

	public void setRichLevel(int richLevel) {
		this.richLevel = richLevel;
	}

	public long getLastOnlineTime() {
		return lastOnlineTime;
	}

	public void setLastOnlineTime(long lastOnlineTime) {
		this.lastOnlineTime = lastOnlineTime;
	}

	public String getStarIcon() {
		return starIcon;
	}

	public void setStarIcon(String starIcon) {
		this.starIcon = starIcon;
	}

	public void setIsHasSubscribe(int isHasSubscribe) {
		this.isHasSubscribe = isHasSubscribe;
	}

	public int getIsHasSubscribe() {
		return isHasSubscribe;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityId() {
		return cityId;
	}

	public String getBaiduCode() {
		return baiduCode;
	}
	/**
	 * Prefers baiduCode and falls back to cityId only when baiduCode is null; an empty baiduCode
	 * is still returned. For example, baiduCode null and cityId "x" gives "x".
	 */
	public String getCityCode() {
		return baiduCode == null ? cityId : baiduCode;
	}

	public void setBaiduCode(String code) {
		this.baiduCode = code;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getActivityImg() {
		return activityImg;
	}

	public String getActivityPic() {
		return activityPic;
	}

	/**
	 * Only the stored value 1 counts as true; 0 and any other number give false.
	 */
	public boolean isOriginal() {
		return isOriginal == 1;
	}

	public String getTagsName() {
		return tagsName;
	}

	public void setTagsName(String tagsName) {
		this.tagsName = tagsName;
	}

	public String getTagsColor() {
		return tagsColor;
	}

	public void setTagsColor(String tagsColor) {
		this.tagsColor = tagsColor;
	}

	public String getLiveTitle() {
		return liveTitle;
	}


	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public boolean isVip(){
		// Only 1 counts as an active VIP; any other stored value gives false.
		return 1==isVip;
	}

	public void setIsVip(int isVip){
		this.isVip = isVip;
	}

    public int getLiveType() {
        return liveType;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

	public long getStarKugouId() {
		return starKugouId;
	}

	public void setStarKugouId(long starKugouId) {
		this.starKugouId = starKugouId;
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

	public String getTitle() {
		return title;
	}

	public String getLiveTopic() {
		return liveTopic;
	}

	public void setLiveTopic(String liveTopic) {
		this.liveTopic = liveTopic;
	}

	/**
	 * No setter exists for position, so besides its default of 0 it only gets a value from the
	 * parcel constructor.
	 */
	public int getPosition() {
		return position;
	}

	/** liveStatus无效时按status判断，为1或isMobileLive为0则是PC直播 */
	public boolean isLivingPc() {
		boolean liveFlag;
		if(liveStatus == STATUS_INVALIDATION){
			liveFlag = STATUS_LIVING_PC == status;
		}else{
			liveFlag = (liveStatus == STATUS_LIVING_PC);
		}
		return liveFlag || isMobileLive == 0;
	}

	/**
	 * Mirrors isLivingPc with status value 2 and isMobileLive 1; with liveStatus -1, status 1 and
	 * isMobileLive 1, this returns true while isLivingPc does too.
	 */
	public boolean isLivingMobile(){
		boolean liveFlag;
		if(liveStatus == STATUS_INVALIDATION){
			liveFlag = STATUS_LIVING_MOBILE == status;
		}else{
			liveFlag = (liveStatus == STATUS_LIVING_MOBILE);
		}
		return liveFlag || isMobileLive == 1;
	}

	/**
	 * Reads status only and never looks at liveStatus or isMobileLive.
	 */
	public boolean isWaitingLive(){
		return STATUS_WAIT == status;
	}

	/**
	 * liveStatus（无效时按status）为0则是离线，但isMobileLive为0或1时不认为是离线
	 */
	public boolean isOffLine(){
		boolean liveFlag;
		if(liveStatus == STATUS_INVALIDATION){
			liveFlag = STATUS_NONE == status;
		}else{
			liveFlag = (liveStatus == STATUS_NONE);
		}
		return (liveFlag && (isMobileLive != 0 && isMobileLive != 1));
	}

	private String title;

	@Override
	public int compareTo( CategoryAnchorInfo arg0 ) {

		if (liveStatus != STATUS_INVALIDATION) {
			if (arg0.liveStatus == STATUS_NONE || liveStatus == STATUS_NONE) {

				if (arg0.liveStatus == STATUS_NONE && liveStatus == STATUS_NONE) {
					// Two offline entries: subscription decides first, then last online time.
					if(arg0.isHasSubscribe == isHasSubscribe){
						if(arg0.lastOnlineTime == lastOnlineTime){
							// STATUS_NONE is 0 here, so equal times give a tie.
							return STATUS_NONE;
						}
						// The entry that was online more recently sorts first, e.g. this 100 vs
						// other 200 returns 1, placing this after the other.
						return arg0.lastOnlineTime >= lastOnlineTime ? 1 : -1;
					}else {
						// Subscription differs, so whichever side has 1 goes first.
						return isHasSubscribe == 1 ? -1 : 1;
					}
				}else if (liveStatus == STATUS_NONE) {
					// Only this entry is offline, so it sorts after the live one.
					return 1;
				} else {
					return -1;
				}
			} else {
				// Both are live or pending, so only subscription separates them; otherwise they
				// tie.
				if (arg0.isHasSubscribe == isHasSubscribe) {
					return 0;
				}
				return isHasSubscribe == 1 ? -1 : 1;
			}
		}


		// Fallback used when this liveStatus is STATUS_INVALIDATION: equal status ranks by follow
		// state, otherwise a PC-live status (1) sorts before any other status and the higher of two
		// other statuses sorts first, returning -2 or 2 rather than -1 or 1.
		if (arg0.status == status) {
			if (arg0.isHasSubscribe == isHasSubscribe) {
				return 0;
			}
			return isHasSubscribe == 1 ? -1 : 1;
		}
		if (status == STATUS_LIVING_PC || arg0.status == STATUS_LIVING_PC) {
			return status == STATUS_LIVING_PC ? -2 : 2;
		}
		return status > arg0.status ? -2 : 2;

	}

	public CategoryAnchorInfo(){}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
	 * made to the other, or later values will be read from the wrong bytes. Fields not read here,
	 * such as isPk, source and isMobileLive, keep their declared initial values after a round
	 * trip, so isMobileLive comes back as -1.
	 */
	protected CategoryAnchorInfo(Parcel in) {
		roomId = in.readInt();
		userId = in.readLong();
		kugouId = in.readLong();
		userLogo = in.readString();
		imgPath = in.readString();
		status = in.readInt();
		liveStatus = in.readInt();
		starLevel = in.readInt();
		richLevel = in.readInt();
		lastOnlineTime = in.readLong();
		starIcon = in.readString();
		viewerNum = in.readInt();
		nickName = in.readString();
		isHifi = in.readInt();
		songName = in.readString();
		photoPath = in.readString();
		isHasSubscribe = in.readInt();
		company = in.readString();
		isInterviewRoom = in.readInt();
		// Booleans travel as one byte, 1 for true and 0 for false, matching the writeByte calls.
		isCurrRoom = in.readByte() != 0;
		cityId = in.readString();
		baiduCode = in.readString();
		cityName = in.readString();
		activityImg = in.readString();
		activityPic = in.readString();
		isOriginal = in.readInt();
		liveTitle = in.readString();
		labelName = in.readString();
		type = in.readInt();
		isVip = in.readInt();
		liveType = in.readInt();
		starKugouId = in.readLong();
		streamType = in.readInt();
		liveMode = in.readInt();
		pkVotes = in.readInt();
		liveCornerImg = in.readString();
		// The headline's class loader is passed so the nested Parcelable can be rebuilt; a null
		// written by writeParcelable is read back as null.
		mFxHomeHeadline = in.readParcelable(FxSongSquareEntryProt.FxHomeHeadline.class.getClassLoader());
		isSongSquare = (in.readByte() == 1);
		position = (in.readInt());

	}

	@Override
	public String toString() {
		return "CategoryAnchorInfo{" +
			   "roomId=" + roomId +
			   ", userId=" + userId +
			   ", kugouId=" + kugouId +
			   ", userLogo='" + userLogo + '\'' +
			   ", imgPath='" + imgPath + '\'' +
			   ", status=" + status +
			   ", liveStatus=" + liveStatus +
			   ", starLevel=" + starLevel +
			   ", richLevel=" + richLevel +
			   ", lastOnlineTime=" + lastOnlineTime +
			   ", starIcon='" + starIcon + '\'' +
			   ", viewerNum=" + viewerNum +
			   ", nickName='" + nickName + '\'' +
			   ", isHifi=" + isHifi +
			   ", songName='" + songName + '\'' +
			   ", photoPath='" + photoPath + '\'' +
			   ", isHasSubscribe=" + isHasSubscribe +
			   ", company='" + company + '\'' +
			   ", isInterviewRoom=" + isInterviewRoom +
			   ", isCurrRoom=" + isCurrRoom +
			   ", cityId='" + cityId + '\'' +
			   ", baiduCode='" + baiduCode + '\'' +
			   ", cityName='" + cityName + '\'' +
			   ", activityImg='" + activityImg + '\'' +
			   ", activityPic='" + activityPic + '\'' +
			   ", isOriginal=" + isOriginal +
			   ", liveTitle='" + liveTitle + '\'' +
			   ", labelName='" + labelName + '\'' +
			   ", pkVotes='" + pkVotes + '\'' +
			   ", type=" + type +
			   '}';
	}

	/**
	 * The write order here defines the parcel layout that the Parcel constructor reads back step
	 * by step.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(roomId);
		dest.writeLong(userId);
		dest.writeLong(kugouId);
		dest.writeString(userLogo);
		dest.writeString(imgPath);
		dest.writeInt(status);
		dest.writeInt(liveStatus);
		dest.writeInt(starLevel);
		dest.writeInt(richLevel);
		dest.writeLong(lastOnlineTime);
		dest.writeString(starIcon);
		dest.writeInt(viewerNum);
		dest.writeString(nickName);
		dest.writeInt(isHifi);
		dest.writeString(songName);
		dest.writeString(photoPath);
		dest.writeInt(isHasSubscribe);
		dest.writeString(company);
		dest.writeInt(isInterviewRoom);
		dest.writeByte((byte) (isCurrRoom ? 1 : 0));
		dest.writeString(cityId);
		dest.writeString(baiduCode);
		dest.writeString(cityName);
		dest.writeString(activityImg);
		dest.writeString(activityPic);
		dest.writeInt(isOriginal);
		dest.writeString(liveTitle);
		dest.writeString(labelName);
		dest.writeInt(type);
		dest.writeInt(isVip);
		dest.writeInt(liveType);
		dest.writeLong(starKugouId);
		dest.writeInt(streamType);
		dest.writeInt(liveMode);
		dest.writeInt(pkVotes);
		dest.writeString(liveCornerImg);
		dest.writeParcelable(mFxHomeHeadline ,flags);
		dest.writeByte((byte)(isSongSquare? 1:0));
		dest.writeInt(position);
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild entries and arrays of them
	 * from a parcel.
	 */
	public static final Creator<CategoryAnchorInfo> CREATOR = new Creator<CategoryAnchorInfo>() {
		@Override public CategoryAnchorInfo createFromParcel(Parcel in) {
			return new CategoryAnchorInfo(in);
		}

		@Override public CategoryAnchorInfo[] newArray(int size) {
			return new CategoryAnchorInfo[size];
		}
	};

	/**
	 * Full screen is allowed only for a super-definition stream shown in single-screen mode; for
	 * example, streamType 1 or liveMode 2 returns false.
	 */
	public boolean isAllowFullScreen(){
		return streamType == STREAMTYPE_SUPER_DEFINITION && liveMode == LIVEMODE_SINGLE_SCREEN;
	}

	public String getLiveCornerImg() {
		return liveCornerImg;
	}

	public void setLiveCornerImg(String liveCornerImg) {
		this.liveCornerImg = liveCornerImg;
	}

	public FxSongSquareEntryProt.FxHomeHeadline getFxHomeHeadline() {
		return mFxHomeHeadline;
	}

	public void setFxHomeHeadline(FxSongSquareEntryProt.FxHomeHeadline fxHomeHeadline) {
		mFxHomeHeadline = fxHomeHeadline;
	}


	/**
	 * Two entries with the same roomId are equal whatever their other fields hold, so list lookups
	 * and removals and hash-based sets treat them as the same room.
	 */
	@Override public boolean equals(Object obj) {
		if(obj instanceof  CategoryAnchorInfo){
			return roomId == ((CategoryAnchorInfo)obj).roomId;
		}
		return false;
	}

	/**
	 * Hash is taken from roomId, the only field that equals compares.
	 */
	@Override public int hashCode() {
		return roomId;
	}
}
