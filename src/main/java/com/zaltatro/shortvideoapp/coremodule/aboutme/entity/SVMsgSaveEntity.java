/*
 * Per-user cache of offline message summaries, keyed by kugouId, with one SVOfflineMsgEntity per
 * category: likes, comments, focus, costar, zhushou, atme and sys. Each getter creates an empty
 * category on first access, so callers can update a category without null checks. Categories that
 * are never touched stay null. Parceling writes kugouId and then the seven categories in a fixed
 * order, and the Parcel constructor reads them back in that same order. Null categories survive
 * the round trip and are filled lazily again by the getters.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * <p/> 消息内容缓存
 */

public class SVMsgSaveEntity implements Parcelable, BaseEntity {
    public long kugouId; //用户id
    private SVOfflineMsgEntity likes;
    private SVOfflineMsgEntity comments;
    private SVOfflineMsgEntity focus;
    private SVOfflineMsgEntity costar;
    private SVOfflineMsgEntity zhushou;
    private SVOfflineMsgEntity atme;
    private SVOfflineMsgEntity sys;

    /**
     * Only kugouId is set; all seven categories start null and are created on the first call to
     * their getter.
     */
    public SVMsgSaveEntity(long kugouId) {
        this.kugouId = kugouId;
    }

    /**
     * Returns the same instance on later calls, so changes made through it are kept in this cache.
     * The other getters follow the same pattern.
     */
    public SVOfflineMsgEntity getLikes() {
        if(likes == null) {
            likes = new SVOfflineMsgEntity();
        }
        return likes;
    }

    public SVOfflineMsgEntity getSys() {
        if(sys == null) {
            sys = new SVOfflineMsgEntity();
        }
        return sys;
    }

    public SVOfflineMsgEntity getComments() {
        if(comments == null) {
            comments = new SVOfflineMsgEntity();
        }
        return comments;
    }

    public SVOfflineMsgEntity getFocus() {
        if(focus == null) {
            focus = new SVOfflineMsgEntity();
        }
        return focus;
    }

    public SVOfflineMsgEntity getCostar() {
        if(costar == null) {
            costar = new SVOfflineMsgEntity();
        }
        return costar;
    }

    public SVOfflineMsgEntity getZhushou() {
        if(zhushou == null) {
            zhushou = new SVOfflineMsgEntity();
        }
        return zhushou;
    }

    public SVOfflineMsgEntity getAtme() {
        if(atme == null) {
            atme = new SVOfflineMsgEntity();
        }
        return atme;
    }


    /**
     * The reading order must match writeToParcel exactly; swapping two readParcelable lines would
     * load one category's data into another.
     */
    protected SVMsgSaveEntity(Parcel in) {
        kugouId = in.readLong();
        likes = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
        comments = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
        focus = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
        costar = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
        zhushou = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
        atme = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
        sys = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(kugouId);
        dest.writeParcelable(likes, flags);
        dest.writeParcelable(comments, flags);
        dest.writeParcelable(focus, flags);
        dest.writeParcelable(costar, flags);
        dest.writeParcelable(zhushou, flags);
        dest.writeParcelable(atme, flags);
        dest.writeParcelable(sys, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SVMsgSaveEntity> CREATOR = new Parcelable.Creator<SVMsgSaveEntity>() {
        public SVMsgSaveEntity createEntity(Parcel in) {
            return new SVMsgSaveEntity(in);
        }

        public SVMsgSaveEntity[] createEntityArray(int size) {
            return new SVMsgSaveEntity[size];
        }

        @Override
        public SVMsgSaveEntity createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public SVMsgSaveEntity[] newArray(int size) {
            return createEntityArray(size);
        }
    };

    /**
     * Returns the JSON form produced by JsonUtils2 rather than a field-by-field string.
     */
    @Override
    public String toString() {
        return JsonUtils2.toJson(this);
    }
}
