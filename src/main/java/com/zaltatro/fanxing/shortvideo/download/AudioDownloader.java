/*
 * Turns audio entries into local files by asking a request class for a play URL and then queuing
 * that URL on the shared DownloadManager2. Its listener passes the manager's item updates to
 * DownloadCallback objects kept in a concurrent map keyed by file hash; each callback is removed
 * when its item reaches a final state or is cancelled. Before queuing anything, each download path
 * checks whether a finished local file already exists and, if so, reports it straight away.
 * Updates reach callbacks only while register has attached the listener, and unregister detaches
 * it. Two boolean flags drop overlapping URL requests, and currentFilename tracks the URL task
 * most recently started, so starting a different URL cancels it.
 */
package com.zaltatro.fanxing.shortvideo.download;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.filemanager.DownloadManager2;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.protocol.AudioPlayRequest;
import com.zaltatro.fanxing.shortvideo.protocol.AudioRecordPlayRequest;
import com.zaltatro.fanxing.shortvideo.song.protocol.UserAudioProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.RecordAudioEntity;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioDownloader{

	/**
	 * Guards downloadMaterial and downloadUserMaterial. It is set before the request and cleared
	 * in each request callback, so a second call made while a request is running returns without
	 * ever calling its callback.
	 */
	private boolean recordDownloading = false;
	/**
	 * Does the same for downloadAudio and the fetch branch of downloadUserAudio; it is separate
	 * from recordDownloading, so one request of each kind can run at once.
	 */
	private boolean fetching = false;
	/**
	 * URL of the task last started by downloadFile. It is cleared to "" when any item completes,
	 * errors or fails, not only the item it names.
	 */
	private String currentFilename;

	private DownloadManager2.DownloadListener2 downloadListener = new DownloadManager2.DownloadListener2() {
		@Override
		public void onItemUpdated(DownloadItem item) {
			if(item == null)
				return;
			
			// The callback may be missing, for example after cancelAll. States 1, 3 and 4 still
			// clear currentFilename in that case.
			DownloadCallback callback = pendingCallbacks.get(item.getHash());
			
			switch(item.getState()){
				case 2:
					if (callback != null){
						callback.onUrlReady(item.getHash());
					}
					break;
				case 5:
					if (callback != null){
						callback.onProgress(item.getHash(), item.getProgress());
					}
					break;
				// State 1 is the state findCompletedItem treats as finished. The callback is
				// removed after onComplete, so it hears nothing more for this hash.
				case 1:
					currentFilename = "";
					if (callback != null){
						callback.onComplete(item.getHash(), item.getFilePath());
					}
					pendingCallbacks.remove(item.getHash());
					break;	
				// State 4 has no break, so after onError with the item's error code it also runs
				// the state 3 steps. The callback therefore also receives onDownloadFailed, and
				// the second remove finds nothing.
				case 4:
					currentFilename = "";
					if (callback != null){
						callback.onError(item.getHash(), item.getErrorCode());
					}
					pendingCallbacks.remove(item.getHash());
					// 继续按下载失败处理
				case 3:
					currentFilename = "";
					if (callback != null){
						callback.onDownloadFailed(item.getHash());
					}
					pendingCallbacks.remove(item.getHash());
					break;
			}
		}
		
		@Override
		public void onItemRemoved(String fileHash) {
		}
	};
	
	
	/**
	 * Holds one callback per hash, so a later put for the same hash replaces the earlier one and
	 * only the latest caller hears the result.
	 */
	private ConcurrentMap<String, DownloadCallback> pendingCallbacks = new ConcurrentHashMap<String, AudioDownloader.DownloadCallback>();
	private Queue<String> pendingQueue = new LinkedBlockingQueue<String>(); 
	private DownloadManager2 downloadManager;
	
	public AudioDownloader() {
		downloadManager = DownloadManager2.getInstance(AppManager.getApplication());
	}
		
	
	/**
	 * Attaches the listener that relays DownloadManager2 updates to pendingCallbacks; pair with
	 * unregister.
	 */
	public void register(){
		downloadManager.addListener(downloadListener);
	}
	
	public void unregister(){
		downloadManager.removeListener(downloadListener);
	}

	
	/**
	 * 返回已下载完成且本地文件存在的任务，否则返回 null
	 * @param hash
	 * @return
	 */
	public DownloadItem findCompletedItem(String hash){
		DownloadItem item = downloadManager.getItem(hash);
		// The item must exist, have a path, be in state 1, and point at a regular file. The
		// isFileValid call also deletes anything at that path that is not a regular file.
		if(item != null && !TextUtils.isEmpty(item.getFilePath()) 
				&& item.getState() == 1
				&& isFileValid(item.getFilePath()))
			return item;

		return null;
	}
		
	public void downloadAudio(final AudioEntity entity,final DownloadCallback callback){
		if(fetching){
			return;
		}
		fetching = true;
		new AudioPlayRequest(AppManager.getApplication())
			.requestAudioPlay(entity.hash, entity.albumAudioId, entity.audio_id + "", new HttpProtocol.TypedObjectCallback<RecordAudioEntity>(){
	
			@Override
			public void onObjectSuccess(RecordAudioEntity t) {
				fetching = false;
				final String audioUrl= getPlayUrl(t);
				// An empty URL means getPlayUrl found no usable first URL. The callback then gets
				// code 0 and no download starts.
				if(!TextUtils.isEmpty(audioUrl)){
					if(callback != null){
						// setEntity runs before downloadFile so that onComplete can pass the
						// entity on to onEntityReady. This matters even when a cached file makes
						// onComplete fire at once.
						callback.setEntity(t);
					}
					downloadFile(audioUrl, entity.hash, callback);
				}else{
					if(callback != null){
						callback.onError("歌曲下载失败", 0);
					}
				}
			}
	
			@Override
			public void onNetworkError() {
				fetching = false;
				if(callback != null){
					// A network error and a server failure both report code -101 with an empty
					// message, so the server's error detail is not passed on.
					callback.onError("", -101);
				}
			}
			
			@Override
			public void onFail(Integer error, String errorMessage) {
				fetching = false;
				if(callback != null){
					callback.onError("", -101);
				}
			}
		});
	}
	
	public void downloadUserAudio(final AudioEntity entity,final DownloadCallback callback){
		// A non-empty filename is used directly as the URL, keyed by user_audio_id, skipping both
		// the request and the fetching guard.
		if(!TextUtils.isEmpty(entity.filename)){
			downloadFile(entity.filename, entity.user_audio_id, callback);
		}else{
			if(fetching){
				return;
			}
			fetching = true;
			
			new UserAudioProtocol(AppManager.getApplication()).fetchUserAudio(entity.user_audio_id, new HttpProtocol.TypedObjectCallback<AudioEntity>() {

				@Override
				public void onObjectSuccess(AudioEntity t) {
					fetching = false;
					String mp3Url = t.filename;
					downloadFile(mp3Url, entity.user_audio_id,callback);
				}
				@Override
				public void onNetworkError() {
					fetching = false;
					if(callback != null){
						callback.onError("", -101);
					}
				}
				
				@Override
				public void onFail(Integer error, String errorMessage) {
					fetching = false;
					if(callback != null){
						callback.onError("", -101);
					}
				}
			});
		}
	}
	
	
	
	/**
	 * 下载录音素材，需要替换时先弹窗确认
	 * @param context
	 * @param entity
	 * @param callback
	 */
	public void downloadMaterial(final Context context, final AudioEntity entity, final DownloadCallback callback){
		if (recordDownloading){
			return;
		}
		recordDownloading = true;
		if (callback != null){
			// onPrepare fires before the request and again when the replace dialog is confirmed.
			callback.onPrepare(context);
		}
		
		new AudioRecordPlayRequest(AppManager.getApplication()).requestRecordAudioPlay(entity.hash, entity.albumAudioId, entity.audio_id + "", new HttpProtocol.TypedObjectCallback<RecordAudioEntity>(){
			@Override
			public void onObjectSuccess(final RecordAudioEntity t) {
				recordDownloading = false;
				if (callback != null){
					// onDownloadDone signals that the record request succeeded, before any file
					// transfer starts.
					callback.onDownloadDone();
					callback.setEntity(t);
				}
				// In the record page the replace check is skipped and the download starts
				// directly.
				if(entity.downloadMatrialInRecordPage){
					final String audioUrl= getPlayUrl(t);
					FxLogger.debug("DownloadAudioImpl", "download audio url = "+audioUrl);
					if(TextUtils.isEmpty(audioUrl)){
						if(callback != null){
							callback.onError("", -100);
						}
					}else{
						downloadFile(audioUrl, entity.hash, callback);
					}
				}else{
					// A replace response needs confirmation through a dialog built from string
					// resources and the song name. With a null callback this branch does nothing
					// at all.
					if(t.is_replace){
						if(callback != null){
							callback.onStart();
							final String songName = context.getString(R.string.m4, t.info.audio_name);
							final String tips = context.getString(R.string.aa8);
							final String confirmText = context.getString(R.string.a9c);
							DialogUtils.showOkDialog(context,
								songName,
								tips,
								confirmText,
							new DialogUtils.ButtonListener() {
							   @Override
								public void onPositive(final DialogInterface dialog) {
							       // Confirming repeats onPrepare and starts the download before
							       // dismissing the dialog.
							       callback.onPrepare(context);
									final String audioUrl= getPlayUrl(t);
									downloadFile(audioUrl, entity.hash, callback);
									dialog.dismiss();
								}
								@Override
								public void onNegative(final DialogInterface dialog) {
									// Declining reports onCancel with the entity hash and logs an
									// event.
									dialog.dismiss();
									callback.onCancel(entity.hash);
									EventLogger.onEvent("dk_record_click_paid_music");
								}
							});
						}
					}else{
						final String audioUrl= getPlayUrl(t);
						FxLogger.debug("DownloadAudioImpl", "download audio url = "+audioUrl);
						// An empty URL reports -100 here, whereas downloadAudio reports 0.
						if(TextUtils.isEmpty(audioUrl)){
							if(callback != null){
								callback.onError("", -100);
							}
						}else{
							downloadFile(audioUrl, entity.hash, callback);
						}
					}
				}
			}
			
			@Override
			public void onNetworkError() {
				recordDownloading = false;
				if(callback != null){
					callback.onError("", -101);
				}
			}
			
			@Override
			public void onFail(Integer error, String errorMessage) {
				recordDownloading = false;
				if(callback != null){
					callback.onError("", -101);
				}
			}
		});
	}

	
	//用户上传
	public void downloadUserMaterial(final Context context,final AudioEntity audio,final DownloadCallback callback){
		if (recordDownloading){
			return;
		}
		recordDownloading = true;
		if (callback != null){
			callback.onPrepare(context);
		}
		new UserAudioProtocol(AppManager.getApplication()).fetchUserAudio(audio.user_audio_id, new HttpProtocol.TypedObjectCallback<AudioEntity>() {
			@Override
			public void onObjectSuccess(AudioEntity t) {
				recordDownloading = false;
				// The caller's own entity is changed here: its display fields are copied from the
				// response and its type is set to 3.
				if(audio.downloadMatrialInRecordPage){
					audio.img = t.img;
					audio.song_name = t.song_name;
					audio.nick_name = t.nick_name;
					audio.audio_type = 3;
					
				}
				String mp3Url = t.filename;
				downloadFile(mp3Url, audio.user_audio_id,callback);
			}
			
			@Override
			public void onNetworkError() {
				recordDownloading = false;
				if(callback != null){
					callback.onError("", -101);
				}
			}
			
			@Override
			public void onFail(Integer error, String errorMessage) {
				recordDownloading = false;
				if(callback != null){
					callback.onError("", -101);
				}
			}
		});
	}
	
	/**
	 * Asking for a different URL first cancels the previous URL's task, while asking for the same
	 * URL leaves it running. For example, with currentFilename "A", a call for "B" cancels "A",
	 * clears the field, and sets it to "B" if B is not cached.
	 */
	public void downloadFile(String url, String fileHash, final DownloadCallback callback){
		if(!TextUtils.equals(url, currentFilename)){
			cancelDownload(currentFilename);
			currentFilename = "";
		}
		
		DownloadItem item = findCompletedItem(fileHash);
		if(item != null){
			if(callback != null){
				callback.onUrlReady(item.getHash());
				callback.onComplete(item.getHash(), item.getFilePath());
			}
		}else{
			currentFilename = url;
			if(callback != null){
				// The callback is keyed by fileHash, so it is found only if that value matches the
				// hash DownloadManager2 reports on the item.
				pendingCallbacks.put(fileHash, callback);
			}
			String targetFolder = FileUtils2.getDownloadDir(AppManager.getApplication()).getAbsolutePath();
			downloadManager.addVideoTask(url, fileHash, targetFolder, 3);
		}
	}
	
	public void downloadAccompaniment(AccompanyInfoEntity entity,final DownloadCallback callback){
		// Uses the same cache check as downloadFile but queues a song task from the entity's hash
		// and metadata. It does not touch currentFilename, so it neither cancels nor is cancelled
		// by downloadFile.
		final DownloadItem item = findCompletedItem(entity.getHash());
		if(item != null){
			if(callback != null){
				callback.onUrlReady(item.getHash());
				callback.onComplete(item.getHash(), item.getFilePath());
			}
		}else{
			if(callback != null){
				pendingCallbacks.put(entity.getHash(), callback);
			}
			downloadManager.addSongTask(entity.getHash(), entity.getAuthor_name(), entity.getAudio_name(), entity.getAudio_id(), false, 2);
		}
	}
	
	
	/**
	 * Returns false for an empty path. When the path exists but is not a regular file, it also
	 * tries to delete what is there.
	 */
	public static boolean isFileValid(String path){
		if(TextUtils.isEmpty(path)){
			return false;
		}
		File file = new File(path);
		if(!file.exists() || !file.isFile()){
			file.delete();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Looks up the item by the MD5 of the filename and returns if there is none or it has already
	 * finished. Otherwise it removes the task and drops the callback stored under that MD5 key.
	 */
	private void cancelDownload(String filename){
		if(TextUtils.isEmpty(filename)){
			return;
		}
		String key = toFileKey(filename);
		DownloadItem item = downloadManager.getItem(key);

		if(item == null || item.getState() == 1 
				){
			return;
		}
		
		downloadManager.removeTask(filename);
		pendingCallbacks.remove(key);
		
	}
	
	/**
	 * Cancels the current URL task and drains pendingQueue, then clears every callback.
	 * Accompaniment tasks are not cancelled here; only their callbacks are dropped.
	 */
	public void cancelAll(){
		if(!TextUtils.isEmpty(currentFilename)){
			cancelDownload(currentFilename);
		}
		
		while(!pendingQueue.isEmpty()){
			cancelDownload(pendingQueue.poll());
		}
		
		pendingCallbacks.clear();
	}
	
	
	/**
	 * An empty filename gives "" instead of a hash.
	 */
	private String toFileKey(String filename) {
		if (!TextUtils.isEmpty(filename)) {
			return Md5Utils.md5(filename);
		}
		return "";
	}	
	
	
	/**
	 * Returns the first entry of play.url, or "" when the entity, play, the array or its first
	 * entry is null or empty; it never returns null.
	 */
	public static String getPlayUrl(RecordAudioEntity entity) {
		if(entity!=null && entity.play!=null && entity.play.url!=null && entity.play.url.length > 0 && !TextUtils.isEmpty(entity.play.url[0])){
			return entity.play.url[0];
		}
		return "";
	}
	
	/**
	 * A base class whose methods do nothing; callers override only the events they need.
	 * onComplete forwards to onEntityReady with the entity stored by setEntity, which is null when
	 * nothing set it, as in downloadUserAudio and downloadAccompaniment.
	 */
	public static class DownloadCallback {
		public void onStart() {}

		public void onPrepare(final Context context) {}
		public void onUrlReady(String fileHash) {}

		protected RecordAudioEntity entity;
		
		/**
		 * 下载完成，audio的绝对路径
		 */
		public void onComplete(String fileHash, String audioPath){
			onEntityReady(fileHash, entity, audioPath);
		}
		
		public void onEntityReady(String fileHash, RecordAudioEntity info, String audioPath){}
		
		public void setEntity(RecordAudioEntity entity){
			this.entity = entity;
		}

		public void onProgress(String fileHash, int progress) {

		}

		public void onDownloadDone() {

		}

		public void onDownloadFailed(String fileHash) {

		}

		public void onError(String message, int code) {

		}

		public void onCancel(String fileHash) {}
	}
}
