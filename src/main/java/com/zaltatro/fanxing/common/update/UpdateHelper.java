/*
 * Shows an update dialog for an AppUpdate and, when the user accepts, downloads the new package
 * through DownloadManager, falling back to opening the setup URL in a browser. A DownloadReceiver
 * registered on the application context waits for the completion broadcast, looks up the
 * download's status, and installs the file only when its first signature digest equals the
 * installed app's. Declining an optional offer at launch stores that version so later launch
 * checks stay silent for it, and every dismissal advances GuideQueue. The receiver unregisters
 * itself after the first broadcast it handles.
 */
package com.zaltatro.fanxing.common.update;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.permission.PermissionCallback;
import com.zaltatro.common.permission.PermissionHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.db.LocalStorage;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.guide.GuideQueue;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

import java.io.File;

public class UpdateHelper {

    /**
     * Returns null without showing anything when, at launch, an optional offer's version was
     * already declined; otherwise returns the dialog it has shown.
     */
    public static Dialog showUpdateDialog(final Context context, boolean isLaunching, final AppUpdate update) {
		// Kept as a string because LocalStorage stores and compares strings, e.g. version 205
		// becomes "205".
		String newVersion = String.valueOf(update.newVersion);
		
		// The remembered-decline skip applies only at launch and only to optional updates; a
		// forced update or a non-launch check always shows the dialog.
		if (isLaunching && !(update.forceUpdate == 1)) {
			String noticeVersion = LocalStorage.get(context, "KEY_UPDATE_VERSION");
			if (!TextUtils.isEmpty(noticeVersion) && noticeVersion.equals(newVersion)) {
				return null;
			}
		}
		
		final Dialog dialog = new Dialog(context, R.style.d1);
		dialog.setContentView(R.layout.z);
		((TextView) dialog.findViewById(R.id.c5)).setText(update.description);
		View upgradeBtn = dialog.findViewById(R.id.c8);
		View cancelBtn = dialog.findViewById(R.id.c7);
		
		// When forced, the cancel button is hidden and back-key and outside-touch dismissal are
		// off, so the upgrade button is the only way to close it.
		if (update.forceUpdate == 1) {
			cancelBtn.setVisibility(View.GONE);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}

		upgradeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first fires the dismiss listener, then the download or browser is
				// started.
				dialog.dismiss();
				openUpdateUrl(context, update.setupFile);
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only a launch-time decline is remembered; declining at other times leaves the
				// stored version untouched.
				if (isLaunching) {
					LocalStorage.put(context, "KEY_UPDATE_VERSION", newVersion);
				}
			}
		});

		// Runs however the dialog closes, upgrade, cancel or back key, so GuideQueue advances once
		// per dismissal.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				GuideQueue.advance();
			}
		});
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width is 85% of the screen width, e.g. 1080 px gives 918 px; the height follows the
		// content.
		int width = (int) (metrics.widthPixels * 0.85f);
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		
		return dialog;
	}
	
	/**
	 * A null URL does nothing. Below API 9 it goes straight to the browser; otherwise any
	 * exception from downloadApk, such as a URI DownloadManager rejects, falls back to the
	 * browser.
	 */
	private static void openUpdateUrl(Context context, String url) {
		if (url == null) {
			return;
		}
		if (Build.VERSION.SDK_INT < 9) {
			openInBrowser(context, url);
			return;
		}
		
		try {
			downloadApk(context, url);
		} catch (Exception e) {
			openInBrowser(context, url);
		}
	}
	
	/**
	 * Tries any activity that handles the URL, then retries with the browser class set explicitly;
	 * if that also fails, nothing happens.
	 */
	private static void openInBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(url));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			try {
				context.startActivity(intent);
			} catch (Exception e1) {}
		}
	}

	/**
	 * Shows a toast for the network state but enqueues the request either way; the receiver is
	 * registered before enqueue and receives the id afterwards through setDownloadId.
	 */
	private static void downloadApk(Context context, final String url) {
		if (NetworkUtil.isNetworkAvailable(context)) {
			ToastUtils2.show(context, "正在为您下载最新版本……", 0);
		} else {
			NetworkUtil.showNoNetworkToast();
		}
		// The name comes from the URL's hash, so the same URL always maps to the same file;
		// hashCode can be negative, giving names like fanxing_-1234.apk.
		String fileName = "fanxing_" + (url.hashCode()) + ".apk";
		File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// This absolute path is what the receiver falls back on when it has no id or
		// DownloadManager reports no local URI.
		String filePath = new File(downloadDir, fileName).getAbsolutePath();
		DownloadReceiver downloadReceiver = new DownloadReceiver(filePath);

		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Registered on the application context so it outlives the dialog's context; onReceive
		// unregisters it from the same context.
		context.getApplicationContext().registerReceiver(downloadReceiver, intentFilter);

		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		if (downloadManager == null) {
			return;
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle("晨光课堂更新");
		request.setDescription("正在下载...");
		request.setVisibleInDownloadsUi(true);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		// On API 11 and up this replaces the visibility set above with one that keeps the
		// notification after completion.
		if(Build.VERSION.SDK_INT >= 11) {
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}
		// Same directory and name as filePath, so the receiver's fallback path points at this
		// download.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		
		// enqueue returns the id the receiver queries; a broadcast arriving before this call gets
		// the id from the intent's extra instead.
		downloadReceiver.setDownloadId(downloadManager.enqueue(request));
	}
	
	public static class DownloadReceiver extends BroadcastReceiver {
		private String filePath = "";
		/**
		 * A value of -1 means the id is not yet known.
		 */
		private long downloadId = -1L;
		
		public DownloadReceiver(String path) {
			filePath = path;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null) {
				FxLogger.warn("context == null || intent == null");
				return;
			}
			
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
				// An id already set is kept, and the broadcast's own id is not compared with it.
				if (downloadId == -1L) {
					downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
				}
				// With no id from either source, the file at filePath is installed directly after
				// its signature check.
				if (downloadId == -1L) {//异常情况,取不到downloadId
					installFromPath(context,filePath);
				}else{
					handleDownloadStatus(context,downloadId);
				}
			}
			
			try {
				// Unregisters after any broadcast, so one receiver handles one completion; the
				// exception from an already-unregistered receiver is ignored.
				context.getApplicationContext().unregisterReceiver(this);
			} catch (Exception e) {}
		}
		
		public void setDownloadId(long downloadId) {
			this.downloadId = downloadId;
		}
		
		/**
		 * Installs only an existing file whose first-signature digest matches the running app's; a
		 * missing file, unparsable archive or mismatch returns silently.
		 */
		private void installFromPath(Context context, String path) {
			File apkFile = new File(path);
			if (!apkFile.exists()) {
				return;
			}
			String archiveSign = UpdateHelper.getArchiveSignature(context, apkFile.getAbsolutePath());
			if (archiveSign == null
					|| !archiveSign.equals(UpdateHelper.getInstalledSignature(context, context.getPackageName()))) {
				return;
			}
			installApk(context, apkFile);
		}
		
		public void installApk(final Context context, File file) {
			try {
				// Saves the id under the downloadId key before asking PermissionHelper to install;
				// if permission is denied, a toast is shown instead.
				PrefsUtils.put(context, "downloadId", (int)downloadId);
				PermissionHelper.with(context).install().file(file).onDenied(new PermissionCallback<File>() {
					@Override
					public void onAction(File file) {
						ToastUtils2.showText(context, "安装失败，请检查权限设置");
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * 根据下载结果，区分处理
		 */
		private void handleDownloadStatus(final Context context, long downloadId) {
			
			DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor cursor = mDownloadManager.query(query);
			try {
				// An empty cursor, e.g. for a removed download, leads to no action.
				if (cursor != null && cursor.moveToFirst()) {
					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					String toURL = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
					switch (status) {
					// Paused and pending fall through to the running case, so they also log the
					// following labels and do nothing else.
					case DownloadManager.STATUS_PAUSED:
						FxLogger.debug("STATUS_PAUSED", new Object[0]);
					case DownloadManager.STATUS_PENDING:
						FxLogger.debug("STATUS_PENDING", new Object[0]);
					case DownloadManager.STATUS_RUNNING:
						//正在下载，不做任何事情  
						FxLogger.debug("STATUS_RUNNING", new Object[0]);
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						//完成  
						FxLogger.debug("下载完成", new Object[0]);
						String fromURL = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						String fileURL = (TextUtils.isEmpty(fromURL))
							? filePath
							: ((fromURL.startsWith("file://"))
								? fromURL.substring("file://".length()) : fromURL);
						
						// A null digest means the archive cannot be parsed and is treated as a
						// failed download: the record is removed and the original URI opens in the
						// browser.
						String updatePackageSign = UpdateHelper.getArchiveSignature(context, fileURL);
						if (updatePackageSign == null) {
							ToastUtils2.show(context, "晨光课堂更新安装包下载失败,请重新下载!");
							mDownloadManager.remove(downloadId);
							UpdateHelper.openInBrowser(context,toURL);
						} else if(!updatePackageSign.equals(UpdateHelper.getInstalledSignature(context, context.getPackageName()))) {
							// On a signature mismatch only a toast is shown; the downloaded file
							// and record are kept.
							ToastUtils2.show(context, "晨光课堂更新安装包与当前签名不一置!请卸载当前应用再安装。");
						} else {
							// installFromPath repeats the existence and signature check before
							// installing.
							installFromPath(context, fileURL);
						}
						break;
					// A failed download removes its record and hands the original URI to the
					// browser.
					case DownloadManager.STATUS_FAILED:
						ToastUtils2.show(context, "晨光课堂更新安装包下载失败,请重新下载!");
						mDownloadManager.remove(downloadId);
						UpdateHelper.openInBrowser(context,toURL);
						break;
					}
				}
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	/**
	 * 读取安装包的签名摘要
	 */
	static String getArchiveSignature(Context context, String archiveFilePath) {
		// Parses the APK at the path without installing it and returns the digest of its first
		// signature, or null if parsing fails or no signature is present.
		PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(archiveFilePath, PackageManager.GET_SIGNATURES);
		//注意第二个参数. 别忘了传入
		if(null != packageInfo && packageInfo.signatures != null && packageInfo.signatures.length > 0) {
			return Md5Utils.digest(packageInfo.signatures[0].toByteArray());
		}
		return null;
	}
	
    /**
     * Gives the same digest for an installed package, or null if the package is missing; both
     * methods digest only the first signature, so their results can be compared directly.
     */
    static String getInstalledSignature(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if(null != packageInfo && packageInfo.signatures != null && packageInfo.signatures.length > 0) {
            	//第一个参数是要查看的应用包名.第二个参数是要查看的信息类型,这里是看签名获取PackageInfo的方法与获取ApplicationInfo的方法不一样,注意看API
                //注意可能抛异常因为有可能改包名的应用不存在
                return Md5Utils.digest(packageInfo.signatures[0].toByteArray());  
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    } 
}
