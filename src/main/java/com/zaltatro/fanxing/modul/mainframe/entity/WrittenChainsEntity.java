/*
 * A record of one written-config entry, kept in package-private fields. Code outside this package
 * can read most fields through public getters but can change only songName, the one field with a
 * setter.
 */
package com.zaltatro.fanxing.modul.mainframe.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 写号配置
 *
 */
public class WrittenChainsEntity implements BaseEntity {

	String releasePosition;
	String title;
	String viceTitle;
	String image;
	/**
	 * This field is exposed through getType() rather than a getter named after it.
	 */
	int writtenType;
	int roomId;
	long kugouId;
	String url;

	int concertId;
	int isInterviewRoom;
	int interviewRoomId;
	/**
	 * isInterviewRoom, interviewRoomId and isPk have no public accessor in this class.
	 */
	int streamType;

	int liveMode;
	int focusId;
	long userId;
	String songName;
	int isPk;
	int concertType;

	public String getReleasePosition() {
		return releasePosition;
	}

	public String getTitle() {
		return title;
	}

	public String getViceTitle() {
		return viceTitle;
	}

	public String getImage() {
		return image;
	}

	public int getType() {
		return writtenType;
	}

	public int getRoomId() {
		return roomId;
	}

	public long getKugouId() {
		return kugouId;
	}

	public String getUrl() {
		return url;
	}

	public int getConcertId() {
		return concertId;
	}

	public int getStreamType() {
		return streamType;
	}

	public int getLiveMode() {
		return liveMode;
	}

	public int getFocusId() {
		return focusId;
	}

	public long getUserId() {
		return userId;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getSongName() {
		return songName;
	}

	public int getConcertType() {
		return concertType;
	}

}
