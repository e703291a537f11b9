/*
 * Holds one question with its options, description, answer, media urls, the user's answer state
 * and several type codes, and moves it through Android Parcels. writeToParcel and the protected
 * Parcel constructor handle the same fourteen fields in the same order. CREATOR connects that
 * constructor to the Parcelable machinery.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.ArrayList;

public class VideoQuestion implements Parcelable, BaseEntity {
	/**
	 * Starts as an empty list, but the Parcel constructor replaces it and sets it to null if a
	 * null list was written.
	 */
	public ArrayList<Option> options = new ArrayList<>();
	public String question_desc = "";
	public int answer;//答案
	public String voice_url;
	public int user_answer;//用户的回答
	/**
	 * Defaults to 1 only for instances built with the no-argument constructor; parcelled instances
	 * take the written value.
	 */
	public int gold_num = 1;  //金币数
	public int id;
	public String question_pic;
	public String question_cover_pic;
	public int age_type; //年龄类型
	public int type; //题目类型
	public int lang_type; //语言类型
	public String voice_answer; //语音答案
	public int had_answer; //用户是否答过

	public VideoQuestion() {

	}

	/**
	 * Each read mirrors a write in writeToParcel, so a new field must go at the same position in
	 * both; otherwise every later field shifts and reads the wrong value.
	 */
	protected VideoQuestion(Parcel in) {
		this.options = in.createTypedArrayList(Option.CREATOR);
		this.question_desc = in.readString();
		this.answer = in.readInt();
		this.voice_url = in.readString();
		this.user_answer = in.readInt();
		this.gold_num = in.readInt();
		this.id = in.readInt();
		this.question_pic = in.readString();
		this.question_cover_pic = in.readString();
		this.age_type = in.readInt();
		this.type = in.readInt();
		this.lang_type = in.readInt();
		this.voice_answer = in.readString();
		this.had_answer = in.readInt();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes options first as a typed list, then strings and ints in a fixed sequence that the
	 * Parcel constructor relies on.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.options);
		dest.writeString(this.question_desc);
		dest.writeInt(this.answer);
		dest.writeString(this.voice_url);
		dest.writeInt(this.user_answer);
		dest.writeInt(this.gold_num);
		dest.writeInt(this.id);
		dest.writeString(this.question_pic);
		dest.writeString(this.question_cover_pic);
		dest.writeInt(this.age_type);
		dest.writeInt(this.type);
		dest.writeInt(this.lang_type);
		dest.writeString(this.voice_answer);
		dest.writeInt(this.had_answer);
	}

	public static final Creator<VideoQuestion> CREATOR =
			new Creator<VideoQuestion>() {
				@Override
				public VideoQuestion createFromParcel(Parcel source) {
					return new VideoQuestion(source);
				}

				@Override
				public VideoQuestion[] newArray(int size) {
					return new VideoQuestion[size];
				}
			};
}
