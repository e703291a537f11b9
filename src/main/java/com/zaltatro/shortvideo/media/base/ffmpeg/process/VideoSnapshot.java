/*
 * Grabs one frame of a video at a given millisecond offset with a single ffmpeg command and can
 * load that frame as a Bitmap. setMediaTime stores the offset, runs executeInternal on the calling
 * thread, then decodes and deletes the output file. execute only runs the command and reports
 * through the callback. Paths and start time are shared fields, so setOutputPath or setMediaTime
 * changes what the next run uses.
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
 * 获取视频指定时刻的截图
 */
public class VideoSnapshot {
	public static final String TAG = VideoSnapshot.class.getSimpleName();
	
	private int mStartMs = 0;
	private String mOutputPath = null;
	private String mInputPath = null;
	
	private IProcessCallback mProcessCallback = null;
	
	public VideoSnapshot(String inputPath, String outputPath, int startMs) {
		mInputPath = inputPath;
		mOutputPath = outputPath;
		mStartMs = startMs;
	}
	
	private boolean checkParam() {
		// Either path missing fires onFailure and returns false before any command is built.
		if(mInputPath == null || mOutputPath == null) {
			if(mProcessCallback != null) {
				mProcessCallback.onFailure();
			}
			return false;
		}
		return true;
	}
	
	public void setOutputPath(String path) {
		mOutputPath = path;
	}
	
	public void setCallback(IProcessCallback listener) {
		mProcessCallback = listener;
	}
	
	/**
	 * Returns null for a missing file; otherwise it decodes, logs any exception and deletes the
	 * file even when decoding failed.
	 */
	private Bitmap decodeFile(String strFile){
        File imgFile = new File(strFile);
 
        if(!imgFile.exists()){
            return null; 
        }
 
        Bitmap bitmap = null;
 
        InputStream iStream;
		try {
			iStream = new FileInputStream(imgFile);
			bitmap = BitmapFactory.decodeStream(iStream);
			iStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			SVLog.e(TAG, "decodeFile error:" + e.getMessage());
		}
		imgFile.delete();
 
        return bitmap;
    }

	/**
	 * Blocks the caller while ffmpeg runs; the callback fires inside executeInternal before the
	 * Bitmap is returned, and on success the image file is read and then removed from disk.
	 */
	public Bitmap setMediaTime(int startMs) {

		mStartMs = startMs;

		boolean ret = executeInternal();

		if (ret) {
			return decodeFile(mOutputPath);
		} else {
			return null;
		}
	}
	
	public boolean executeInternal() {
		SVLog.i(TAG, "VideoSnapshot executeInternal start");
		
		// A null path is reported once and stops the run before ffmpeg.
		if (!checkParam()) {
			return false;
		}
		
		StringBuilder commandBuilder = new StringBuilder();
		commandBuilder.append("ffmpeg ").append("-accurate_seek ");
		
		// Formatted in UTC, so 3500 ms formats as "00:00:03.500". It wraps at 24 hours.
		int start = mStartMs;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String hms = simpleDateFormat.format(start);
		
		// A negative start skips -ss, so the frame comes from the start of the video, and hms is
		// built but not used.
		if(mStartMs >= 0) {
			commandBuilder.append("-ss ")
					.append("\"" + hms + "\" ");
		}
		
		commandBuilder.append("-i \"" + mInputPath + "\" ");
		
		// -vframes 1 stops after a single frame, and -y overwrites any file already at
		// mOutputPath.
		commandBuilder.append("-t 0.001 ").append("-f image2 ").append("-vframes 1 ").append("-y ")
				.append("\"" + mOutputPath + "\"");
		
		boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(commandBuilder.toString(), null);
		
		if(isSuccessed) {
			SVLog.i(TAG, "VideoSnapshot executeFfmpegCmd isSuccessed:" + isSuccessed);
		} else {
			SVLog.i(TAG, "VideoSnapshot executeFfmpegCmd isFailed:" + isSuccessed);
		}
		
		// Exactly one of onSuccess or onFailure fires when a callback is set.
		if(isSuccessed && null != mProcessCallback) {
			mProcessCallback.onSuccess();
		} else {
			if(null != mProcessCallback) {
				mProcessCallback.onFailure();
			}
		}
		
		return isSuccessed;
	}
	
	/**
	 * With the flag true, the run goes to the background executor for this TAG and its result
	 * reaches only the callback.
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
