package com.zaltatro.fanxing.shortvideo.download;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * Callbacks for selecting, clearing or changing audio, keyed by list position.
 */
public interface AudioListener {
	public void onClear();
	public void onProgress(int position);
	/**
	 * totalDuration is passed alongside the entity, so the listener need not derive it.
	 */
	public void onAudioChanged(AudioEntity entity, int position, int totalDuration);
}
