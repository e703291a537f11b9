/*
 * Represents a banner or activity entry that leads either to a topic or to an H5 page, chosen by
 * action_type. The getters and setters use names that differ from their backing fields, e.g.
 * setImg writes icon and getTitle reads name. The H5 address lives in a nested ExtrasParams, and
 * getH5Url falls back to "" when it is absent. Both classes are Parcelable, and the outer one
 * writes the nested params last with writeParcelable.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * @title 活动实体
 */
public class TopicBannerEntity implements Parcelable, BaseEntity {
    private String cid = "";
    private String icon = "";
    private boolean showTitle;
    /**
     * These three fields are public; second_count and addr have no accessors and are read and
     * written directly.
     */
    public String name = "";
    public int second_count;
    public String addr = "";
    /**
     * Defaults to 0, so a freshly built entity reports isTopicType as true.
     */
    private int action_type;//活动导向目标类型；0:话题；1:H5活动/运营页面；
    private ExtrasParams params;

    public TopicBannerEntity() {
    }

    /**
     * Reads in writeToParcel's order; showTitle travels as one byte (1 or 0), and params comes
     * back null when null was written.
     */
    protected TopicBannerEntity(Parcel in) {
        cid = in.readString();
        icon = in.readString();
        showTitle = in.readByte() != 0;
        name = in.readString();
        second_count = in.readInt();
        addr = in.readString();
        action_type = in.readInt();
        params = in.readParcelable(ExtrasParams.class.getClassLoader());
    }

    //----------setter----------
    public void setId(String id) {
        this.cid = id;
    }

    public void setImg(String img) {
        this.icon = img;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setTitle(String title) {
        this.name = title;
    }
    //----------setter----------

    //----------getter----------
    public String getId() {
        return cid;
    }

    public String getImg() {
        return icon;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public String getTitle() {
        return name;
    }

    public int getActionType() {
        return action_type;
    }

    public void setActionType(int type) {
        this.action_type = type;
    }

    /**
     * Matches only 0 and isH5Type matches only 1; any other code makes both return false.
     */
    public boolean isTopicType() {
        return getActionType() == 0;
    }

    public boolean isH5Type() {
        return getActionType() == 1;
    }

    /**
     * Returns "" rather than null when no params are attached, e.g. for an entity built with the
     * no-arg constructor.
     */
    public String getH5Url() {
        return params != null ? params.link : "";
    }
    //----------getter----------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(icon);
        dest.writeByte((byte) (showTitle ? 1 : 0));
        dest.writeString(name);
        dest.writeInt(second_count);
        dest.writeString(addr);
        dest.writeInt(action_type);
        // writeParcelable stores the params class name before its contents, which is why the
        // reader passes the ExtrasParams class loader.
        dest.writeParcelable(params, flags);
    }

    public static final Creator<TopicBannerEntity> CREATOR = new Creator<TopicBannerEntity>() {
        @Override
        public TopicBannerEntity createFromParcel(Parcel in) {
            return new TopicBannerEntity(in);
        }

        @Override
        public TopicBannerEntity[] newArray(int size) {
            return new TopicBannerEntity[size];
        }
    };

    /**
     * Its only constructor takes a Parcel and is protected, so CREATOR builds instances from a
     * Parcel.
     */
    public static class ExtrasParams implements Parcelable, BaseEntity {
        public String link = "";// H5活动地址

        protected ExtrasParams(Parcel in) {
            link = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(link);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ExtrasParams> CREATOR = new Creator<ExtrasParams>() {
            @Override
            public ExtrasParams createFromParcel(Parcel in) {
                return new ExtrasParams(in);
            }

            @Override
            public ExtrasParams[] newArray(int size) {
                return new ExtrasParams[size];
            }
        };
    }
}
