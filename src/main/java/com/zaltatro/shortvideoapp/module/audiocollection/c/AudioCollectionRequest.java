/*
 * Builds the query for one page of an audio collection and sends it as a GET through HttpProtocol.
 * The two audio ids are added only when non-empty, while sort, page, size, match type and banzou
 * are always sent. A JSON error is printed and the request still goes out with whatever was added
 * before it.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.c;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

/**
 * <pre>
 * 音乐收集
 * </pre>
 */

public class AudioCollectionRequest extends HttpProtocol {

	public AudioCollectionRequest(Context ctx) {
		super(ctx);
	}

	public void requestAudioCollection(int matchType, int banzou, String albumAudioId, String userAudioId,
									   int sort, final int page, int size, ResponseCallback callback) {
		JSONObject json = new JSONObject();
		try {
			if (!TextUtils.isEmpty(albumAudioId)){//音乐id
				json.putOpt("audio_id", albumAudioId);
			}
			if (!TextUtils.isEmpty(userAudioId)){//用户音乐id
				json.putOpt("user_audio_id", userAudioId);
			}
			json.putOpt("sort", sort);
			json.putOpt("page", page);
			json.putOpt("size", size);
			json.putOpt("match_type", matchType);
			json.put("banzou", banzou);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The call below passes a full URL, so use of the base URL is switched off first.
		setNeedBaseUrl(false);
		super.requestGet("http://acshow.example/mfx-shortvideo/video/audio-collection", json, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return FxEndpointKeys.videoAudioCollection;
	}
}
