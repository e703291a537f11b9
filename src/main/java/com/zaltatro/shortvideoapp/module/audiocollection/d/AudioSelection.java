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
}
