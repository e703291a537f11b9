/*
 * Implements every AudioListener method as empty, for callers that need a listener but no reaction
 * to its events.
 */
package com.zaltatro.fanxing.shortvideo.download;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public class NoOpAudioListener implements AudioListener {
	
	@Override
	public void onClear() {
	}
	
	@Override
	public void onProgress(int progress) {
	}
	
	@Override
	public void onAudioChanged(AudioEntity entity, int code, int error) {
	}

}
