/*
 * Mutable holder for recording settings, whose public fields are read and written directly.
 * Defaults are a 30000000 bit/s video bitrate, 30 fps, a GOP size of 1, audio on and the software
 * encoder; toString omits useHardwareEncoder, destPath, delayTime and gopSize.
 */
package com.zaltatro.shortvideo.media.record;

public class VideoRecordParam {

	public String accompany = null;
	public long startMs = 0;
	public long endMs = 0;
	public boolean useHardwareEncoder = false;

	public int videoWidth = 0;
	public int videoHeight = 0;
	public String destPath = null;
	public int delayTime = 0;
	public int v_bit_rate = 30*1000*1000;
	public int v_fps = 30;
	public int gopSize = 1;
	public boolean r_record_audio = true;

	@Override
	public String toString() {
		return "VideoRecordParam{" +
				"v_bit_rate=" + v_bit_rate +
				", v_fps=" + v_fps +
				", r_record_audio=" + r_record_audio +
				", accompany='" + accompany + '\'' +
				", startMs=" + startMs +
				", endMs=" + endMs +
				", videoWidth=" + videoWidth +
				", videoHeight=" + videoHeight +
				'}';
	}
}
