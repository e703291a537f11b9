/*
 * Parcelable bean for the logged-in user that holds two sets of fields: private camelCase ones and
 * public snake_case ones. toOlderData copies the snake_case values into the camelCase fields, and
 * defaultUser builds a placeholder from the LoginSession user id. The parcel constructor must read
 * fields in exactly the order writeToParcel writes them, so any field added to one must be added
 * to the other at the same position.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 登录用户的信息bean
 */
public class LoginUserInfo implements Parcelable, BaseEntity {

    /**
     * Starts at 0 and travels first in the parcel.
     */
    public int is_originator = 0; //临时用
    public long userId; //用户id
    public String token;
    public int age;
    /**
     * Filled only by defaultUser, toOlderData or the parcel constructor; getKugouId returns
     * kugou_id instead.
     */
    private long kugouId;
    private String userName = "";//用户名字
    private String nickName = "";//昵称
    public int sex;//性别 1为男2为女
    private String location = "";
    private String constellation = "";
    private int messageCount;
    private int followCount;
    private int fansCount;

    /**
     * True only for objects built by defaultUser, and the flag survives a parcel round trip as a
     * byte.
     */
    private boolean mDefault;
    public int follow_num;
    public String city;
    public int like_num = 0;
    /**
     * This field and award_cert_num, like token and age, are not written to the parcel, so an
     * unparcelled copy holds 0 or null for them.
     */
    public int total_gold_num;  // 剩余金币
    public int award_cert_num;  // 剩余抵用券数

    //暂时使用
    /**
     * 签名
     */
    public String sign;
    public int user_status;

    public String nick_name;
    public String img = "";
    public long kugou_id;
    public int fans_num;
    public int video_num;
    public int favorite_num = 0;
    public int focus_status = 0;
    public boolean is_follow;
    public boolean be_follow;
    public int comments = 0;

	public String getSign() {
		return sign;
	}

    public static final Creator<LoginUserInfo> CREATOR = new Creator<LoginUserInfo>() {

        public LoginUserInfo createFromParcel(Parcel source) {
            return new LoginUserInfo(source);
        }

        public LoginUserInfo[] newArray(int size) {
            return new LoginUserInfo[size];
        }
    };

    /**
     * Reads back in the same order writeToParcel used; a mismatch shifts every later value into
     * the wrong field.
     */
    protected LoginUserInfo(Parcel in) {
        is_originator = in.readInt();
        userId = in.readLong();
        kugouId = in.readLong();
        userName = in.readString();
        nickName = in.readString();
        sex = in.readInt();
        location = in.readString();
        constellation = in.readString();
        messageCount = in.readInt();
        followCount = in.readInt();
        fansCount = in.readInt();
        user_status = in.readInt();
        // Booleans travel as one byte each, and any nonzero byte reads as true.
        mDefault = in.readByte() != 0;
        follow_num = in.readInt();
        city = in.readString();
        like_num = in.readInt();
        sign = in.readString();
        nick_name = in.readString();
        img = in.readString();
        kugou_id = in.readLong();
        fans_num = in.readInt();
        video_num = in.readInt();
        favorite_num = in.readInt();
        focus_status = in.readInt();
        is_follow = in.readByte() != 0;	
        be_follow = in.readByte() != 0;
        comments = in.readInt();
    }

    public LoginUserInfo() {
    }

    @Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(is_originator);
		dest.writeLong(userId);
		dest.writeLong(kugouId);
		dest.writeString(userName);
		dest.writeString(nickName);
		dest.writeInt(sex);
		dest.writeString(location);
		dest.writeString(constellation);
		dest.writeInt(messageCount);
        dest.writeInt(followCount);
        dest.writeInt(fansCount);
        dest.writeInt(user_status);
        dest.writeByte((byte) (mDefault ? 1 : 0));
        dest.writeInt(follow_num);
        dest.writeString(city);
        dest.writeInt(like_num);
        dest.writeString(sign);
        dest.writeString(nick_name);
        dest.writeString(img);
        dest.writeLong(kugou_id);
        dest.writeInt(fans_num);
        dest.writeInt(video_num);
        dest.writeInt(favorite_num);
        dest.writeInt(focus_status);
        dest.writeByte((byte) (is_follow ? 1 : 0));
        dest.writeByte((byte) (be_follow ? 1 : 0));
        dest.writeInt(comments);
	}

	public long getUserId() {
        return userId;
    }

    /**
     * Reads the snake_case kugou_id, which defaultUser and toOlderData keep equal to kugouId.
     */
    public long getKugouId() {
        return kugou_id;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * The logo is the img field, which starts as an empty string.
     */
    public String getUserLogo() {
        return img;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getConstellation() {
        return constellation;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFansCount() {
        return fansCount;
    }
    
    public boolean isDefault() {
        return mDefault;
    }
    
    public static LoginUserInfo defaultUser() {
        // If LoginSession.getUserId() returns 12345, userId, kugouId and kugou_id all become
        // 12345, and userName and nickName both become "12345".
        LoginUserInfo loginUserInfo = new LoginUserInfo();
        loginUserInfo.mDefault = true;
        loginUserInfo.userId = LoginSession.getUserId();
        // The assignment inside valueOf stores kugouId first and then uses the same value for the
        // name.
        loginUserInfo.userName = String.valueOf((loginUserInfo.kugouId = LoginSession.getUserId()));
        loginUserInfo.kugou_id = loginUserInfo.kugouId;
        loginUserInfo.nickName = loginUserInfo.userName;
        return loginUserInfo;
    }
    
    /**
     * Copies the snake_case fields into the camelCase ones; the snake_case fields themselves are
     * left as they were.
     */
    public void toOlderData() {
        this.followCount = this.follow_num;
        this.location = this.city;
        this.nickName = this.nick_name;
        this.kugouId = this.kugou_id;
        this.fansCount = this.fans_num;
        // Must come after kugouId is set: with kugou_id 88, kugouId becomes 88 and then userId
        // becomes 88, replacing the userId the object held before.
        this.userId = this.kugouId;
    }
}
