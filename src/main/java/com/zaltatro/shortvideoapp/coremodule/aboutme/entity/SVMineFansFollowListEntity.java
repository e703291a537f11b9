/*
 * Page of follow or fan list results: list holds the entries, and hasNext and count travel
 * alongside them. Each entry wraps a user record, a time value and a side-index letter. It derives
 * a relationship status from the user's is_follow and be_follow flags. Entries compare and hash by
 * the user's kugou_id, so contains or set operations treat the same user met in different pages as
 * one entry.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class SVMineFansFollowListEntity implements BaseEntity {

    public List<SVMineFansFollowEntity> list;
    public boolean hasNext;
    public int count; // 总结果

    /**
     * A single list row; the no-arg constructor leaves user null, which makes getStatus return 0.
     */
    public static class SVMineFansFollowEntity implements Parcelable, BaseEntity {
        public LoginUserInfo user; // 关注的用户
        public long addtime; // 关注的创建时间
        /**
         * Holds "a" until a caller assigns another letter.
         */
        public String letter = "a"; // 侧栏index字母

        protected SVMineFansFollowEntity(Parcel in) {
        }

        public SVMineFansFollowEntity(){

        }

        public static final Creator<SVMineFansFollowEntity> CREATOR = new Creator<SVMineFansFollowEntity>() {
            public SVMineFansFollowEntity createEntity(Parcel in) {
                return new SVMineFansFollowEntity(in);
            }

            public SVMineFansFollowEntity[] createEntityArray(int size) {
                return new SVMineFansFollowEntity[size];
            }

            @Override
            public SVMineFansFollowEntity createFromParcel(Parcel source) {
                return createEntity(source);
            }

            @Override
            public SVMineFansFollowEntity[] newArray(int size) {
                return createEntityArray(size);
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        /**
         * 计算出状态，0-未知 1-未关注 2-关注我的 3-已关注 4-互相关注
         */
        public int getStatus() {
            // The four branches cover every combination of is_follow and be_follow, so 0 comes
            // back only when user is null. For example, is_follow true and be_follow false gives
            // 3.
            if (user != null) {
                if (!user.is_follow && !user.be_follow) {
                    return 1;
                }
                if (!user.is_follow && user.be_follow) {
                    return 2;
                }
                if (user.is_follow && !user.be_follow) {
                    return 3;
                }
                if (user.is_follow && user.be_follow) {
                    return 4;
                }
            }
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            // Identity is the followed user's kugou_id, so the same user from different pages
            // compares equal. A letter header row of the @-user list (no user) equals no user.
            if(this.user != null && o instanceof SVMineFansFollowEntity && ((SVMineFansFollowEntity)o).user != null) {
                return this.user.kugou_id == ((SVMineFansFollowEntity)o).user.kugou_id;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the same kugou_id that equals compares, so equal entries share a hash.
            // Entries without a user all hash to 0 but never equal one another.
            return user == null ? 0 : Long.valueOf(user.kugou_id).hashCode();
        }
    }

}
