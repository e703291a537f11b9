package com.zaltatro.fanxing.shortvideo.download;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * Callbacks for download progress, clearing or changing audio.
 */
public interface AudioListener {
	public void onClear();
	public void onProgress(int progress);
	/**
	 * error is passed alongside the code, so the listener need not derive it.
	 */
	public void onAudioChanged(AudioEntity entity, int code, int error);
}
