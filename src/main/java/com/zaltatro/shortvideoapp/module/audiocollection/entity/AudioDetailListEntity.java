/*
 * Pairs one AudioEntity with an AudioListEntity of videos and carries both through a Parcel.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class AudioDetailListEntity implements Parcelable, BaseEntity {

	public AudioEntity audio;
	public AudioListEntity videos;

	/**
	 * Reads in the same order that writeToParcel writes, audio first. Each class's own class
	 * loader is passed so the nested types can be created.
	 */
	protected AudioDetailListEntity(Parcel in) {
		audio = in.readParcelable(AudioEntity.class.getClassLoader());
		videos = in.readParcelable(AudioListEntity.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(audio, flags);
		dest.writeParcelable(videos, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AudioDetailListEntity> CREATOR = new Creator<AudioDetailListEntity>() {
		@Override
		public AudioDetailListEntity createFromParcel(Parcel in) {
			return new AudioDetailListEntity(in);
		}

		@Override
		public AudioDetailListEntity[] newArray(int size) {
			return new AudioDetailListEntity[size];
		}
	};
}
