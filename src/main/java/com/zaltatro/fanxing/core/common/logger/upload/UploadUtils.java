/*
 * checkUpadte stores the directory in the shared singleton, raises mIsChecking and starts a single
 * worker thread. That thread does all file work synchronously, then fires network requests whose
 * callbacks carry the rest of the pass. For each zip group a switch lookup is sent. An open
 * switch's reply sends one offset lookup per file, and each offset reply starts doChunkUploadZip,
 * which re-invokes itself from every block reply. File suffixes hold the state between passes. A
 * PendingCounter counts unanswered switch and offset requests and clears mIsChecking at zero.
 */
package com.zaltatro.fanxing.core.common.logger.upload;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.logger.clean.LogFileCleaner;
import com.zaltatro.fanxing.core.common.logger.entity.LogFileUploadMsg;
import com.zaltatro.fanxing.core.common.logger.entity.LogSwitchStateMsg;
import com.zaltatro.fanxing.core.common.logger.entity.LogUploadPositionMsg;
import com.zaltatro.fanxing.core.common.logger.file.LogFileNames;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ZipUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol.TypedObjectCallback;
import com.zaltatro.fanxing.core.protocol.upload.FileUploadProtocol;
import com.zaltatro.fanxing.core.protocol.upload.SwitchStateProtocol;
import com.zaltatro.fanxing.core.protocol.upload.UploadPositionProtocol;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志文件上传类<br>
 * 1、检查缓存目录下是否有因为程序异常退出而残留的日志文件（写入标识），将其还原为 txt 日志；清除残留的压缩中文件<br>
 * 2、将 txt 日志按文件名上的时间戳分组压缩为 zip<br>
 * 3、检查每组日志的开关，如果关闭，则删除该组 zip 文件<br>
 * 4、向服务器报告每个 zip 文件的情况，服务器返回日志文件应该在哪个位置上传（起始位置）<br>
 * 5、最后，分块传送日志文件，上传完成、文件无效或重试失败时删除该文件<br>
 *
 */
@Deprecated
public enum UploadUtils {
    /**
     * The single instance owns mDir and mIsChecking, so every caller shares one directory and one
     * in-progress flag.
     */
    INSTANCE;

    private static final String TAG = "FxLogConfig-UploadUtils";
    private static final int NET_TYPE_WIFI = 0;
    private static final int NET_TYPE_OTHER = 0;
    private static final int NET_TYPE_NONE = -1;
    private static final int BLOCK_SIZE_WIFI = 100 * 1024; // wifi 100kb
    private static final int BLOCK_SIZE_OTHER = 50 * 1024; // other 50kb
    /**
     * Number of failed sends of one block that are allowed before the zip is deleted. A successful
     * block resets the count.
     */
    private static final int RETRY_COUNT = 3;

    private File mDir = null;
    /**
     * Raised in checkUpadte before the worker starts. It is cleared by the catch in
     * checkLoggerFile, by the finally in uploadZips when nothing is pending, or by protocolEnd
     * when the last pending request answers.
     */
    private boolean mIsChecking = false; // 防止多次同时检查上传（开启多个上传线程）

    /**
     * 日志文件上传方法
     * 
     * @param dir 日志缓存目录
     * @return true if start check uploading ,false if fail to start
     */
    public boolean checkUpadte(File dir) {
        // Refuses to start while a pass is running, for a null directory, or with no network, and
        // logs which of the three held.
        if (mIsChecking || null == dir || !NetworkUtils.isNetworkAvailable(AppManager.getApplication())) {
            FxLogger.debug(TAG, "checkUpadte fail,  mIsChecking:" + mIsChecking + ",cacheDir == null:" + (null == dir) + ","
                    + (!NetworkUtils.isNetworkAvailable(AppManager.getApplication())));
            return false;
        }
        // The flag is raised and mDir stored before start, so the worker reads this directory and
        // any call made meanwhile is refused.
        mIsChecking = true;
        mDir = dir;
        new CheckUpdateThread().start();
        return true;
    }

    /**
     * Groups txt files by the number before the first underscore, e.g. 5_1000.txt and 5_2000.txt
     * both go under key 5. Returns null for a null listing and an empty map for an empty one.
     */
    private HashMap<Long, ArrayList<File>> getLoggerMags(File[] txts) {
        if (null == txts) {
            return null;
        }
        HashMap<Long, ArrayList<File>> map = new HashMap<Long, ArrayList<File>>();
        for (File file : txts) {
            try {
                // 获取log文件名称上带有的时间戳
                Long key = LogFileNames.parseLoggerTimestamp(file);
                // A name that cannot be parsed can never be grouped or zipped, so the file is
                // deleted rather than found again on every pass.
                if (null == key) {
                    file.delete();
                    continue;
                }

                if (map.containsKey(key)) {
                    map.get(key).add(file);
                } else {
                    map.put(key, new ArrayList<File>());
                    map.get(key).add(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Same grouping for zips, keyed by the number buildZipName put in front, so all zips of one
     * group share one switch lookup.
     */
    private HashMap<Long, ArrayList<File>> getZipMags(File[] zips) {
        if (null == zips) {
            return null;
        }
        HashMap<Long, ArrayList<File>> map = new HashMap<Long, ArrayList<File>>();
        for (File file : zips) {
            try {
                // 获取zip文件名称上带有的时间戳
                Long key = LogFileNames.parseZipTimestamp(file);
                if (null == key) {
                    file.delete();
                    continue;
                }

                if (map.containsKey(key)) {
                    map.get(key).add(file);
                } else {
                    map.put(key, new ArrayList<File>());
                    map.get(key).add(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    private class CheckUpdateThread extends Thread {
        public CheckUpdateThread() {
            setName("FxLogConfig-CheckUpdateThread");
        }

        @Override
        public void run() {
            checkLoggerFile();
        }
    }

    /**
     * Runs on the worker thread. It recovers, groups and compresses files synchronously, then
     * hands off to uploadZips, whose callbacks finish the pass.
     */
    private void checkLoggerFile() {
        try {
            if (null == mDir) {
                throw new NullPointerException("cache dir is null");
            } else if (!mDir.isDirectory() || !mDir.exists()) {
                throw new Exception("cache dir is not a directory or not exists");
            }

            // 还原未保存的日志文件：将“正在写入”路径下残留的日志文件重命名，以便后续保存上传
            File[] loggingBakFiles = mDir.listFiles(LogFileNames.loggingFilter());
            if (null != loggingBakFiles) {
                for (File loggingBakFile : loggingBakFiles) {
                    try {
                        // E.g. 123.logging becomes 123_<now>.txt in the same directory, so the txt
                        // listing below includes it. If renameTo returns false, the file keeps its
                        // .logging name until a later pass.
                        loggingBakFile.renameTo(new File(loggingBakFile.getParentFile(), LogFileNames.buildTxtName(loggingBakFile)));
                    } catch (Exception e) {
                        FxLogger.error(TAG, e.toString(), e);
                    }
                }
            }

            // 筛选每个未保存且未上传的txt日志
            File[] txts = mDir.listFiles(LogFileNames.txtFilter());
            HashMap<Long, ArrayList<File>> logs = getLoggerMags(txts);

            // Every group is zipped before any upload starts, so uploadZips sees the zips made now
            // together with any left by earlier passes.
            for (Map.Entry<Long, ArrayList<File>> entry : logs.entrySet()) {
                zipLoggers(entry.getKey(), entry.getValue());
            }

            // 清除残留的压缩中文件，再上传已压缩完成的日志
            clearZippings();
            uploadZips();
        } catch (Exception e) {
            // Any failure before the upload step ends the pass here, and the flag is cleared so a
            // later checkUpadte can start.
            FxLogger.debug(TAG, "checkLoggerFile", e);
            mIsChecking = false;
        }

    }

    /**
     * Number of switch and offset requests in one uploadZips call that are still waiting for an
     * answer.
     */
    private class PendingCounter {
        public int count = 0;
    }

    /**
     * Seeds the count with the number of groups, since each group's switch reply ends its own
     * slot.
     */
    private void protocolStart(PendingCounter counter, int count) {
        counter.count = count;
    }

    /**
     * Adds one for each file whose offset request is about to be sent.
     */
    private void protocolStart(PendingCounter counter) {
        ++counter.count;
    }

    /**
     * A null counter counts as finished, as does any count at or below zero.
     */
    private boolean isProtocolEnd(PendingCounter counter) {
        return null == counter || counter.count <= 0;
    }

    /**
     * Each switch and offset callback path calls this. The call that brings the count to zero
     * clears mIsChecking.
     */
    private void protocolEnd(PendingCounter counter) {
        --counter.count;
        if (isProtocolEnd(counter)) {
            mIsChecking = false;
        }
    }

    /**
     * Sends one switch request per group, and from inside each reply one offset request per file.
     * Every answer arrives through callbacks, so this method returns before any upload is done.
     */
    private void uploadZips() {
        final PendingCounter counter = new PendingCounter();
        try {
            File[] zips = mDir.listFiles(LogFileNames.zipFilter());
            HashMap<Long, ArrayList<File>> logs = getZipMags(zips);
            // This early return still passes through the finally, where the zero count clears
            // mIsChecking.
            if (logs == null) {
                return;
            }
            // E.g. with 3 groups the count starts at 3. A group that sends 2 offset requests
            // raises it to 5, and its own end lowers it to 4. Each offset answer then lowers it by
            // one.
            protocolStart(counter, logs.size());

            for (Map.Entry<Long, ArrayList<File>> entry : logs.entrySet()) {
                final long key = entry.getKey();
                final ArrayList<File> files = entry.getValue();
                TypedObjectCallback<LogSwitchStateMsg> logStateForUploadCallback = new TypedObjectCallback<LogSwitchStateMsg>() {

                    @Override
                    public void onObjectSuccess(LogSwitchStateMsg logState) {
                        FxLogger.debug(TAG, "checkLoggerFile - LogSwitchStateProtocal - onSuccess:" + logState);
                        // The reply's id must equal the group key. A null or mismatched reply goes
                        // to this callback's onFail, which ends the group's slot.
                        if (null != logState && logState.kugouId == key) {
                            if (logState.status == LogSwitchStateMsg.STATUS_OPEN) {
                                // Outside Wi-Fi a Wi-Fi-only group is skipped for this pass, and
                                // its zips stay on disk.
                                if (logState.onlyWifi == LogSwitchStateMsg.STATUS_ONLY_WIFI && !NetworkUtils.isWifi(AppManager.getApplication())) {
                                    onFail(null, null);
                                    return;
                                }
                                for (final File file : files) {
                                    try {
                                        // A zip that cannot be read is deleted rather than
                                        // retried.
                                        final byte[] buffer = getFileBytes(file);
                                        if (null == buffer) {
                                            file.delete();
                                        } else {
                                            // Counted before the request is sent, so the group's
                                            // own protocolEnd below cannot reach zero while this
                                            // request is open.
                                            protocolStart(counter);

                                            // The upload name is the MD5 of the zip's bytes, so
                                            // the same content is always reported under the same
                                            // name, whatever the local file is called.
                                            final String fileName = Md5Utils.md5(buffer) + ".zip";
                                            new UploadPositionProtocol(AppManager.getApplication()).reportUploadPosition(fileName, key,
                                                    new TypedObjectCallback<LogUploadPositionMsg>() {

                                                        @Override
                                                        public void onObjectSuccess(LogUploadPositionMsg logUploadPosition) {
                                                            FxLogger.debug(TAG, "uploadZips - LogZipUploadPositionProtocol - onSuccess:"
                                                                    + logUploadPosition);
                                                            // The reply must echo the name that was asked about.
                                                            // Otherwise it is treated as a failure, and only the
                                                            // count is lowered.
                                                            if (null == logUploadPosition
                                                                    || TextUtils.isEmpty(logUploadPosition.fileName)
                                                                    || !logUploadPosition.fileName
                                                                            .equals(fileName)) {
                                                                onFail(null, null);
                                                                return;
                                                            }

                                                            // Starts at the offset the server gave. The network
                                                            // type read now is passed unchanged to every later
                                                            // block of this file.
                                                            doChunkUploadZip(key, fileName, logUploadPosition.position,
                                                                    buffer.length, getCurrentNetType(), buffer, file, 0);

                                                            // The counter stops tracking this file here; blocks
                                                            // sent by doChunkUploadZip are not counted.
                                                            protocolEnd(counter);
                                                        }

                                                        @Override
                                                        public void onNetworkError() {
                                                            FxLogger.debug(TAG, "uploadZips - LogZipUploadPositionProtocol - onNetworkError");
                                                            protocolEnd(counter);
                                                        }

                                                        @Override
                                                        public void onFail(Integer statusCode, String errorMassage) {
                                                            FxLogger.debug(TAG, "uploadZips - LogZipUploadPositionProtocol - onFail:" + statusCode + "," + errorMassage);
                                                            protocolEnd(counter);
                                                        }
                                                    });
                                        }
                                    } catch (Exception e) {
                                        FxLogger.error(TAG, "LogZipUploadPositionProtocol fail:" + file.getName(), e);
                                        protocolEnd(counter);
                                    }
                                }
                            } else {
                                // A closed switch deletes the whole group locally without
                                // uploading it.
                                LogFileCleaner.deleteFiles(files);
                            }
                            // Ends this group's own slot in the count.
                            protocolEnd(counter);
                        } else {
                            onFail(null, null);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        FxLogger.debug(TAG, "checkLoggerFile - LogSwitchStateProtocal - onNetworkError");
                        protocolEnd(counter);
                    }

                    @Override
                    public void onFail(Integer statusCode, String errorMassage) {
                        FxLogger.debug(TAG, "checkLoggerFile - LogSwitchStateProtocal - onFail:" + statusCode + "," + errorMassage);
                        protocolEnd(counter);
                    }
                };
                // One request per group is sent inside the loop; the count set above already
                // includes this group.
                new SwitchStateProtocol(AppManager.getApplication()).fetchSwitchState(key, logStateForUploadCallback);
            }
        } catch (Exception e) {
            FxLogger.error(TAG, "uploadZips fail", e);
        } finally {
            // Covers a missing listing, zero groups and an exception before any reply. When
            // requests are still pending, the last callback clears the flag instead.
            if (isProtocolEnd(counter)) {
                mIsChecking = false;
            }
        }
    }

    /**
     * Sends one block from position, then from its reply sends the next block, retries this one or
     * deletes the file. Each step is a new call made from an upload callback.
     */
    private void doChunkUploadZip(final long key, final String fileName, final long position, final long fileSize, final int netType,
            final byte[] fileBytes, final File file, final int tryCount) {
        // tryCount counts failures of the current block only: failures at 0, 1 and 2 lead to a
        // call with 3, which deletes the zip.
        if (tryCount >= RETRY_COUNT) {
            try {
                FxLogger.debug(TAG, "doChunkUploadZip - LogZipChunkUploadProtocol - retry 3s fail, delete it:" + file.getName());
                file.delete();
            } catch (Exception e) {
                FxLogger.error(TAG, e.toString(), e);
            }
            return;
        }

        // Bad arguments end the chain quietly and leave the file on disk.
        if (position < 0 || TextUtils.isEmpty(fileName) || null == fileBytes || file == null) {
            return;
        }

        // E.g. a 250000-byte zip at position 200000 with a 102400-byte block sends bytes 200000 to
        // 249999, which is 50000 bytes. At position 250000 the buffer is null, and the chain stops
        // without deleting the file.
        final byte[] buffer = getUploadBuffer(fileBytes, position, getCurrentBlockSize(netType));
        if (buffer == null) {
            return;
        }

        new FileUploadProtocol(AppManager.getApplication()).uploadFile(key, fileName, position, fileSize, netType, buffer,
                new TypedObjectCallback<LogFileUploadMsg>() {

                    @Override
                    public void onObjectSuccess(LogFileUploadMsg logFileUpload) {
                        FxLogger.debug(TAG, "doChunkUploadZip - LogZipChunkUploadProtocol - onSuccess:" + logFileUpload);
                        if (null == logFileUpload) {
                            onFail(null, null);
                            return;
                        }

                        try {
                            // Statuses -1 and 1 both delete the local zip. Status 0 continues from
                            // the offset the server now reports, not from position plus the block
                            // length.
                            switch (logFileUpload.status) {
                            case LogFileUploadMsg.STATUS_INVAILD_FILE_TOO_LAGER:
                            case LogFileUploadMsg.STATUS_UPLOAD_COMPLETE:
                                boolean deleted = file.delete();
                                FxLogger.debug(TAG, "msg:" + logFileUpload.status + "," + file.getName() + "," + deleted);
                                break;
                            case LogFileUploadMsg.STATUS_UPLOAD_SUCCESS:
                                // tryCount resets to 0 because this block was accepted.
                                doChunkUploadZip(key, fileName, logFileUpload.position, fileSize, netType, fileBytes, file, 0);
                                break;
                            default:
                                onFail(null, null);
                            }
                        } catch (Exception e) {
                            FxLogger.error(TAG, e.toString(), e);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        FxLogger.debug(TAG, "doChunkUploadZip - LogZipChunkUploadProtocol - onNetworkError");
                        // Network errors and failures both resend the same block from the same
                        // position, counting one more try.
                        doChunkUploadZip(key, fileName, position, fileSize, netType, fileBytes, file, tryCount + 1);
                    }

                    @Override
                    public void onFail(Integer statusCode, String errorMassage) {
                        FxLogger.debug(TAG, "doChunkUploadZip - LogZipChunkUploadProtocol - onFail:" + statusCode + "," + errorMassage);
                        doChunkUploadZip(key, fileName, position, fileSize, netType, fileBytes, file, tryCount + 1);
                    }
                });
    }

    /**
     * Copies up to blockSize bytes from position. Returns null when position is at or past the
     * end, or when the copy throws; a negative blockSize, for example, makes the allocation throw.
     */
    private byte[] getUploadBuffer(byte[] buffer, long position, int blockSize) {
        byte[] data = null;
        try {
            int totalSize = (int) (buffer.length - position);
            if (totalSize > 0) {
                int targetBlockSize = Math.min(totalSize, blockSize);
                byte[] block = new byte[targetBlockSize];
                System.arraycopy(buffer, (int) position, block, 0, targetBlockSize);
                data = block;
            }
        } catch (Exception e) {
            FxLogger.error(TAG, e.toString(), e);
        }
        return data;
    }

    /**
     * Removes each .zipping file, which a compression stopped before its rename leaves behind.
     */
    private void clearZippings() {
        File[] zippings = mDir.listFiles(LogFileNames.zippingFilter());
        LogFileCleaner.deleteFiles(zippings);
    }

    /**
     * Compresses one group, renames the result from .zipping to .zip, and deletes the txt files
     * only after that. A failure at any step therefore keeps the source logs for the next pass.
     */
    private void zipLoggers(long key, ArrayList<File> txts) {
        try {
            ZipUtils.zipFiles(txts, new File(mDir, LogFileNames.buildZippingName(key)));

            // 将 txt文件压缩成zip
            File zipping = new File(mDir, LogFileNames.buildZippingName(key));
            ZipUtils.zipFiles(txts, zipping);

            // 重命名
            File zipped = new File(mDir, LogFileNames.buildZipName(key));
            // The .zip name appears only after compression is complete. A crash before this point
            // leaves a .zipping file for clearZippings, not a partial zip to upload.
            if (!zipping.renameTo(zipped)) {
                throw new Exception("Error renaming file " + zipping + " to " + zipped + " for completion!");
            }

            // 删除原始txt文件
            LogFileCleaner.deleteFiles(txts);
        } catch (Exception e) {
            FxLogger.error(TAG, e.toString(), e);
        }
    }

    /**
     * 读取文件的全部字节
     * 
     * @param file 文件
     * @return 读取失败时返回 null
     */
    public byte[] getFileBytes(File file) {
        byte[] bytes = null;
        // Reads the file in 1000-byte pieces into memory. An empty file gives an empty array, not
        // null. A read error returns null once both streams are closed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
        FileInputStream in = null;
        try {
            byte[] b = new byte[1000];
            int n;
            in = new FileInputStream(file);
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
            bytes = out.toByteArray();
        } catch (Exception e) {
            FxLogger.error(TAG, e.toString(), e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * 获取当前网络制式
     * 
     * @return 0:WIFI 或其他可用网络，-1:无网络
     */
    public static int getCurrentNetType() {
        if (NetworkUtils.isWifi(AppManager.getApplication())) {
            return NET_TYPE_WIFI;
        } else if (NetworkUtils.isNetworkAvailable(AppManager.getApplication())) {
            return NET_TYPE_OTHER;
        } else {
            return NET_TYPE_NONE;
        }
    }

    /**
     * 获取当前网络的 上传块大小
     * 
     * @param netType 网络类型
     */
    public static int getCurrentBlockSize(int netType) {
        if (netType == NET_TYPE_WIFI) {
            return BLOCK_SIZE_WIFI;
        } else if (netType == NET_TYPE_NONE) {
            return BLOCK_SIZE_OTHER;
        }
        return -1;
    }
}
