/*
 * Defines an HTTP protocol keyed to the order-song home headline endpoint, with a parcelable
 * headline entity nested inside it. The protocol passes null to HttpProtocol and supplies only
 * getConfigKey(), so request handling comes from the parent. FxHomeHeadline holds headline counts,
 * names, images and animation paths, and takes its default position from config when it is built
 * empty. It writes to and reads from a Parcel in one fixed field order.
 */
package com.zaltatro.fanxing.modul.mainframe.protocol;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class FxSongSquareEntryProt extends HttpProtocol {

    /**
     * The constructor is protected, so instances can be made only from this class, its subclasses
     * or its package.
     */
    protected FxSongSquareEntryProt() {
        super(null);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.orderSongHomeHeadline;
    }

    public static class FxHomeHeadline implements Parcelable,BaseEntity {

        private int total;
        private String nickName = "";
        private String starLogo = "";
        private String imgPath = "";
        private int rewardAmount;
        private String songName = "";
        private int mPosition;
        private String animationPath = "";
        private String mfxAnimationPath = "";
        /**
         * CREATOR is a raw Creator. createFromParcel and newArray forward to the typed parseParcel
         * and createArray, but their declared results are Object and Object[].
         */
        public static final Creator<FxHomeHeadline> CREATOR = new Creator() {
            public FxHomeHeadline parseParcel(Parcel in) {
                return new FxHomeHeadline(in);
            }

            public FxHomeHeadline[] createArray(int size) {
                return new FxHomeHeadline[size];
            }

            @Override
            public Object createFromParcel(Parcel source) {
                return this.parseParcel(source);
            }

            @Override
            public Object[] newArray(int size) {
                return this.createArray(size);
            }
        };

        public FxHomeHeadline() {
            // A headline built with no arguments reads its position from the oss_headlinePosition
            // config entry, passing -1 as the fallback value.
            this.mPosition = ConfigHelper.getInt("oss_headlinePosition",-1);
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one side without
         * the other shifts every later value. mfxAnimationPath is not in the parcel, so after a
         * round trip it keeps its empty-string initializer.
         */
        protected FxHomeHeadline(Parcel in) {
            this.total = in.readInt();
            this.nickName = in.readString();
            this.starLogo = in.readString();
            this.imgPath = in.readString();
            this.rewardAmount = in.readInt();
            this.songName = in.readString();
            this.mPosition = in.readInt();
            this.animationPath = in.readString();
        }

        public void setAnimationPath(String animationPath) {
            this.animationPath = animationPath;
        }

        public void setMfxAnimationPath(String mfxAnimationPath) {
            this.mfxAnimationPath = mfxAnimationPath;
        }

        public int getTotal() {
            return this.total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getNickName() {
            return this.nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getStarLogo() {
            return this.starLogo;
        }

        public void setStarLogo(String starLogo) {
            this.starLogo = starLogo;
        }

        public String getImgPath() {
            return this.imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public int getRewardAmount() {
            return this.rewardAmount;
        }

        public void setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
        }

        public String getSongName() {
            return this.songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }

        public int getPosition() {
            return this.mPosition;
        }



        /**
         * No file descriptors are written, so the contents flags are 0.
         */
        public int describeContents() {
            return 0;
        }

        /**
         * The write order is total, nickName, starLogo, imgPath, rewardAmount, songName,
         * mPosition, animationPath, and it must match the Parcel constructor.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.total);
            dest.writeString(this.nickName);
            dest.writeString(this.starLogo);
            dest.writeString(this.imgPath);
            dest.writeInt(this.rewardAmount);
            dest.writeString(this.songName);
            dest.writeInt(this.mPosition);
            dest.writeString(this.animationPath);
        }

        public String getSubCoverTxt() {
            // Builds the subtitle by putting total in front of a fixed suffix; for example, total
            // 3 yields a text that begins with "3".
            return this.total + "个悬赏点歌正在进行中";
        }

        public String getAnimationPath() {
            // Uses mfxAnimationPath when it is non-empty and otherwise falls back to
            // animationPath. For example, an empty mfx path and an animation path "a" return "a".
            // Once a non-empty mfx path is set, setAnimationPath no longer changes the result.
            return !TextUtils.isEmpty(this.mfxAnimationPath) ? this.mfxAnimationPath : this.animationPath;
        }

        public String toString() {
            // Both animation paths are left out of this text.
            return "FxHomeHeadline{total=" + this.total + ", nickName=\'" + this.nickName + '\'' + ", starLogo=\'" + this.starLogo + '\'' + ", imgPath=\'" + this.imgPath + '\'' + ", rewardAmount=" + this.rewardAmount + ", songName=\'" + this.songName + '\'' + ", mPosition=" + this.mPosition + '}';
        }
    }
}
