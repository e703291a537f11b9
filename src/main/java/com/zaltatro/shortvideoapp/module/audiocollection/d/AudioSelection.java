package com.zaltatro.shortvideoapp.module.audiocollection.d;

import com.zaltatro.shortvideoapp.common.host.ServiceMarker;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * <pre>
 *  音乐选中后相关的组件接口
 * </pre>
 */

public interface AudioSelection extends ServiceMarker{

	/**
	 * Shared state for the selected audio and the parameters used to request its collection.
	 */
	AudioEntity getAudio();

	void setAudio(AudioEntity audio);

	/**
	 * Copies fields from copy into the audio that is already set.
	 */
	void copyFrom(AudioEntity copy);

	void setMatchType(int matchType);

	int getMatchType();

	void setBanzou(int banzou);

	int getBanzou();

	void setPage(int page);

	int getPage();

	void setSize(int size);

	int getSize();

	/**
	 * Where the collection was opened from (the page's source type).
	 */
	void setFromSource(int source);

	int getSourceType();

	/**
	 * The audio's type as the opener gave it; read back as the sync mode (2: with accompaniment).
	 */
	void setAudioType(int type);

	int getSyncMode();

	/**
	 * The kind of audio the server reported for the collection (1 song, 2 original sound, 3 none).
	 */
	void setAudioCategory(int category);

	/**
	 * How the list pages show the works.
	 */
	void setDisplayMode(int mode);
}
