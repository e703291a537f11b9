/*
 * Builds one ffmpeg command that writes still frames from a video at a fixed rate over a time
 * window, runs it, and reports the result to an optional callback. setParams turns the millisecond
 * duration and interval into seconds for the -t and fps options, while the start stays in
 * milliseconds and is formatted as a clock string for -ss. executeInternal does the work on the
 * calling thread, and execute can instead hand it to a background executor. decodeFile loads one
 * written frame into a Bitmap and then deletes that file.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 按固定间隔获取视频的多张截图
 */
public class VideoMultiSnapshot {
	public static final String TAG = VideoMultiSnapshot.class.getSimpleName();
	
	private int mStartTimeMs = 0;
	/**
	 * Held in seconds, so setParams(0, 5000, 500) stores 5.0 here and 0.5 in mIntervalTimeS.
	 */
	private double mContinueTimeS = 0.0;
	private double mIntervalTimeS = 0.0;
	private String mInputPath = null;
	private String mOutputPath = null;
	
	private IProcessCallback mProcessCallback = null;
	
	public VideoMultiSnapshot(String inputPath, String outputPath) {
		mInputPath = inputPath;
		mOutputPath = outputPath;
	}
	
	/**
	 *
	 * @param startTimeMs 起始时间，毫秒
	 * @param continueTimeMs 持续时间，毫秒
	 * @param intervalTimeMs 间隔时间，毫秒
	 */
	public void setParams(int startTimeMs, int continueTimeMs, int intervalTimeMs) {
		mStartTimeMs = startTimeMs;
		// Multiplying by 1.0 forces floating-point division, so 1500 ms becomes 1.5 instead of 1.
		mContinueTimeS = continueTimeMs * 1.0 / 1000;
		mIntervalTimeS = intervalTimeMs * 1.0 / 1000;
	}

	private boolean checkParam() {
		// Either path missing fires onFailure and returns false, so callers never reach ffmpeg.
		if(mInputPath == null || mOutputPath == null) {
			if(mProcessCallback != null) {
				mProcessCallback.onFailure();
			}
			return false;
		}
		return true;
	}
	
	public Bitmap decodeFile(String strFile) {
		File imgFile = new File(strFile);

		// A missing file returns null without deleting anything.
		if (!imgFile.exists()) {
			return null;
		}

		Bitmap bitmap = null;

		InputStream iStream;
		try {
			iStream = new FileInputStream(imgFile);
			// Any exception during opening or decoding is logged and leaves bitmap as null.
			bitmap = BitmapFactory.decodeStream(iStream);
			iStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			SVLog.e(TAG, "decodeFile error:" + e.getMessage());
		}
		// The file is deleted whether or not decoding worked, so a second call with the same path
		// returns null.
		imgFile.delete();

		return bitmap;
	}
	
	public void setCallback(IProcessCallback listener) {
		mProcessCallback = listener;
	}
	
	public boolean executeInternal() {
		SVLog.i(TAG, "VideoMultiSnapshot executeInternal start");
		
		// A null path is reported once and stops the run before ffmpeg.
		if (!checkParam()) {
			return false;
		}

		// The field itself is changed, so each run appends the pattern again; ffmpeg's image2
		// muxer replaces %d with a frame number, giving names such as prefix1.jpeg and
		// prefix2.jpeg.
		mOutputPath = mOutputPath + "%d.jpeg";
		// Formatted in UTC, so e.g. 65000 ms turns into "00:01:05". This only works below 24
		// hours.
		int audiostart = mStartTimeMs;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String hms = simpleDateFormat.format(audiostart);
		SVLog.i(TAG, "audiostart: " + audiostart);
		SVLog.i(TAG, "hms is " + hms);

		String startTime = "\"" + hms + "\" ";//起始位置

		String continueTime = "-t " + mContinueTimeS + " ";
		String movie = "-i \"" + mInputPath + "\" ";

		// One frame per interval: with a 0.5 s interval this is fps=1/0.5, and over a 5 s window
		// that comes to about ten images.
		String interval = "-vf fps=fps=1/" + mIntervalTimeS + " ";

		String outputPath = "\"" + mOutputPath + "\"";

		// Because -ss and -t come before -i, they apply to the input, and the fps filter then
		// samples only that cut window.
		String command = "ffmpeg -accurate_seek -ss " + startTime + continueTime + movie + "-f image2 " + interval + "-y "
				+ outputPath;
		SVLog.i(TAG, "VideoMultiSnapshot cmd: " + command);

		// A null ffmpeg callback means no progress is reported, only the final result.
		boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(command, null);
		
		if(isSuccessed) {		
			SVLog.i(TAG, "VideoMultiSnapshot isSuccessed:" + isSuccessed);
		} else {
			SVLog.i(TAG, "VideoMultiSnapshot isFailed:" + isSuccessed);
		}
		
			// Exactly one of onSuccess or onFailure fires when a callback is set.
			if (isSuccessed && null != mProcessCallback) {
				
				mProcessCallback.onSuccess();
				
			} else if (null != mProcessCallback) {
				
				mProcessCallback.onFailure();
				
			}
			
			return isSuccessed;
		}

	/**
	 * With the flag true, the run goes to the background executor for this TAG, and its boolean
	 * result is dropped, so the callback is the only way to learn the outcome.
	 */
	public void execute(boolean isAsyncFlag) {
		if (!isAsyncFlag) {
			executeInternal();
		} else {

			ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
				@Override
				public void run() {
					executeInternal();
				}
			});
		}
	}
}
