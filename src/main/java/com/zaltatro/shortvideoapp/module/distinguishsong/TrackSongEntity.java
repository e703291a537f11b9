/*
 * Song-match result passed between Android components as a Parcelable, with public fields that are
 * written and read by hand.
 */
package com.zaltatro.shortvideoapp.module.distinguishsong;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class TrackSongEntity implements Parcelable, BaseEntity {
	public String scid;
	public String songname;
	public String singername;
	public String hash_128;
	public float score;
	public String albumAudioId;
	public String cover;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order (scid, songname, hash_128, singername, albumAudioId, score, cover) must match
		// the reading constructor exactly, because a Parcel stores no field names. hash_128 comes
		// before singername in both places.
		dest.writeString(this.scid);
		dest.writeString(this.songname);
		dest.writeString(this.hash_128);
		dest.writeString(this.singername);
		dest.writeString(this.albumAudioId);
		dest.writeFloat(this.score);
		dest.writeString(this.cover);
	}

	public TrackSongEntity() {
	}

	protected TrackSongEntity(Parcel in) {
		this.scid = in.readString();
		this.songname = in.readString();
		this.hash_128 = in.readString();
		this.singername = in.readString();
		this.albumAudioId = in.readString();
		this.score = in.readFloat();
		this.cover = in.readString();
	}

	/**
	 * Required by Parcelable: Android looks up this static field to rebuild single instances and
	 * arrays.
	 */
	public static final Creator<TrackSongEntity> CREATOR = new Creator<TrackSongEntity>() {
		@Override
		public TrackSongEntity createFromParcel(Parcel source) {
			return new TrackSongEntity(source);
		}

		@Override
		public TrackSongEntity[] newArray(int size) {
			return new TrackSongEntity[size];
		}
	};
}
