/*
 * Plays one audio preview at a time through a MediaPlayer held by the getInstance singleton. It
 * polls the playback position to feed a progress listener and to cut or loop playback at the
 * audio's end mark, and it reports play statistics through AudioStatReportProtocol. play only
 * creates the player and its listeners. Playback begins once togglePlayPause resets the player,
 * sets currentAudio.path and prepares it asynchronously; onPrepared then starts it. switchTo ties
 * these steps together, releasing the previous audio when a different one is chosen.
 */
package com.zaltatro.fanxing.shortvideo.song.helper;

import android.media.MediaPlayer;
import android.os.Handler;

import com.zaltatro.fanxing.shortvideo.song.protocol.AudioStatReportProtocol;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.io.IOException;

/**
 * 基于MediaPlayer的音频试听播放器
 */
public class AudioPlayer {

    /**
     * Created lazily on the first getInstance call.
     */
    static private AudioPlayer instance = null;

    private AudioEntity currentAudio;
    private MediaPlayer mediaPlayer;
    private PreparedCallback pendingCallback;
    private ProgressListener progressListener;
    private boolean paused = false;
    /**
     * Polling period in milliseconds for progressRunnable.
     */
    private long intervalMs = 50;
    /**
     * Time of the last loop report, in DeviceUtils.getCurrentTimeSeconds() units; it throttles
     * reports while looping.
     */
    private long lastReportTime = 0;
    /**
     * Bound to the Looper of the thread that constructs the singleton, so progressRunnable runs on
     * that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int playedTime = mediaPlayer.getCurrentPosition();
            if (progressListener != null) {
                progressListener.onProgress(playedTime);
            }
            // Playback ends when the position reaches a positive end mark or passes the full
            // duration. For example, with start 15000 and end 45000, playback is cut at 45000 ms
            // even if the track is longer.
            if ((currentAudio.end > 0 && playedTime >= currentAudio.end) || playedTime > currentAudio.playDurationMs) {
                if (mediaPlayer.isLooping()) {
                    mediaPlayer.seekTo(currentAudio.start);
                    handler.removeCallbacks(progressRunnable);
                    handler.postDelayed(progressRunnable, intervalMs);
                    // Reports only when the clock value is at least 800 past lastReportTime, so
                    // looping does not report on every pass.
                    if (lastReportTime + 800 <= DeviceUtils.getCurrentTimeSeconds()) {
                        lastReportTime = DeviceUtils.getCurrentTimeSeconds();
                        reportPlay(currentAudio, playedTime, 1, 1);
                    }
                } else {
                    stop();

                    reportPlay(currentAudio, playedTime, 1, 1);
                }
            } else {
                // Polling continues only while the player is playing, so a pause or stop ends the
                // loop.
                if (mediaPlayer.isPlaying()) {
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, intervalMs);
                }
            }
        }
    };

    public static AudioPlayer getInstance() {

        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * switchTo calls release before this whenever a different audio is already loaded.
     */
    public void play(AudioEntity mAudio, final boolean needLooper) {
        currentAudio = mAudio;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // With a pending callback, the player is only prepared and the callback decides
                // when to start; otherwise playback starts right away.
                if (pendingCallback != null) {
                    currentAudio.playDurationMs = mp.getDuration();
                    pendingCallback.onPrepared();
                    pendingCallback = null;
                } else {
                    // For highPointCriclePlay audio, playback begins at start and polling begins,
                    // so the end mark is honoured.
                    if (currentAudio != null && currentAudio.highPointCriclePlay) {
                        currentAudio.playDurationMs = mp.getDuration();
                        mediaPlayer.seekTo(currentAudio.start);
                        handler.removeCallbacks(progressRunnable);
                        handler.postDelayed(progressRunnable, intervalMs);
                    }

                    if (progressListener != null) {
                        progressListener.onProgress(mp.getCurrentPosition());
                    }
                    mediaPlayer.setLooping(needLooper);
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (progressListener != null) {
                    progressListener.onProgress(mp.getDuration());
                }
                // Restarts only when looping was requested and the audio was not paused or
                // stopped.
                if (needLooper && !paused) {
                    mp.start();

                    mediaPlayer.setLooping(true);
                }
            }
        });
    }

    public void togglePlayPause() {
        if (currentAudio == null) {
            return;
        }
        // Pausing uses stop, so resuming has to reset the player and prepare the data source
        // again; playback then begins in onPrepared.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            paused = true;
            handler.removeCallbacks(progressRunnable);
            currentAudio.isPlaying = false;
        } else {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(currentAudio.path);
                mediaPlayer.prepareAsync();
                currentAudio.isPlaying = true;
                paused = false;
            } catch (IOException e) {
                currentAudio.isPlaying = false;
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        try {
            // MediaPlayer can throw when stopped in an unsuitable state; the exception is logged
            // and the flags are still cleared.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        paused = true;
        handler.removeCallbacks(progressRunnable);
        if (currentAudio != null) {
            currentAudio.isPlaying = false;
        }
    }

    /**
     * Sends a report with the current position before releasing. Clearing currentAudio turns
     * isPlaying and togglePlayPause into no-ops until play is called again.
     */
    public void release() {
        if (currentAudio == null) {
            return;
        }
        reportPlay(currentAudio, getPlayedPosition(), 1, 1);
        mediaPlayer.release();
        handler.removeCallbacks(progressRunnable);
        currentAudio = null;
        pendingCallback = null;
        progressListener = null;

    }

    public boolean isPlaying() {
        if (currentAudio == null) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    public AudioEntity getCurrentAudio() {
        return currentAudio;
    }

    private int getPlayedPosition() {
        if (currentAudio == null) {
            return 0;
        }
        if (mediaPlayer == null) {
            return 0;
        }
        int playedPosition = mediaPlayer.getCurrentPosition();
        return playedPosition;
    }

    /**
     * Reports with reason 2. When there is no current audio, the passed entity is reported
     * instead, and getPlayedPosition then gives 0.
     */
    public void stopWithReport(AudioEntity entity) {
        try {
            if (currentAudio == null) {
                reportPlay(entity, getPlayedPosition(), 2, 1);
            } else {
                reportPlay(currentAudio, getPlayedPosition(), 2, 1);
                mediaPlayer.release();
                handler.removeCallbacks(progressRunnable);
                currentAudio = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the same entity, this only toggles, so a second call pauses it. With a different
     * entity, release reports and frees the old one, play sets up the new one, and togglePlayPause
     * then prepares and starts it.
     */
    public void switchTo(AudioEntity entity, boolean loop) {
        if (entity == null) {
            return;
        }
        if (currentAudio == null) {
            play(entity, loop);
        } else if (currentAudio != entity) {
            release();
            play(entity, loop);
        }
        togglePlayPause();
    }

    public void setProgressListener(ProgressListener l) {
        this.progressListener = l;
    }

    public interface ProgressListener {
        void onProgress(long ms);
    }

    public interface PreparedCallback {
        void onPrepared();
    }

    private void reportPlay(AudioEntity entity, int playTime, int reason, int removeLogo) {

        if (entity == null) {
            return;
        }
        //user自己点歌的，不用去上报。
        if (entity.is_user_audio == 1) {
            return;
        }
        // Sends whole seconds played since start, truncated by integer division: position 45500
        // with start 15000 reports 30.
        new AudioStatReportProtocol(AppManager.getApplication()).reportAudioAction(entity.audio_id, entity.hash, reason, (playTime - entity.start) / 1000, removeLogo);

    }
}
