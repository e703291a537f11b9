/*
 * A parcelable title row carrying its text and a TitleType. It reports the "DATA_TYPE_TITLE" tag
 * that createRecommendDatas also uses.
 */
package com.zaltatro.fanxing.category.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SVCategoryTitleEntity implements Parcelable, BaseEntity {

    public String title = "";
    public SVCategoryTitleEntity.TitleType type;


    /**
     * Only the title crosses the parcel, so type is null after unparcelling.
     */
    protected SVCategoryTitleEntity(Parcel in) {
        title = in.readString();
    }

    public static final Creator<SVCategoryTitleEntity> CREATOR = new Creator<SVCategoryTitleEntity>() {
        @Override
        public SVCategoryTitleEntity createFromParcel(Parcel in) {
            return new SVCategoryTitleEntity(in);
        }

        @Override
        public SVCategoryTitleEntity[] newArray(int size) {
            return new SVCategoryTitleEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }

    /**
     * Stores title and type exactly as given, including null.
     */
    public SVCategoryTitleEntity(String title, TitleType type) {
        this.title = title;
        this.type = type;
    }

    /**
     * Each constant carries a fixed numeric code from 1 to 5, exposed by getType.
     */
    public enum TitleType{

        DayMv(1),MusicMv(2),Topic(3),HotMv(4),city(5);
        private int type;
        TitleType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public String getData_type() {
        return "DATA_TYPE_TITLE";
    }
}
