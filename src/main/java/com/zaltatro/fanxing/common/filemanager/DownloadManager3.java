/*
 * Queues file downloads, runs at most one at a time on a background pool, and reports every state
 * change through a main-looper Handler that saves to DownloadDao and broadcasts to the app. Tasks
 * enter through addTask or addTaskToDirectory, pass through enqueue into waitingTasks, and a
 * what=100 message makes scheduleNext hand the head task to a worker that either downloads its url
 * directly or first requests a download address. The worker streams into a ".temp" file, resuming
 * with a Range header, and renames it into place after verification. Network changes and every
 * finished download post 100 again so the queue keeps moving, and release must be called to
 * unregister the receiver and stop the pool.
 */
package com.zaltatro.fanxing.common.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.common.internal.Preconditions;
import com.google.gson.Gson;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadInfo;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.common.filemanager.entity.ShortVideoDownloadInfo;
import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.fanxing.core.common.http.RequestParamsCompat;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.IoUtils;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

public class DownloadManager3
{
	private Context context;
	private ConnectivityManager connectivityManager;
	/**
	 * Static, so it is shared by every instance; scheduleNext creates it lazily and release shuts
	 * it down and nulls it, so a later scheduling pass builds a new one.
	 */
	private static ExecutorService threadPool; // 下载线程池

	private DownloadDao database; // 数据表
	/**
	 * Set true only by release and read through isReleased.
	 */
	private boolean released;

	/**
	 * Runs on the main looper: what 100 asks for a scheduling pass, 101 carries a full
	 * DownloadItem snapshot from buildMessage, and 102 carries a status-only change from
	 * markUnfinishedStopped; arg1 1 marks a silently deleted task and arg2 carries the error code.
	 */
	Handler.Callback messageCallback = new Handler.Callback()
	{
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 100) 
            {
                // Several triggers can post 100 in quick succession; dropping the pending ones
                // folds them into this single pass.
                handler.removeMessages(100);
                scheduleNext();
            }
            else if (msg.what == 101)
            {
                DownloadItem item = (DownloadItem) msg.obj;
                // A silent message comes from a task that deleteTask already removed, so its
                // record is deleted again instead of being saved, and no late status brings the
                // row back.
                if (item == null || msg.arg1 == 1) // 当对象为空或者进行静默删除
                {
                    if (msg.arg1 == 1 && item != null) // 先从数据表删除记录
                    {
						if (database.deleteRecord(item.getHash()) > 0)
                        {
                            sendDeleteBroadcast(item.getHash());
                        }
                    }
                    scheduleNext(); // 重新进行下载调度
                    return true;
                }

                // Status 5 is per-chunk progress, sent once per buffer read, so it reaches only
                // the broadcast and never the database or the scheduler.
                if (item.getStatus() != 5)
                {
                    // Statuses 0 to 4 are saved and trigger a scheduling pass; status 6, a refused
                    // type-1 task, matches no case and is only broadcast.
                    switch (item.getStatus())
                    {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // 更新状态到数据库
                            database.save(item);
                            // 重新启动一次任务调度
                            scheduleNext();
                            break;
                    }
                }

                if (item.getStatus() == 4)
                {
                	// The worker's error code (-1 to -6 depending on the failure path) travels in
                	// arg2 and is copied onto the item that receivers get.
                	item.setErrorCode(msg.arg2);
                }

                // 将广播发送出去
                sendChangeBroadcast(item);
             } 
            else if (msg.what == 102)
            {
                DownloadItem item = (DownloadItem) msg.obj;
                if (item != null)
                {
					// Only the status column is updated, so the other stored fields keep their
					// values.
					database.updateStatus(item.getHash(), item.getStatus());
                    sendChangeBroadcast(item);
                }
            }
            return true;
        }
    };
    private Handler handler;
	private Vector<DownloadTask> waitingTasks; // 等待的队列
	private Vector<DownloadTask> runningTasks; // 正在下载的队列

	public DownloadManager3(Context context)
	{
        // Binding the handler to the main looper serializes every database write and broadcast
        // coming from worker threads onto one thread.
        handler = new Handler(Looper.getMainLooper(), messageCallback);
        waitingTasks = new Vector<DownloadTask>();
        runningTasks = new Vector<DownloadTask>();

	    this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        database = new DownloadDao(context);
        // Each instance stays registered for connectivity changes until release calls
        // unregisterNetworkReceiver.
        registerNetworkReceiver();
    }

    private void registerNetworkReceiver()
    {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // A failed registration is swallowed; scheduling then happens only on adds and task
        // completions.
        try
        {
            context.registerReceiver(networkReceiver, filter);
        }
        catch (Exception e)
        {
        }
    }

    private void unregisterNetworkReceiver()
    {
        try
        {
            context.unregisterReceiver(networkReceiver);
        }
        catch (Exception e)
        {
        }
    }

    /**
	 * 添加任务（进行自动下载的）
	 * 
	 * @param url 下载地址
	 * @param hash MD5
	 */
	public void addTask(String url, String hash, String savePath, int taskType)
	{
		// Throws at once when url or savePath is null, with these texts as the exception messages.
		Preconditions.checkNotNull(url, "视频下载地址不能为空！");
		Preconditions.checkNotNull(savePath, "视频保存目录不能为空！");

		// 去重
		for (DownloadTask task : waitingTasks)
		{
			 // Duplicates are detected here by url, and only against waitingTasks.
			 if (url.equals(task.url))
			 {
                FxLogger.info("DownloadManager", "已存在相同的任务1");
				return;
			 }
		}

		File dir = new File(savePath);
		if (!dir.exists())
		{
			dir.mkdirs();
		}

        int dotIndex = url.lastIndexOf(".");
        String tmpExt = dotIndex > url.lastIndexOf("/") ? url.substring(dotIndex) : "";
		String saveName = Md5Utils.getMd5(url);
		if (!TextUtils.isEmpty(tmpExt))
		{
			saveName = saveName + tmpExt; // 保存名称用地址的MD5加上后缀名
		}
		String savePathFile = savePath + "/" + saveName;
		final DownloadTask task = new DownloadTask();
		task.url = url;
		task.hash = hash;
		task.saveName = saveName;
		task.savePath = savePathFile;
		task.taskType = taskType;

		File file = new File(savePathFile);
		// A file already on disk is reported as finished (status 1, resultCode 2) without being
		// queued and without any MD5 check.
		if (file.exists())
		{
			task.status = 1;
			task.resultCode = 2; // 文件已经存在
			handler.sendMessage(buildMessage(task));
		}
		else
		{
			// A type-1 task is not made to wait: if anything is running it is refused with status
			// 6.
			if (task.taskType == 1)
			{
				if (runningTasks.size() > 0) // 类型为1且已有任务在下载时，不加入队列
				{
					task.status = 6;
					handler.sendMessage(buildMessage(task));
					return;
				}
			}

			enqueue(task, false);
		}
	}
	
	/**
	 * 直接添加下载（非自动下载的）
	 * 
	 * @param task 下载任务
	 * @param topPriority true下载优先级提升到最高; false最底部进行排队
	 * @param saveDir 下载的文件要保存的目录
	 */
	public void addTaskToDirectory(DownloadTask task, boolean topPriority, File saveDir)
	{
		// The hash is required because both the duplicate check and the file name are derived from
		// it.
		if (null == task || null == saveDir || TextUtils.isEmpty(task.hash))
		{
			return;
		}

		// 去重
		for (DownloadTask t : waitingTasks)
		{
			if (task.hash.equals(t.hash))
			{
                FxLogger.info("DownloadManager", "已存在相同的任务1");
				return;
			}
		}

		// Unlike addTask, this path checks both queues, and it matches by hash.
		for (DownloadTask t : runningTasks)
		{
			if (task.hash.equals(t.hash))
			{
                FxLogger.info("DownloadManager", "已存在相同的任务2");
				return;
			}
		}

		if (!saveDir.exists())
		{
			saveDir.mkdirs();
		}

		// No extension is used, and the same hash always maps to the same file, so a re-added task
		// finds and resumes its earlier ".temp".
		String fileName = Md5Utils.getMd5(task.hash); // 文件名为hash的MD5
		File saveFile = new File(saveDir, fileName);
		task.savePath = saveFile.getAbsolutePath();
		enqueue(task, topPriority);
	}

    private void enqueue(final DownloadTask task, boolean topPriority)
    {
        // 显示等待
        task.status = 0;
        // The status-0 snapshot is posted before the task joins the queue, so the waiting state is
        // saved and broadcast first.
        handler.sendMessage(buildMessage(task));

        if (topPriority)
        {
            // The running task is removed rather than re-queued; its stopped flag ends its read
            // loop and it reports status 3, while its ".temp" stays so adding it again resumes
            // from there.
            waitingTasks.add(0, task);
            // 优先级提升到最高时，有正在进行中的任务，就停之
            if (runningTasks.size() >= 1)
            {
                DownloadTask pauseTask = runningTasks.get(0);
                removeTask(pauseTask.hash);
            }
        }
        else
        {
            waitingTasks.add(task);
        }

        FxLogger.debug("DownloadManager", "新增了任务，去检查队列");
        // Scheduling is deferred to the main thread, which also lets retryOffline call enqueue
        // from a worker thread.
        handler.sendEmptyMessage(100);
    }

	/**
	 * 添加任务信息
	 */
	public void addDownloadItem(String hash, String fileName, int totalSize, String savePath, int status, int downloadSize, String url, String coverUrl, int duration, int bitRate)
	{
		// Writes the record directly without starting a download, and broadcasts the re-read
		// record only when a row actually changed.
		int row = database.updateRecord(hash, fileName, totalSize, savePath, status, downloadSize, url, coverUrl, duration, bitRate);
		if (row > 0)
		{
			List<DownloadItem> list = database.queryItems(hash);
			if (null != list && list.size() > 0)
			{
				sendChangeBroadcast(list.get(0));
			}
		}
	}

	public void updateSingTime(String hash, long singTime)
	{
		database.updateSingTime(hash, singTime);
	}

	/**
	 * 移除任务（不删除已下载的文件）
	 * 
	 * @param hash 任务Hash
	 */
	public void removeTask(String hash)
	{
		removeTaskFromQueues(hash, null, false);
	}
	
	public void deleteTask(String hash)
	{
		// 静默删除
		String savePath = "";
		// The save path is read before deleteRecord, because afterwards the record can no longer
		// be queried.
		List<DownloadItem> list = database.queryItems(hash);
        if (list != null && list.size() > 0)
        {
        	for (DownloadItem item : list)
        	{
        		if (item.getHash().equals(hash))
        		{
        			savePath = item.getSavePath();
        			break;
        		}
        	}
        }
        
        int row = database.deleteRecord(hash);
       	if (row > 0)
       	{
       		sendDeleteBroadcast(hash); // 广播发出任务被删除的通知
       	}
		// With silent true, any later message from this task's worker carries arg1 1, so the
		// handler deletes rather than re-saves the record.
		removeTaskFromQueues(hash, savePath, true);
	}
	
	private boolean removeTaskFromQueues(String hash, String savePath, boolean silent)
	{
		boolean removed = false;
		Iterator<DownloadTask> iter = waitingTasks.iterator();
		while (iter.hasNext())
		{
			DownloadTask task = iter.next();
			if (hash.equals(task.hash))
			{
				iter.remove();
				// The worker's read loop checks stopped before each read, and closing the stream
				// ends a blocked read; the resulting exception reaches handleError, which sees
				// stopped and reports status 3.
				task.stopped = true;
				task.silent = silent;
				IoUtils.closeQuietly(task.inputStream);
				removed = true;
			}
		}

		iter = runningTasks.iterator();
		while (iter.hasNext())
		{
			DownloadTask task = iter.next();
			if (hash.equals(task.hash))
			{
				iter.remove();
				task.stopped = true;
				task.silent = silent;
				IoUtils.closeQuietly(task.inputStream);
				removed = true;
			}
		}

		// Files are deleted only in silent mode; removeTask leaves both the finished file and its
		// ".temp" on disk.
		if (silent)
		{
			if (!TextUtils.isEmpty(savePath))
			{
				FileUtils2.deleteFile(savePath);
				FileUtils2.deleteFile(savePath + ".temp"); // 进行中的文件也被删除
			}
		}

		return removed;
	}

	/**
	 * 没有任务在队列中时，将未完成的任务标记为停止
	 */
	public void markUnfinishedStopped()
	{
		List<DownloadItem> entities = database.queryAll();

		if (entities.isEmpty())
		{
			return;
		}

		// Runs only when both queues are empty, because otherwise statuses 0 and 2 may belong to
		// live tasks; statuses 0, 2 and 4 are then turned into 3 through what=102.
		if (runningTasks.isEmpty() && waitingTasks.isEmpty())
		{
			for (DownloadItem entity : entities)
			{
				int status = entity.getStatus();
				if (status == 0 || status == 2 || status == 4)
				{
					entity.setStatus(3); // 未完成任务的状态改为停止
					handler.sendMessage(obtainMessage(102, 0, entity, false));
				}
			}
		}
	}
	
	/**
	 * 是否有任务在下载或等待中
	 */
	public boolean hasTasks()
	{
		return !waitingTasks.isEmpty() || !runningTasks.isEmpty();
	}

	public void release()
    {
        unregisterNetworkReceiver();

		runningTasks.clear();
		waitingTasks.clear();
		if (threadPool != null)
		{
			// shutdownNow interrupts workers that are still running.
			threadPool.shutdownNow();
		}
		database.close();
		threadPool = null;

		released = true;
	}
	
	public boolean isReleased()
	{
		return released;
	}

	private boolean isNetworkAvailable()
	{
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null network (none active) and an unavailable one both count as offline.
        return networkInfo != null && networkInfo.isAvailable();
    }

	private void scheduleNext()
	{
		// 最多只能同时运行下载一个任务 
		if (runningTasks.size() >= 1)
		{
			// This keeps the single-download rule: no pass starts a task while runningTasks holds
			// one.
			return;
		}
		if (waitingTasks.isEmpty())
		{
			// The listener fires on each pass that finds nothing running and nothing waiting.
			if (queueEmptyListener != null)
			{
				queueEmptyListener.onQueueEmpty(this);
			}
			return;
		}

		// When offline, the task stays at the head of the queue; the network receiver posts 100 on
		// the next connectivity change.
		if (!isNetworkAvailable())
		{
			return;
		}

		final DownloadTask task = waitingTasks.remove(0);
		if (task == null)
		{
			FxLogger.debug("DownloadManager", "任务为null，去检查队列");
			handler.sendEmptyMessage(100);
			return;
		}
		if (threadPool == null)
		{
			// A cached pool makes threads on demand; concurrency is bounded by the one-running
			// rule above, not by the pool.
			threadPool = Executors.newCachedThreadPool();
		}
		threadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// Types 1 and 3 already carry a usable url; every other type first asks the server
				// for a download address.
				if (task.taskType == 1
						|| task.taskType == 3)
				{
					downloadVideo(task);
				}
				else
				{
				    requestSongInfo(task);
				}
			}
		});
	}

	/**
	 * 直接按任务的地址下载
	 */
	private void downloadVideo(DownloadTask task)
	{
		// Taking the running slot here is paired with removal in download's finally block.
		runningTasks.add(task);

        final DownloadInfo info = new DownloadInfo();
        info.fileName = task.saveName;
        info.url = task.url;
		download(task, info);
	}

	/**
	 * 从网络获取下载信息
	 */
	private void requestSongInfo(final DownloadTask task)
	{
		runningTasks.add(task);
		final String hash = task.hash;
		String url;
		RequestParamsCompat params = new RequestParamsCompat();
		// Short videos use their own cmd, pid, extra fields and endpoint; both branches sign the
		// request with the MD5 of the hash plus a fixed suffix as "key".
		if (task.shortVideo)
		{
			params.put("cmd", 21); // 短视频cmd是21
			params.put("hash", hash);
			params.put("key", Md5Utils.getMd5(hash + "SALT_V2_PLACEHOLDER"));
			params.put("pid", 23); // 短视频pid是23

			params.put("behavior", "play");
			params.put("module", "");
			url = "http://tracker.example/i/v2/";
		}
		else
		{
			params.put("cmd", task.cmdType);
			params.put("hash", hash);
			params.put("key", Md5Utils.getMd5(hash + "SALT_PLACEHOLDER"));
			params.put("pid", 1);
			url = "http://tracker.example/i/";
		}
		
		// The query string is appended by hand because HttpUtils2.get receives only the url.
		url = url + "?" + params.getParamString().trim();

        HttpUtils2.get(url, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                handleResult(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                Gson gson = new Gson();
                try
                {
                    DownloadInfo info = null;
                    if (task.shortVideo) // 短视频的数据处理
                    {
                        ShortVideoDownloadInfo sinfo = gson.fromJson(responseString, ShortVideoDownloadInfo.class);
                        info = sinfo.convertInfo();
                    }
                    else
                    {
                    	info = gson.fromJson(responseString, DownloadInfo.class);
                    }

                    // Only status 1 in the reply means a usable address; anything else, or a parse
                    // failure, ends the task with error -1 and no re-queue.
                    if (info == null || info.status != 1)
                    {
                        handleResult(true);
                    }
                    else // 进行正式下载
                    {
                        download(task, info);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    handleResult(true);
                }
            }

            // bUnetwork true means the server did reply, so only a transport failure (false) may
            // re-queue; when offline, retryOffline re-queues the task and the error is -2,
            // otherwise it is -1.
            private void handleResult(boolean bUnetwork)
            {
                runningTasks.remove(task);
                task.retryCount++;
                if (!bUnetwork && retryOffline(task))
                {
                    task.status = 4;
					handler.sendMessage(buildMessage(-2, task));
                }
                else
                {
                    task.status = 4;
                    handler.sendMessage(buildMessage(-1, task));
                }
            }
        });
    }

    /**
     * 下载文件
     */
    private void download(DownloadTask task, DownloadInfo info)
    {
		final String hash = task.hash;
		final File file = new File(task.savePath);
		// Metadata is copied before the first status message so every snapshot carries size, name,
		// duration and bit rate.
		task.totalSize = info.fileSize;
		task.fileName = info.fileName;
		task.duration = info.timeLength;
		task.bitRate = info.bitRate;
        
        // 判断文件是否已经下载
        if (file.exists())
        {
            // An existing final file is accepted only if its MD5 equals the hash; otherwise it is
            // downloaded again.
            if (checkMd5(hash, file))
            {
                // 如果文件已经下载完成了，不再下载
                runningTasks.remove(task);
                task.status = 1;
                handler.sendMessage(buildMessage(task));
                return;
            }
        }

        task.status = 2;
        handler.sendMessage(buildMessage(task));

        File tmpFile = new File(file.getAbsolutePath() + ".temp");
		// length() is 0 for a missing file, so Range is sent only for a non-empty partial file: a
		// 1,048,576-byte ".temp" gives "bytes=1048576-".
		long tmpLen = tmpFile.length();

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder().connectTimeout(25, TimeUnit.SECONDS).readTimeout(25, TimeUnit.SECONDS).writeTimeout(25, TimeUnit.SECONDS);
        Request.Builder aBuilder = new Request.Builder().url(info.url);
        if (tmpFile.exists() && tmpLen > 0)
        {
			task.downloadedBytes = (int) tmpLen;
            aBuilder.header("Range", "bytes=" + tmpLen + "-");
        }

        Request request = aBuilder.build();

        try
        {
			OkHttpClient client = httpBuilder.build();
			Response response = client.newCall(request).execute();
            // 206 means the server honoured Range; 200 means it sent the whole file, which
            // writeResponse then writes from the start.
            if (response.code() == 200 || response.code() == 206)
            {
                writeResponse(response, task, tmpFile, file);
            } 
            else
            {
            	// Any other code discards the partial file so the next attempt starts from zero,
            	// and reports error -3.
            	FileUtils2.deleteFile(tmpFile.getAbsolutePath()); // 删除临时文件，下一次重新下载
                task.status = 4;
                handler.sendMessage(buildMessage(-3, task));
            }
        }
		catch (ConnectTimeoutException e)
		{
			task.status = 4;
			handler.sendMessage(buildMessage(-4, task));
		}
        catch (Exception e)
        {
			handleError(e, task);
        }
        finally
		{
			// Always runs, whatever the outcome, so the running slot is freed and the next queued
			// task gets a scheduling pass.
			runningTasks.remove(task);
			FxLogger.debug("DownloadManager", "任务完成，去检查队列");
			handler.sendEmptyMessage(100);
		}
    }

    private void writeResponse(Response response, DownloadTask task, File tmpFile, File file)
    {
        InputStream is = null;
		FileOutputStream os = null;
        try
        {
            // On 206 the stream appends to the ".temp"; on 200 it overwrites it and the resumed
            // byte count is reset to 0.
            boolean partial = response.code() == 206;
            if (!partial)
            {
                task.downloadedBytes = 0;
            }
            os = new FileOutputStream(tmpFile, partial); // 续传模式
			is = response.body().byteStream();
			task.inputStream = is;
			// The total is resumed bytes plus the body's remaining length: 1,048,576 resumed plus
			// 4,000,000 remaining gives 5,048,576.
			task.totalSize = task.downloadedBytes + (int) response.body().contentLength();
            // Each 100 KB read yields one status-5 progress message.
            byte[] buffer = new byte[100 * 1024];
            int cnt;
            while (!task.stopped && (cnt = is.read(buffer)) != -1) 
            {
                try 
                {
                    os.write(buffer, 0, cnt);
                } 
                catch (IOException e)
                {
                    task.status = 4;
					handler.sendMessage(buildMessage(-5, task));
                    break;
                }

				task.downloadedBytes += cnt; // 下载进度
				task.status = 5;
				handler.sendMessage(buildMessage(task));
            }
            
            // Completion is judged by byte count rather than end of stream; a stop that ends the
            // loop short of the total is reported as status 3.
            if (task.downloadedBytes >= task.totalSize)
            {
            	if (verifyTask(task, tmpFile))
				{
					// The old final file is removed first so the rename can put the verified
					// ".temp" in its place.
					if (file.exists())
					{
						file.delete();
					}
					tmpFile.renameTo(file);
                    FxLogger.info("DownloadManager", "download success:" + task.hash);
                    task.status = 1;
            		handler.sendMessage(buildMessage(task));
            	}
				else
				{
                    FxLogger.error("DownloadManager", "download verify fail:" + task.hash);
					tmpFile.delete();
                    task.status = 4;
                    handler.sendMessage(buildMessage(-6, task));
                }
            }
            else if (task.stopped)
            {
                FxLogger.info("DownloadManager", "download is stop:" + task.hash);
                task.status = 3;
                handler.sendMessage(buildMessage(task));
            }
        } 
        catch (Exception e)
        {
        	handleError(e, task);
        } 
        finally
        {
        	// Clearing the reference stops removeTaskFromQueues from later closing a stream that
        	// has already finished.
        	task.inputStream = null;
			IoUtils.closeQuietly(os);
			IoUtils.closeQuietly(is);
        }
    }

	private boolean checkMd5(String hash, File file) 
	{
		// An empty hash never matches, so an existing file is then always downloaded again.
		if (TextUtils.isEmpty(hash))
		{
			return false;
		}

        String md5 = Md5Utils.getFileMd5(file);
        return hash.equalsIgnoreCase(md5);
	}

	private boolean verifyTask(DownloadTask task, File file)
	{// 这里是校验下载的文件，不是校验获取地址的接口
		boolean verify = false;
		if (task == null || TextUtils.isEmpty(task.hash))
		{
			return verify;
		}

		// Only tasks whose cmdType is not "3" and whose taskType is not 1, 2 or 3 get an MD5
		// check; for example, taskType 0 with the default cmdType "4" is verified by MD5.
		if (!TextUtils.isEmpty(task.cmdType) && task.cmdType.equals("3"))
		{
			verify = true;
		}
		else if (task.taskType == 1
				|| task.taskType == 2
				|| task.taskType == 3)
		{
			verify = true;
		}
		else
		{
			String realHash = Md5Utils.getFileMd5(file);
			verify = task.hash.equalsIgnoreCase(realHash);
		}
		return verify;
	}

	private Message buildMessage(DownloadTask task)
	{
        return buildMessage(0, task);
    }
    
	private Message buildMessage(int arg2, DownloadTask task)
	{
		// The item is a snapshot, so the main thread reads values as of this call while the worker
		// keeps changing the task.
		DownloadItem item = new DownloadItem();
		item.setFileName(task.fileName);
        item.setHash(task.hash);
		item.setTotalSize(task.totalSize);
		item.setDownloadedSize(task.downloadedBytes);
		item.setSavePath(task.savePath);
		item.setUrl(task.url);
		item.setStatus(task.status);
		item.setDuration(task.duration);
		item.setBitRate(task.bitRate);
		item.setCoverUrl(task.coverUrl);
		item.setCoverPath(task.coverPath);
		item.setExtraCount(task.extraCount);
		item.setHidden(task.hidden ? 1 : 0);
        item.setResultCode(task.resultCode);
        item.setTaskType(task.taskType);
        // arg1 copies the task's silent flag, so once deleteTask marks a task every later message
        // from it is handled as a deletion.
        return obtainMessage(101, arg2, item, task.silent);
	}

	private Message obtainMessage(int what, int arg2, DownloadItem task, boolean silent)
	{
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = silent ? 1 : 0;
		msg.arg2 = arg2;
		msg.obj = task;
		return msg;
	}

    private void handleError(Exception e, DownloadTask task)
    {
    	// A stop requested through removeTaskFromQueues surfaces here as an exception and is
    	// reported as status 3, not as an error.
    	if (task.stopped)
    	{
    		 FxLogger.debug("DownloadManager", "已经停止下载!");
             task.status = 3;
    		 handler.sendMessage(buildMessage(task));
    	}
    	else
    	{
            task.retryCount++;
            if (retryOffline(task))
            {
                task.status = 4;
            	handler.sendMessage(buildMessage(-2, task));
            }
            else
            {
                task.status = 4;
            	handler.sendMessage(buildMessage(-3, task));
            }
    	}
    }

    private boolean retryOffline(DownloadTask task)
    {
        // Re-queues the task at the tail only when offline; the network receiver restarts it once
        // connectivity returns.
        if (!isNetworkAvailable())
        {
            enqueue(task, false);
            return true;
        }
        return false;
    }

    // 广播发出任务状态更改的通知
    protected void sendChangeBroadcast(DownloadItem item)
    {
        Intent intent = new Intent("com.zaltatro.fanxing.ACTION_DOWNLOAD_CHANGE");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("item", item);
        context.sendBroadcast(intent);
    }

	// 广播发出任务被删除的通知
	protected void sendDeleteBroadcast(String hash)
	{
        Intent intent = new Intent("com.zaltatro.fanxing.ACTION_DELETE_TASK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("hash", hash);
        context.sendBroadcast(intent);
    }

    public void setOnQueueEmptyListener(OnQueueEmptyListener listener)
    {
        queueEmptyListener = listener;
    }
    /**
     * 队列为空时的监听器
     */
    private OnQueueEmptyListener queueEmptyListener;

    /**
     * 队列为空时的监听器
     */
    public interface OnQueueEmptyListener
    {
		void onQueueEmpty(DownloadManager3 manager);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            FxLogger.debug("DownloadManager", "网络发现变化，去检查队列");
			// Every connectivity broadcast, including a lost connection, posts 100; scheduleNext
			// checks availability itself.
			handler.sendEmptyMessage(100);
        }
    };

    public static class DownloadTask
	{
		public String hash;
		public String url;
		private InputStream inputStream;
		public String savePath;
		public String saveName;
		public int totalSize; // 下载总大小
		public int downloadedBytes; // 已下载的大小
		public int status; // 0等待 1已完成 2下载中 3停止 4出错 5进度 6已有下载时未加入队列
		public int resultCode;
		public String fileName;
		public boolean shortVideo;
		/**
		 * Sent as "cmd" for non-short-video address lookups; the value "3" also skips file
		 * verification.
		 */
		public String cmdType = "4";
		public boolean hidden;
		public int duration; // 时长
		public int bitRate; // 比特率
		public String coverUrl;
		public String coverPath;
		public int extraCount;
        public int taskType; // 任务类型

		/**
		 * Volatile because removeTaskFromQueues writes these flags from the calling thread while
		 * the worker reads them.
		 */
		private volatile boolean stopped = false;
		private volatile boolean silent = false;
		/**
		 * Incremented on each failed attempt.
		 */
		private int retryCount = 0;
		
		/**
		 * Used only by addTask; other callers must supply a hash through the public constructor.
		 */
		private DownloadTask()
		{
		}

		public DownloadTask(String hash)
		{
			this.hash = hash;
		}
	}

}
