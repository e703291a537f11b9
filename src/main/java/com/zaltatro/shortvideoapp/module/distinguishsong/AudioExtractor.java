/*
 * Transcodes a recording session's audio into the session's user-audio path on an RxJava chain and
 * only logs the result. getInstance hands out one shared instance. extractAudio picks the source
 * file, runs the transcode inside the map step, and emits the callback's running flag.
 */
package com.zaltatro.shortvideoapp.module.distinguishsong;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.ugc.ProcessCallbackAdapter;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AudioExtractor {
	public static AudioExtractor instance;

	protected AudioExtractor() {
	}

	/**
	 * Double-checked lazy creation. The constructor is protected, so other code goes through here
	 * or through a subclass.
	 */
	public static AudioExtractor getInstance() {
		if (instance == null) {
			synchronized (AudioExtractor.class) {
				if (instance == null) {
					instance = new AudioExtractor();
				}
			}
		}
		return instance;
	}

	/**
	 * 提取音频
	 */
	public Subscription extractAudio(final RecordSession session, boolean asyncMode, final boolean userAudio) {
		// When asyncMode is false, the immediate scheduler runs the whole chain on the caller's
		// thread before the Subscription is returned. When it is true, the work runs on the io
		// scheduler.
		return Observable.just(session)
				.subscribeOn(asyncMode ? Schedulers.io() : Schedulers.immediate())
				.map(new Func1<RecordSession, Boolean>() {
					@Override
					public Boolean call(RecordSession session) {

						// userAudio true reads the converted file and false reads the merged file.
						// Both cases write to the same destination.
						final String srcPath = userAudio ? session.getConvertPath() : session.getMergePath();
						String destPath = session.getUserAudioPath();

						AudioTranscodeApi api = new AudioTranscodeApi(srcPath, 0, -1, destPath);
						ProcessCallbackAdapter callback = new ProcessCallbackAdapter() {
							@Override
							public void onCancel() {

							}

							@Override
							public void onProgress(int progress) {
								FxLogger.debug("FingerHelper", "onProgress: progress=" + progress);
							}
						};
						api.setCallback(callback);
						api.execute(false);

						// The Boolean emitted here is only logged by the subscriber below. Any
						// exception thrown in this step goes to SimpleErrorAction instead.
						return callback.isRunning();
					}
				})
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean result) {
						FxLogger.debug("FingerHelper", "call: extractAudio result=" + result);
					}
				}, new SimpleErrorAction());
	}
}
