package com.zaltatro.shortvideo.media.player.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The background audio (such as the accompaniment) of the edit preview: one MediaPlayer a file,
 * each playing its own range from readStartMs to readEndMs in step with the video position.
 */
public class AudioPlayEditor {
    private static final String TAG = AudioPlayEditor.class.getSimpleName();

    private static class Player {
        MediaPlayer mediaPlayer;
        long startMs;
        long endMs;
        boolean loop;
    }

    private final Map<String, Player> mPlayers = new LinkedHashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mPositionMs;

    /**
     * loop repeats the range while the video plays on; delayMs is not used (0).
     */
    public synchronized void addPlayer(String path, long readStartMs, long readEndMs, boolean loop, long delayMs) {
        removePlayer(path);
        Player player = new Player();
        player.startMs = Math.max(0, readStartMs);
        player.endMs = readEndMs;
        player.loop = loop;
        player.mediaPlayer = new MediaPlayer();
        try {
            player.mediaPlayer.setDataSource(path);
            player.mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            SVLog.e(TAG, "addPlayer error:" + e.getMessage());
            player.mediaPlayer.release();
            return;
        }
        player.mediaPlayer.seekTo((int) player.startMs);
        player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                synchronized (AudioPlayEditor.this) {
                    if (player.loop) {
                        mp.seekTo((int) player.startMs);
                        mp.start();
                        watchRangeEnd(player);
                    }
                }
            }
        });
        mPlayers.put(path, player);
    }

    private void removePlayer(String path) {
        Player old = mPlayers.remove(path);
        if (old != null) {
            mHandler.removeCallbacksAndMessages(old);
            old.mediaPlayer.release();
        }
    }

    /**
     * volume is a percentage of full level.
     */
    public synchronized void setPlayerVolume(String path, int volume) {
        Player player = mPlayers.get(path);
        if (player != null) {
            float level = Math.max(0f, Math.min(1f, volume / 100f));
            player.mediaPlayer.setVolume(level, level);
        }
    }

    public synchronized void start() {
        for (Player player : mPlayers.values()) {
            if (isInRange(player, mPositionMs)) {
                player.mediaPlayer.start();
                watchRangeEnd(player);
            }
        }
    }

    public synchronized void pause() {
        for (Player player : mPlayers.values()) {
            if (player.mediaPlayer.isPlaying()) {
                player.mediaPlayer.pause();
            }
        }
    }

    /**
     * Places every player at the video position positionMs.
     */
    public synchronized void seek(int positionMs) {
        mPositionMs = positionMs;
        for (Player player : mPlayers.values()) {
            player.mediaPlayer.seekTo((int) sourcePosition(player, positionMs));
            watchRangeEnd(player);
        }
    }

    public synchronized void stop() {
        for (Player player : mPlayers.values()) {
            if (player.mediaPlayer.isPlaying()) {
                player.mediaPlayer.pause();
            }
            player.mediaPlayer.seekTo((int) player.startMs);
        }
        mPositionMs = 0;
    }

    /**
     * Stops every player at once; positionMs is where the video stopped (-1 when unknown).
     */
    public synchronized void stopPlayAllPlayer(long positionMs) {
        stop();
    }

    public synchronized void release() {
        mHandler.removeCallbacksAndMessages(null);
        for (Player player : mPlayers.values()) {
            player.mediaPlayer.release();
        }
        mPlayers.clear();
    }

    /**
     * While a player with a range end plays, it is checked again when that end comes: there it
     * goes back to the range start if it loops, and pauses if not.
     */
    private void watchRangeEnd(final Player player) {
        mHandler.removeCallbacksAndMessages(player);
        if (rangeMs(player) == Long.MAX_VALUE || !player.mediaPlayer.isPlaying()) {
            return;
        }
        long leftMs = player.endMs - player.mediaPlayer.getCurrentPosition();
        if (leftMs <= 0 && player.loop) {
            player.mediaPlayer.seekTo((int) player.startMs);
            leftMs = rangeMs(player);
        } else if (leftMs <= 0) {
            player.mediaPlayer.pause();
            return;
        }
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                synchronized (AudioPlayEditor.this) {
                    watchRangeEnd(player);
                }
            }
        }, player, SystemClock.uptimeMillis() + leftMs);
    }

    private static long rangeMs(Player player) {
        return player.endMs > player.startMs ? player.endMs - player.startMs : Long.MAX_VALUE;
    }

    private static boolean isInRange(Player player, long positionMs) {
        return player.loop || positionMs < rangeMs(player);
    }

    private static long sourcePosition(Player player, long positionMs) {
        long range = rangeMs(player);
        long offset = player.loop && range != Long.MAX_VALUE ? positionMs % range : Math.min(positionMs, range);
        return player.startMs + offset;
    }
}
