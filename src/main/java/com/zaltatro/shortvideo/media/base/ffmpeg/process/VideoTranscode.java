/*
 * Re-encodes a video to H.264, scaling the picture and padding it onto a fixed canvas, and
 * optionally trims it by start time and duration, all through one ffmpeg command. execute first
 * probes the input with Ffprobe; if no audio codec is found, it adds a silent generated source as
 * input 0, so the video becomes input 1. While ffmpeg runs, mFfmpegCallback turns each frame_pts
 * into a percentage of durationS and passes it on to the IProcessCallback. setParams must be
 * called before execute, since both execute and the progress callback read mTranscodeParams fields
 * directly.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.os.Bundle;

import com.zaltatro.shortvideo.media.base.api.TranscodeParams;
import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IFfmpegCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 视频转码和格式转换
 */
public class VideoTranscode {
	public static final String TAG = VideoTranscode.class.getSimpleName();
	
	String mInputPath = null;
	String mOutputPath = null;
	TranscodeParams mTranscodeParams = null;
	
	IProcessCallback mProcessCallback = null;
	
	IFfmpegCallback mFfmpegCallback = null;
	
	public VideoTranscode(String inputPath, String outputPath) {
		mInputPath = inputPath;
		mOutputPath = outputPath;
		
		// Progress is frame_pts divided by durationS, times 100; e.g. 4.5 s into a 10 s clip gives
		// 45. Values outside 0 to 99 are ignored, only the highest seen is kept, and it is sent on
		// every tenth accepted callback.
		mFfmpegCallback = new IFfmpegCallback() {
			@Override
			public void onCallback(Bundle args) {
				if (args == null) {
					return;
				}
				if (mTranscodeParams.durationS <= 0) {
					return;
				}
				double frame = args.getDouble("frame_pts");
				// The cast truncates, so 9.99 of 10 seconds gives 99 and never reaches 100.
				int process = (int) ((frame / mTranscodeParams.durationS) * 100.00);

				if (mProcessCallback != null && process >= 0 && process < 100) {
					mCount++;
					if (process > mProcessCount)
						mProcessCount = process;
					if (mCount % 10 == 0) {// 每10次回调触发一次进度更新
						mProcessCallback.onProgress(mProcessCount);
					}
				}
			}
		};
	}
	
	public void setParams(TranscodeParams transcodeParams) {
		mTranscodeParams = transcodeParams;
	}
	
	public void setCallBack(IProcessCallback listener) {
		mProcessCallback = listener;
	}
	
	/**
	 * Never reset, so counts and the highest progress value carry over if execute runs again on
	 * the same object.
	 */
	private int mCount = 0;
	private int mProcessCount = 0;

	public boolean execute() {
		double duration = 0.0;
		int width = 0;
		int height = 0;
		double rotate = 0.0;
		float frame_rate = 0.0f;

		if (mInputPath == null || mOutputPath == null) {
			if (mProcessCallback != null) {
				mProcessCallback.onFailure();
			}
			return false;
		}

		// A failed probe reports onFailure and stops before any command is built.
		MediaInfo mediaInfo = Ffprobe.getMediaInfo(mInputPath);
		if (mediaInfo != null) {
			duration = mediaInfo.duration;
			width = mediaInfo.width;
			height = mediaInfo.height;
			rotate = mediaInfo.v_rotate;
			frame_rate = mediaInfo.frame_rate;
		} else {
			if (mProcessCallback != null) {
				mProcessCallback.onFailure();
			}
			return false;
		}

		StringBuilder commandBuilder = new StringBuilder();

		commandBuilder.append("ffmpeg ");

		int count = 0;
		//如果储存的文件没有音频流，为其添加一个音频空流，头参数时间取裁剪时间
		if(mediaInfo.audio_codec_name == null) {
			if(mTranscodeParams.durationS > 0) {
				commandBuilder.append("-t " + mTranscodeParams.durationS);
			} else {
				commandBuilder.append("-t " + duration);
			}
			commandBuilder.append(" -f lavfi -i \"aevalsrc=0|0\" ");
			// Shifts the video input index used in the filter graph from 0 to 1.
			count = 1;
		}
		
		commandBuilder.append("-accurate_seek ");
		
		String startTime = null;
		// A negative startTimeMS leaves startTime null, so no -ss is added and encoding starts at
		// the beginning.
		if(mTranscodeParams.startTimeMS >= 0) {
			// Formatted in UTC, so the millisecond value prints as a duration. A double argument
			// reaches SimpleDateFormat as a Number and is truncated to whole milliseconds.
			double start = mTranscodeParams.startTimeMS;
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			startTime = simpleDateFormat.format(start);
		}

		if (startTime != null) {
			commandBuilder.append("-ss ").append("\"" + startTime + "\" ");
		}

		commandBuilder.append("-i \"" + mInputPath + "\"");
		
		// Placed after -i, this -t limits the output length rather than the input.
		if(mTranscodeParams.durationS > 0) {
			commandBuilder.append(" -t ").append(mTranscodeParams.durationS);
		}

		commandBuilder.append(" -profile:v ").append("high ");
		commandBuilder.append("-filter_complex ").append("\"");

		// Scales to targetWidth by targetHeight, then pads onto a totalWidth by totalHeight canvas
		// at targetX,targetY filled with backgroundColor; e.g. 720x405 placed on 720x1280 at y=437
		// centres it vertically.
		commandBuilder.append("[" + count + ":v] scale=" + mTranscodeParams.targetWidth + ":" + mTranscodeParams.targetHeight + " [v0];");
		commandBuilder.append("[v0] pad=" + mTranscodeParams.totalWidth + ":" + mTranscodeParams.totalHeight + ":" + mTranscodeParams.targetX + ":" + mTranscodeParams.targetY + ":" + mTranscodeParams.backgroundColor + "\" ");

		// -shortest ends the output with its shortest stream, so the silent track cannot outlast
		// the video; -r 30 fixes the output frame rate.
		commandBuilder.append("-r 30 ").append("-c:a ").append("libfdk_aac ").append("-strict ").append("-2 ")
				.append("-pix_fmt yuv420p ").append("-vcodec libx264 ").append("-preset ultrafast ").append("-crf 5 ")
				.append("-g 0 ").append("-shortest -y ").append("\"" + mOutputPath + "\"");

		String cmd = commandBuilder.toString();
		SVLog.i(TAG, "cmd: " + cmd);
		// Passing mFfmpegCallback is what enables progress updates during the run.
		boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, mFfmpegCallback);//不判断返回结果
		
		if(isSuccessed && mProcessCallback != null) {
			SVLog.i(TAG, "VideoTranscode isSuccessed:" + isSuccessed);
			mProcessCallback.onSuccess();
		} else if(mProcessCallback != null){
			SVLog.i(TAG, "VideoTranscode isFailed:" + isSuccessed);
			mProcessCallback.onFailure();
		}
		
		// Always returns true once the command has run, so callers must use the callback to learn
		// whether it succeeded.
		return true;
	}
}
