/*
 * Holds a pendant's id, icon, type, link and showQuestion value, and parcels these five fields.
 * update copies all five from another instance. The protected Parcel constructor reads them back
 * in the exact order writeToParcel writes them.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SVPendantResult  implements Parcelable, BaseEntity {
	// 挂件ID
	public String pendantId;
	public String icon;
	// 跳转类型
	public int type;
	// 挂件入口页面
	public String link;
	// 是否显示答题挂件
	public int showQuestion;

	public SVPendantResult() {
	}

	/**
	 * Overwrites all five fields in place, so existing holders of this object see the new values.
	 * A null bean throws a NullPointerException.
	 */
	public void update(SVPendantResult bean) {
		this.pendantId = bean.pendantId;
		this.icon = bean.icon;
		this.type = bean.type;
		this.link = bean.link;
		this.showQuestion = bean.showQuestion;
	}

	public static final Creator<SVPendantResult> CREATOR = new Creator<SVPendantResult>() {
		@Override
		public SVPendantResult createFromParcel(Parcel source) {
			return new SVPendantResult(source);
		}

		@Override
		public SVPendantResult[] newArray(int size) {
			return new SVPendantResult[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.pendantId);
		dest.writeString(this.icon);
		dest.writeInt(this.type);
		dest.writeString(this.link);
		dest.writeInt(this.showQuestion);
	}

	/**
	 * Reads must stay in the order pendantId, icon, type, link, showQuestion to match
	 * writeToParcel; any change there must be made here too.
	 */
	protected SVPendantResult(Parcel in) {
		this.pendantId = in.readString();
		this.icon = in.readString();
		this.type = in.readInt();
		this.link = in.readString();
		this.showQuestion = in.readInt();
	}
}
