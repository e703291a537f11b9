/*
 * Mirrors network videos into a cache directory. getProxyUrl returns the finished local file if
 * one exists; otherwise it starts a background download and returns the address unchanged so
 * playback streams meanwhile. Each address maps to an MD5-named .download file that grows across
 * attempts through HTTP Range requests and is renamed to .mp4 only after the body has been read to
 * its end. A two-thread pool runs Download tasks, the downloads map keeps at most one per address,
 * and listeners are matched by address and called on the download thread.
 */
package com.zaltatro.svplayer.videocache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络视频的本地缓存：播放网络地址时在后台把视频下载到缓存目录（断点续传），
 * 下载完成后同一地址直接播放本地文件。下载进度和错误按地址通知监听者。
 */
public class VideoProxy {

    /**
     * Attempts per download task. Network errors and 416 responses use up an attempt, while a file
     * error ends the task at once.
     */
    private static final int MAX_RETRY = 3;
    /**
     * Applies both to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * null turns caching off: getFinishedPath returns null and start does nothing.
     */
    private final File cacheDir;
    /**
     * At most two downloads transfer at the same time; further ones wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Maps each address to its running or queued task; start checks it so the same address is not
     * downloaded twice at once.
     */
    private final Map<String, Download> downloads = new ConcurrentHashMap<String, Download>();
    private final CopyOnWriteArrayList<Entry<DownLoadProgressListener>> progressListeners = new CopyOnWriteArrayList<Entry<DownLoadProgressListener>>();
    private final CopyOnWriteArrayList<Entry<HttpProxyCacheListener>> stateListeners = new CopyOnWriteArrayList<Entry<HttpProxyCacheListener>>();

    /**
     * Pairs a listener with the address it wants to hear about; the same listener may be
     * registered for several addresses.
     */
    private static class Entry<L> {
        final L listener;
        final String url;

        Entry(L listener, String url) {
            this.listener = listener;
            this.url = url;
        }
    }

    public VideoProxy(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** 已下载完成时返回本地文件路径，否则开始缓存并返回原地址 */
    public String getProxyUrl(String url) {
        // A finished copy wins; only when there is none does an HTTP address start caching.
        String finished = getFinishedPath(url);
        if (finished != null) {
            return finished;
        }
        if (HttpUtils.isHTTPSource(url)) {
            start(url);
        }
        return url;
    }

    /** 下载完成的本地文件路径；未完成为null */
    public String getFinishedPath(String url) {
        if (url == null || cacheDir == null) {
            return null;
        }
        File file = cacheFile(url);
        // Any non-empty file under the .mp4 name counts as finished, because a download is renamed
        // to that name only at its end.
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : null;
    }

    File cacheFile(String url) {
        // The MD5 covers the full address, so addresses that differ only in their query get
        // separate files.
        return new File(cacheDir, md5(url) + ".mp4");
    }

    private File tempFile(String url) {
        return new File(cacheDir, md5(url) + ".download");
    }

    /**
     * synchronized makes the check and the put a single step, so two callers for the same address
     * start only one task.
     */
    public synchronized void start(String url) {
        if (cacheDir == null || downloads.containsKey(url)) {
            return;
        }
        Download download = new Download(url);
        downloads.put(url, download);
        executor.execute(download);
    }

    /** 停止该地址的下载，已下载的部分保留，下次继续 */
    public void shutdown(String url) {
        // Removing the entry lets a later start create a new task that resumes from the .download
        // file; the old task sees cancelled after its next read and stops.
        Download download = url == null ? null : downloads.remove(url);
        if (download != null) {
            download.cancelled = true;
        }
    }

    public void registerProgressListener(DownLoadProgressListener listener, String url) {
        if (listener != null) {
            progressListeners.add(new Entry<DownLoadProgressListener>(listener, url));
        }
    }

    public void unregisterProgressListener(DownLoadProgressListener listener) {
        // Removes every entry of this listener across all addresses. The CopyOnWriteArrayList loop
        // walks a snapshot, so removing during it is allowed.
        for (Entry<DownLoadProgressListener> entry : progressListeners) {
            if (entry.listener == listener) {
                progressListeners.remove(entry);
            }
        }
    }

    public void registerHttpProxyCacheListener(HttpProxyCacheListener listener, String url) {
        if (listener != null) {
            stateListeners.add(new Entry<HttpProxyCacheListener>(listener, url));
        }
    }

    public void unregisterHttpProxyCacheListener(HttpProxyCacheListener listener) {
        for (Entry<HttpProxyCacheListener> entry : stateListeners) {
            if (entry.listener == listener) {
                stateListeners.remove(entry);
            }
        }
    }

    /**
     * Runs on the download thread, so listeners have to move any UI work to the main thread
     * themselves.
     */
    private void notifyProgress(String url, int percent, float speed) {
        for (Entry<DownLoadProgressListener> entry : progressListeners) {
            if (url.equals(entry.url)) {
                entry.listener.onProgress(url, percent, speed);
            }
        }
    }

    private void notifyState(String url, int state) {
        for (Entry<HttpProxyCacheListener> entry : stateListeners) {
            if (url.equals(entry.url)) {
                entry.listener.onHttpProxyState(url, state);
            }
        }
    }

    private class Download implements Runnable {
        final String url;
        volatile boolean cancelled;

        Download(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                // The loop stops early once cancelled. fetch returns true both on completion and
                // on cancel, and either ends the task.
                for (int attempt = 0; attempt < MAX_RETRY && !cancelled; attempt++) {
                    try {
                        if (fetch()) {
                            return;
                        }
                    } catch (RangeException e) {
                        // 416 means the saved offset lies beyond the file, so the partial file is
                        // dropped and the next attempt starts from 0.
                        tempFile(url).delete();
                        notifyState(url, HttpProxyCacheListener.ERROR_HTTP_OUT_OF_RANGE);
                    } catch (FileException e) {
                        // Disk problems are not retried.
                        notifyState(url, HttpProxyCacheListener.ERROR_FILE);
                        return;
                    } catch (IOException e) {
                        // 网络错误，重试
                    }
                }
                // Reached after MAX_RETRY failed attempts; a cancelled task ends without
                // reporting.
                if (!cancelled) {
                    notifyState(url, HttpProxyCacheListener.ERROR_HTTP_OUT_OF_COUNT);
                }
            } finally {
                // The two-argument remove drops only this task, so an entry that a newer start
                // made for the same address after shutdown is kept.
                downloads.remove(url, this);
            }
        }

        /** @return 下载完成（或已取消）时为true */
        private boolean fetch() throws IOException {
            // A missing cache directory that cannot be created counts as a file error.
            if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
                throw new FileException();
            }
            File temp = tempFile(url);
            // The resume point is the number of bytes already in the .download file, or 0 when the
            // file does not exist.
            long offset = temp.length();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (offset > 0) {
                // The open-ended range asks the server for everything from offset onward.
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            try {
                int code = connection.getResponseCode();
                if (code == 416) {
                    throw new RangeException();
                }
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                // 200 means the server ignored the range and is sending the whole file, so writing
                // restarts at 0 and the file is truncated below.
                if (code == HttpURLConnection.HTTP_OK) {
                    offset = 0;
                }
                long length = connection.getContentLength();
                // Expected final size: for example, offset 1,000,000 plus a Content-Length of
                // 4,000,000 gives 5,000,000. When the length is unknown the value is -1, which
                // turns off both the percent and the size check.
                long total = length < 0 ? -1 : offset + length;
                RandomAccessFile out;
                try {
                    out = new RandomAccessFile(temp, "rw");
                    // setLength cuts the file to offset, dropping stale bytes left by an earlier,
                    // longer file.
                    out.setLength(offset);
                    out.seek(offset);
                } catch (IOException e) {
                    throw new FileException();
                }
                InputStream in = connection.getInputStream();
                try {
                    byte[] buffer = new byte[16 * 1024];
                    long done = offset;
                    long startTime = System.currentTimeMillis();
                    int lastPercent = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Cancel is checked after each read, and the partial file stays in place
                        // for a later resume.
                        if (cancelled) {
                            return true;
                        }
                        try {
                            out.write(buffer, 0, n);
                        } catch (IOException e) {
                            throw new FileException();
                        }
                        done += n;
                        if (total > 0) {
                            // Capped at 99 so that 100 is sent only after the rename; 2,500,000
                            // done of 5,000,000 gives 50. A notification goes out only when the
                            // whole percent changes.
                            int percent = (int) Math.min(99, done * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                long elapsed = Math.max(1, System.currentTimeMillis() - startTime);
                                // Speed in KB/s counts only the bytes of this attempt: 512,000 new
                                // bytes in 2,000 ms give 500 KB × 1000 / 2000 = 250 KB/s. An
                                // elapsed time of at least 1 ms avoids dividing by zero.
                                notifyProgress(url, percent, (done - offset) / 1024f * 1000f / elapsed);
                            }
                        }
                    }
                } finally {
                    in.close();
                    out.close();
                }
                // A short body, such as from a dropped connection, counts as a network error, and
                // the next attempt resumes from the new length.
                if (total > 0 && temp.length() != total) {
                    throw new IOException("incomplete");
                }
                // The rename is what publishes the file to getFinishedPath; if it fails, it is
                // treated as a file error.
                if (!temp.renameTo(cacheFile(url))) {
                    throw new FileException();
                }
                // The final notification reports 100 with speed 0.
                notifyProgress(url, 100, 0);
                return true;
            } finally {
                connection.disconnect();
            }
        }
    }

    private static class RangeException extends IOException {
    }

    private static class FileException extends IOException {
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the address's UTF-8 bytes; if that fails, the
     * string hash code is used as the name instead.
     */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
