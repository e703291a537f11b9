/*
 * Runs each queued upload either as a single-request image upload or as a sequential multipart
 * upload whose chunk size adapts to how long the last chunk took. A chunked upload reads the file
 * part by part and sends each part through one ChunkUploadRequest, moving uploadOffset forward
 * only on success. It then finishes with a complete request that carries the file's MD5 and the
 * part count. The timing, offset, size and chunkSize fields are per-instance state reset at the
 * start of each chunked upload. Cancelling sets a flag on the task that is checked before each
 * chunk, and every path ends with listener.onSuccess after onError or onResume.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.base.config.DkConfigHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.upload.callback.UploadListener;
import com.zaltatro.shortvideo.common.upload.model.BaseUpload;
import com.zaltatro.shortvideo.common.upload.model.UploadInfo;
import com.zaltatro.shortvideo.common.upload.model.UploadQueue;
import com.zaltatro.shortvideo.common.util.IoUtils;
import com.zaltatro.shortvideo.common.util.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask2 extends UploadQueue {

    /**
     * Floor of 20480 bytes, and also the base chunk size for network types without a special case.
     */
    private static int MIN_CHUNK_SIZE = 20 * 1024;

    private static int INITIAL_CHUNK_SIZE = 40 * 1024;

    /**
     * Ceiling for adapted sizes; the tail merge in adaptChunkSize can still produce a larger final
     * chunk.
     */
    private static int MAX_CHUNK_SIZE = 1024 * 1024;

    /**
     * This and the following limits are the upper edges, in milliseconds, of the duration bands
     * used by adaptChunkSize.
     */
    private static int FAST_CHUNK_MS = 1500;

    private static int NORMAL_CHUNK_MS = 2500;

    private static int SLOW_CHUNK_MS = 3000;

    private static int VERY_SLOW_CHUNK_MS = 4000;

    private long lastChunkDuration = 0;
    private long lastChunkEndTime = 0;
    private long lastChunkStartTime = 0;
    private long chunkSize = 0;
    private long uploadOffset = 0;

    private long fileSize = 0;

    @Override
    public void onStarted(BaseUpload task) {
        startUpload(task);
    }

    /**
     * A running upload that is removed from the queue stops its worker like a stopped one.
     */
    @Override
    public void onFinished(BaseUpload task) {
        onStopped(task);
    }

    @Override
    public void onStopped(BaseUpload task) {
        // Only sets the flag; the chunk loop sees it before the next chunk, so a part already
        // being sent still completes.
        if (null != task) {
            task.isCancelUpload = true;
        }
    }

    private void startUpload(BaseUpload task) {
        // Clears a flag left by an earlier stop so that a restarted task runs.
        task.isCancelUpload = false;
        if (task.isChunkUpload) {   //分片上传
            uploadByChunk(task);
        } else {
            uploadImage(task);
        }
    }

    /**
     * 分片上传文件
     *
     * @param upload 上传数据
     */
    private void uploadByChunk(final BaseUpload upload) {
        final ChunkUploadRequest chunkUploadRequest = new ChunkUploadRequest(upload);
        //提供给上传数据重试次数
        chunkUploadRequest.setMaxRetryCount(DkConfigHelper.getInt("opus_upload_retry_count", 3));

        final UploadListener listener = getListener();
        upload.runUpload();
        if (listener != null) {
            listener.onStart(upload);
        }
        // The size is read once, so chunk sizing and the loop bound don't shift if upload.size
        // changes.
        final long sizeSnapshot = upload.size;
        initChunkSize(sizeSnapshot);

        long totalTime = 0;
        fileSize = 0;
        uploadOffset = 0;
        lastChunkStartTime = 0;
        lastChunkEndTime = 0;

        final AtomicBoolean failed = new AtomicBoolean(false);
        // Counts the parts sent and is passed to completeUpload as the part total.
        int partNumber = 0;

        try {
            fileSize = sizeSnapshot;
            if (null != listener) {
                listener.onProgress(upload, 0f, upload.currentSize);
            }
            RandomAccessFile accessFile = null;

            while (uploadOffset < fileSize) {
                if (upload.isCancelUpload) {
                    upload.failedUpload();
                    if (null != listener) {
                        listener.onError(upload, false, "取消上传", 880002);
                        listener.onSuccess(upload);
                    }
                    return;
                }

                if (failed.get()) {
                    break;
                }

                // Opened on the first pass and reused for every part and every retry.
                if (accessFile == null) {
                    accessFile = new RandomAccessFile(upload.path, "r");
                }
                // Skipped for the first chunk, which uses the network-based initial size without
                // any tail merge.
                if (lastChunkStartTime != 0) {
                    adaptChunkSize();
                }
                byte[] data = IoUtils.readFully(accessFile, uploadOffset, (int) chunkSize);
                final int length = data.length;
                partNumber++;

                lastChunkStartTime = System.currentTimeMillis();
                final int finalPartNumber = partNumber;
                // The third argument is the part's end offset, which ChunkUploadRequest compares
                // with the server's reported total length.
                chunkUploadRequest.setChunkData(data, finalPartNumber, uploadOffset + length);

                final RandomAccessFile finalAccessFile = accessFile;
                // The callback rereads the same bytes at the unchanged uploadOffset with the same
                // length, so a retried part keeps its number and content. It also resets chunkSize
                // to the network base, which adaptChunkSize then starts from. It returns false
                // only when the reread throws.
                UploadInfo result = chunkUploadRequest.uploadChunk(new ChunkUploadRequest.RetryCallback() {
                    @Override
                    public boolean shouldRetry() {
                        try {
                            upload.isNetRetry = true;
                            initChunkSize(sizeSnapshot);
                            byte[] data = IoUtils.readFully(finalAccessFile, uploadOffset, length);
                            chunkUploadRequest.setChunkData(data, finalPartNumber, uploadOffset + length);
                            return true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
                // The measured duration includes any retries and the progress query.
                lastChunkEndTime = System.currentTimeMillis();
                lastChunkDuration = lastChunkEndTime == 0 ? 0 : lastChunkEndTime - lastChunkStartTime;
                totalTime += lastChunkDuration;
                FxLogger.debug("CHQ", "new_upload chunkLength = " + chunkSize + "  chunkUploadTime = " + lastChunkDuration + "  offset = " + uploadOffset + "  length = " + length);
                if (result.isValid()) {
                    //upload file progress
                    uploadOffset += length;
                    // Percentage of the snapshot size, rounded and capped at 100; for example,
                    // 512000 of 2048000 bytes gives 25.
                    int progress = Math.round((uploadOffset * 100.0f) / fileSize);
                    upload.offsetUpload((int) uploadOffset);
                    if (listener != null) {
                        listener.onProgress(upload, progress > 100 ? 100 : progress, upload.currentSize);
                    }
                } else {
                    // The flag is also read by the log in finally.
                    failed.lazySet(true);
                    upload.failedUpload();
                    if (listener != null) {
                        listener.onError(upload, false, result.getKey(), result.getPriority());
                        listener.onSuccess(upload);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception, including a failure to open or read the file, is reported with code
            // 880002 and the exception message.
            e.printStackTrace();
            upload.failedUpload();
            if (listener != null) {
                listener.onError(upload, false, e.getMessage(), 880002);
                listener.onSuccess(upload);
            }
            return;
        } finally {
            // Runs on every exit, including the early returns for a cancel or a chunk failure.
            FxLogger.debug("CHQ", "upload2 动态块上传 Complete  isSucceed = " + !failed.get() + "  totalTime =" + totalTime);
        }

        // A task whose state reads as failed after the loop is reported as an error instead of
        // being completed.
        if (upload.isFailed()) {
            if (listener != null) {
                listener.onError(upload, false, "", 880002);
                listener.onSuccess(upload);
            }
            return;
        }

        String md5 = "";
        try {
            // If the MD5 fails, the empty string is kept and completion still goes ahead.
            md5 = Md5Utils.md5(new File(upload.path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        completeUpload(upload, md5, partNumber);
    }

    private void initChunkSize(long size) {
        chunkSize = calculateChunkSize(size);
    }

    /**
     * 完成上传
     */
    private void completeUpload(BaseUpload upload, String md5, int partNumber) {
        try {
            UploadResponseHandler responseHandler = new MultipartCompleteRequest(upload.host, "" + upload.uploadId, upload.auth, upload.fileName, partNumber, md5).complete();
            UploadCompleteResponse json = null;
            if (responseHandler.success) {
                json = JsonUtils2.fromJson(responseHandler.responseBody, UploadCompleteResponse.class);
            }

            // An HTTP 200 with a bad body reports the error_code from the body and false as the
            // second argument; any other status is itself the code, with true; for example, status
            // 500 gives onError(upload, true, body, 500).
            if (json == null || json.getError_code() != 0) {
                int errorCode = responseHandler.statusCode;
                upload.failedUpload();
                getListener().onError(upload, errorCode != 200, responseHandler.responseBody, errorCode == 200 ? parseErrorCode(responseHandler.responseBody) : errorCode);
            } else {
                upload.successUpload();
                upload.link = json.getData().getXbssfilename();
                getListener().onResume(upload);
            }
        } catch (Exception e) {
            upload.failedUpload();
            getListener().onError(upload, false, e.getMessage(), 880002);
        } finally {
            // onSuccess runs in every outcome, after onError or onResume.
            getListener().onSuccess(upload);
        }
    }

    private void uploadImage(BaseUpload upload) {
        try {
            FileInputStream inputStream = new FileInputStream(upload.path);
            // The buffer is sized from available(), and the whole file is sent in one request.
            int len = inputStream.available();
            byte[] data = new byte[len];
            inputStream.read(data); //读数据
            BssUploadTask bssUploadTask = new BssUploadTask(upload.auth,
                    upload.fileName, upload.extendName, data);
            UploadResponseHandler uploadResponseHandler = bssUploadTask.upload();
            ImgUploadResponse json = null;
            if (uploadResponseHandler.success) {
                json = JsonUtils2
                        .fromJson(uploadResponseHandler.responseBody, ImgUploadResponse.class);
            }
            if (json == null || json.getError_code() != 0) {
                int errorCode = uploadResponseHandler.statusCode;
                upload.failedUpload();
                getListener().onError(upload, errorCode != 200,
                        uploadResponseHandler.responseBody, errorCode == 200 ? parseErrorCode(uploadResponseHandler.responseBody) : errorCode);
            } else {
                upload.successUpload();
                upload.link = json.getData().getXbssfilename();
                getListener().onResume(upload);
            }

        } catch (Exception e) {
            e.printStackTrace();
            upload.failedUpload();
            // Any exception is reported with a fixed message and code 880002.
            getListener().onError(upload, false, "上传封面失败", 880002);
        } finally {
            getListener().onSuccess(upload);
        }
    }

    private int parseErrorCode(String responseBody) {
        int result = 0;
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            result = jsonObject.getInt("error_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Network type 2 gives 102400 bytes, types 3 and 0 give 524288, and any other type gives
     * 20480. The result is capped at size; for example, a 307200-byte file on type 0 yields
     * 307200.
     */
    public long calculateChunkSize(long size) {
        int networkConnectType = NetworkUtil.getNetworkTypeCode(AppManager.getApplication());
        long chunkSize = MIN_CHUNK_SIZE;
        switch (networkConnectType) {
            case 2:
                chunkSize = MIN_CHUNK_SIZE * 5;
                break;
            case 3:
            case 0:
                chunkSize = 512 * 1024;
                break;
            default:
                break;
        }
        return chunkSize <= size ? chunkSize : size;
    }

    private void adaptChunkSize() {
        // Bands on the previous duration: up to 1500 ms doubles the size, up to 2500 ms grows it
        // by a quarter, up to 3000 ms keeps it, up to 4000 ms shrinks it by a quarter, and beyond
        // that resets it to the network base. A duration of 0 matches no band. For example, 100000
        // bytes that took 1200 ms becomes 200000.
        if (lastChunkDuration > 0 && lastChunkDuration <= FAST_CHUNK_MS) {
            chunkSize = chunkSize * 2;
        } else if (lastChunkDuration > FAST_CHUNK_MS && lastChunkDuration <= NORMAL_CHUNK_MS) {
            chunkSize = (long) (chunkSize * 1.25);
        } else if (lastChunkDuration > NORMAL_CHUNK_MS && lastChunkDuration <= SLOW_CHUNK_MS) {
            // keep the current size
        } else if (lastChunkDuration > SLOW_CHUNK_MS && lastChunkDuration <= VERY_SLOW_CHUNK_MS) {
            chunkSize = (long) (chunkSize * 0.75);
        } else if (lastChunkDuration > VERY_SLOW_CHUNK_MS) {
            initChunkSize(fileSize);
        }

        // Check minimum and maximum bounds
        if (chunkSize > MAX_CHUNK_SIZE) {
            chunkSize = MAX_CHUNK_SIZE;
        }
        if (chunkSize <= MIN_CHUNK_SIZE) {
            chunkSize = MIN_CHUNK_SIZE;
        }

        // Don't read past the end of the file; merge a small tail into this chunk
        long remainingBytes = fileSize - uploadOffset;
        // Raising the size to the floor can go past the remaining bytes, which this step corrects.
        if (uploadOffset + chunkSize > fileSize) {
            chunkSize = remainingBytes;
        }

        // If the bytes left after this chunk are under half a chunk, they join it: with 1000000
        // bytes, offset 700000 and a 250000 chunk, 50000 would remain, which is below 125000, so
        // the chunk becomes 300000. This can exceed MAX_CHUNK_SIZE.
        if (remainingBytes - chunkSize < (chunkSize * 0.50)) {
            chunkSize = remainingBytes;
        }
    }
}
