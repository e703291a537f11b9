/*
 * Decouples the decoder from blocking AudioTrack writes. write copies PCM into a queue under
 * mLock, and a single writer thread, started by the first init, drains that queue into the track
 * while playing. The current position is the track's playback head counted from the pts of the
 * first chunk written after each flush, so pause(true) or stop must come before data from a new
 * position is written. init may be called again when the format changes, and it rebuilds the track
 * only when the rate or channel count differs. stopAndRelease ends the writer thread.
 */
package com.zaltatro.shortvideo.media.player.codec;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.PlaybackParams;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * Plays the edit player's decoded PCM (16 bit) through an AudioTrack. Written buffers queue up and
 * a writer thread feeds them to the track while it plays; the current time is the pts of what the
 * track is playing now.
 */
public class AudioPlayback {
    private static final String TAG = AudioPlayback.class.getSimpleName();
    /**
     * Returned by getCurrentPresentationTimeUs when nothing has been written since the last flush
     * or since a new track was built.
     */
    public static final long PTS_NOT_SET = Long.MIN_VALUE;

    /**
     * One copied PCM buffer and the pts of its first frame.
     */
    private static class Chunk {
        final byte[] data;
        final long ptsUs;

        Chunk(byte[] data, long ptsUs) {
            this.data = data;
            this.ptsUs = ptsUs;
        }
    }

    /**
     * Guards every mutable field below. The writer thread waits on this monitor, and write, play
     * and stopAndRelease notify it.
     */
    private final Object mLock = new Object();
    private final ArrayDeque<Chunk> mQueue = new ArrayDeque<>();
    private AudioTrack mAudioTrack;
    private Thread mWriter;
    private boolean mPlaying;
    private boolean mReleased;
    private int mSampleRate;
    /**
     * Bytes per frame: 2 bytes per 16-bit sample times the channel count.
     */
    private int mFrameSize;
    /**
     * Bytes queued but not yet handed to the track; getQueueBufferTimeUs is computed from it.
     */
    private long mQueuedBytes;
    // pts of the first frame written to the track since the last flush, and frames written since.
    private long mBasePtsUs = PTS_NOT_SET;
    private long mFramesWritten;
    private float mVolume = 1f;
    private boolean mMute;
    private float mSpeed = 1f;

    public void init(MediaFormat format) {
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        synchronized (mLock) {
            // A matching rate and channel count (frame size = 2 × channels) keeps the existing
            // track and its position, so a repeated format change costs nothing.
            if (mAudioTrack != null && sampleRate == mSampleRate && channels * 2 == mFrameSize) {
                return;
            }
            // A new track starts its playback head at 0, so the base pts and the written frame
            // count are reset with it.
            releaseTrack();
            mBasePtsUs = PTS_NOT_SET;
            mFramesWritten = 0;
            mSampleRate = sampleRate;
            mFrameSize = channels * 2;
            // Any channel count other than 1 is played as stereo.
            int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            // The track buffer is twice the platform minimum and at least 1024 frames, as set
            // below.
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT) * 2;
            mAudioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                    .setAudioFormat(new AudioFormat.Builder().setSampleRate(sampleRate).setChannelMask(channelMask)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
                    .setBufferSizeInBytes(Math.max(bufferSize, mFrameSize * 1024))
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build();
            // Re-applies the stored volume, mute and speed, which may have been set on the old
            // track or before any track existed.
            applyVolume();
            applySpeed();
            // Starts the new track at once if play() came before it was built.
            if (mPlaying) {
                mAudioTrack.play();
            }
            // Only one writer thread is ever started, and later inits leave it to pick up the new
            // track.
            if (mWriter == null) {
                mWriter = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        writeLoop();
                    }
                }, "AudioPlayback");
                mWriter.start();
            }
        }
    }

    /**
     * Queues the remaining bytes of data, which start at ptsUs.
     */
    public void write(ByteBuffer data, long ptsUs) {
        if (data == null) {
            return;
        }
        // Copies the bytes so the caller can reuse its buffer right away. data's position is left
        // at its limit.
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        synchronized (mLock) {
            mQueue.add(new Chunk(bytes, ptsUs));
            mQueuedBytes += bytes.length;
            // Wakes the writer, which may be waiting for data.
            mLock.notifyAll();
        }
    }

    private void writeLoop() {
        while (true) {
            Chunk chunk;
            AudioTrack track;
            synchronized (mLock) {
                // Sleeps until the object is released, or until it is playing with both queued
                // data and a track. An interrupt ends the thread.
                while (!mReleased && (!mPlaying || mQueue.isEmpty() || mAudioTrack == null)) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (mReleased) {
                    return;
                }
                // The wait above only exits with a nonempty queue, so poll cannot return null
                // here.
                chunk = mQueue.poll();
                mQueuedBytes -= chunk.data.length;
                track = mAudioTrack;
                // The first chunk after a flush or a new track sets the pts that the playback head
                // counts from.
                if (mBasePtsUs == PTS_NOT_SET) {
                    mBasePtsUs = chunk.ptsUs;
                    mFramesWritten = 0;
                }
            }
            // Writes outside the lock because a streaming write blocks until the track has room,
            // which keeps pause, stop and position queries responsive meanwhile.
            int written = track.write(chunk.data, 0, chunk.data.length);
            if (written > 0) {
                synchronized (mLock) {
                    // written is a byte count, and dividing by the frame size counts frames: 4096
                    // bytes of stereo is 1024 frames.
                    mFramesWritten += written / mFrameSize;
                }
            }
        }
    }

    public void play() {
        synchronized (mLock) {
            mPlaying = true;
            if (mAudioTrack != null) {
                mAudioTrack.play();
            }
            // Wakes the writer so it resumes draining the queue.
            mLock.notifyAll();
        }
    }

    public void pause() {
        pause(false);
    }

    /**
     * With flush, what is queued or buffered is dropped (as after a seek).
     */
    public void pause(boolean flush) {
        synchronized (mLock) {
            mPlaying = false;
            if (mAudioTrack != null) {
                mAudioTrack.pause();
                // Flushing drops audio the track holds but has not played, so a seek doesn't play
                // stale audio and the head position restarts along with the base pts.
                if (flush) {
                    mAudioTrack.flush();
                }
            }
            if (flush) {
                mQueue.clear();
                mQueuedBytes = 0;
                // With the base cleared, the next chunk written sets the pts for the new position.
                mBasePtsUs = PTS_NOT_SET;
                mFramesWritten = 0;
            }
        }
    }

    public void stop() {
        synchronized (mLock) {
            mPlaying = false;
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.flush();
            }
            mQueue.clear();
            mQueuedBytes = 0;
            mBasePtsUs = PTS_NOT_SET;
            mFramesWritten = 0;
        }
    }

    public void stopAndRelease() {
        stop();
        synchronized (mLock) {
            // Set before notifying, so the woken writer sees it and returns.
            mReleased = true;
            releaseTrack();
            mLock.notifyAll();
        }
    }

    private void releaseTrack() {
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    /**
     * The pts being heard now, PTS_NOT_SET before anything has been played.
     */
    public long getCurrentPresentationTimeUs() {
        synchronized (mLock) {
            if (mAudioTrack == null || mBasePtsUs == PTS_NOT_SET || mSampleRate == 0) {
                return PTS_NOT_SET;
            }
            // The head position is an unsigned 32-bit frame count, and masking keeps it
            // non-negative beyond 2^31 frames.
            long played = mAudioTrack.getPlaybackHeadPosition() & 0xFFFFFFFFL;
            // Example: a base of 2,000,000 µs with 22,050 frames played at 44,100 Hz gives
            // 2,500,000 µs.
            return mBasePtsUs + played * 1000000L / mSampleRate;
        }
    }

    /**
     * How long the audio in the track but not yet heard lasts.
     */
    public long getPlaybackBufferTimeUs() {
        synchronized (mLock) {
            if (mAudioTrack == null || mSampleRate == 0) {
                return 0;
            }
            long played = mAudioTrack.getPlaybackHeadPosition() & 0xFFFFFFFFL;
            // Frames written but not yet played, converted to µs: 8820 pending frames at 44,100 Hz
            // is 200,000 µs. It is clamped so it never goes below 0.
            return Math.max(0, mFramesWritten - played) * 1000000L / mSampleRate;
        }
    }

    /**
     * How long the queued audio not yet given to the track lasts.
     */
    public long getQueueBufferTimeUs() {
        synchronized (mLock) {
            if (mSampleRate == 0 || mFrameSize == 0) {
                return 0;
            }
            // Example: 17,640 queued bytes of stereo (frame size 4) at 44,100 Hz is 4410 frames,
            // or 100,000 µs.
            return mQueuedBytes / mFrameSize * 1000000L / mSampleRate;
        }
    }

    /**
     * volume is a percentage of full level.
     */
    public void setVolume(int volume) {
        synchronized (mLock) {
            // Clamped to 0..1, so 150 plays at full level and negative values are silent.
            mVolume = Math.max(0f, Math.min(1f, volume / 100f));
            applyVolume();
        }
    }

    public void setAudioMute(boolean mute) {
        synchronized (mLock) {
            mMute = mute;
            applyVolume();
        }
    }

    public void setPlaybackSpeed(float speed) {
        synchronized (mLock) {
            mSpeed = speed;
            applySpeed();
        }
    }

    private void applyVolume() {
        if (mAudioTrack != null) {
            // Mute takes precedence over the volume but keeps it, so unmuting restores the last
            // level.
            mAudioTrack.setVolume(mMute ? 0f : mVolume);
        }
    }

    private void applySpeed() {
        // A speed of 0 or less is stored but not applied. If the track rejects a speed, the error
        // is only logged.
        if (mAudioTrack != null && mSpeed > 0) {
            try {
                mAudioTrack.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
            } catch (IllegalArgumentException | IllegalStateException e) {
                SVLog.e(TAG, "set speed error:" + e.getMessage());
            }
        }
    }
}
