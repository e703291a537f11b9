/*
 * Plays 16-bit PCM pulled from native code through an AudioTrack in streaming mode. The
 * constructor creates the track and starts a feeder thread. While started and not paused, that
 * thread asks _FillUpCallBack to fill a chunk and writes the returned byte count to the track;
 * otherwise it sleeps for about one chunk's time. The transport methods change the track state and
 * the flags the thread reads, and release takes the same lock as the thread so the track is not
 * freed mid-write. getCurrentPresentationTimeMs turns the track's playback head into milliseconds
 * plus a stored offset.
 */
package com.zaltatro.shortvideo.media.record;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioTrackNative {
    /** native context */
    private long mNativeContext;
    private final static String TAG = AudioTrackNative.class.getSimpleName();

    private AudioTrack mAudioTrack = null;
    private Lock mLock = null;
    private int mMinBufferSize = 0;
    /**
     * Volatile so the feeder thread sees stop and release clear these flags.
     */
    private volatile boolean mThreadStarted = false;
    private Thread mThread = null;
    private volatile boolean mbStart = false;
    private byte[] mAudioBuffer = null;

    /**
     * Used to convert the playback head, counted in frames, into microseconds.
     */
    private int mSampleRate = 0;

    /**
     * Value indicating that no presentation timestamp has been set.
     */
    public static long PTS_NOT_SET = Long.MIN_VALUE;

    /**
     * Presentation time offset and last playback head position, in us
     */
    private long mPresentationTimeOffsetUs;
    /**
     * Holds the position seen by the previous getCurrentPresentationTimeMs call and is used to
     * detect the head moving backwards.
     */
    private long mLastPlaybackHeadPositionUs;


    /**
     * Constructor, creates the AudioTrack and starts the feeding thread.
     *
     * @param samplerate
     * @param channels
     */
    public AudioTrackNative(int samplerate, int channels) {
        mSampleRate = samplerate;
        int channelcfg;
        if (channels > 1) {
            channelcfg = AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            channelcfg = AudioFormat.CHANNEL_OUT_MONO;
        }

        mMinBufferSize = AudioTrack.getMinBufferSize(samplerate,
                channelcfg, AudioFormat.ENCODING_PCM_16BIT);
        // A negative result is an error code. The constructor then returns with the track, lock
        // and thread all uncreated, which release allows for by checking mLock.
        if (mMinBufferSize < 0) {
            SVLog.e(TAG, "Min buffer size allocate failed.");
            return;
        }

        // The track is created with the platform minimum, before the rounding below, which only
        // sizes the chunk handed to the native callback.
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate,
                channelcfg, AudioFormat.ENCODING_PCM_16BIT, mMinBufferSize,
                AudioTrack.MODE_STREAM);
        mLock = new ReentrantLock();

        // One sixteenth of a second of 16-bit audio. At 44100 Hz stereo this is 44100*2*2/16 =
        // 11025 bytes; with a minimum of 7056 it rounds up to 2*7056 = 14112.
        int bufferSize = samplerate * channels * 2 / 16; //62.5ms
        if (bufferSize > mMinBufferSize) {
            mMinBufferSize = ((bufferSize + mMinBufferSize - 1) / mMinBufferSize) * mMinBufferSize;
        }

        prepare();
        SVLog.i(TAG, "audio track buffer size:" + mMinBufferSize);
    }

    private void prepare() {
        mThreadStarted = true;
        mAudioBuffer = new byte[mMinBufferSize];
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (mThreadStarted) {
                    mLock.lock();
                    // A paused track skips filling, so no data is pulled from native code while
                    // playback is held.
                    if (mbStart && mAudioTrack != null &&
                            mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
                        int readlen = _FillUpCallBack(mAudioBuffer, mMinBufferSize);
                        // A zero length writes nothing, and a negative return is skipped without
                        // ending the loop.
                        if (readlen >= 0) {
                            mAudioTrack.write(mAudioBuffer, 0, readlen);
                        }
                        mLock.unlock();
                    } else {
                        mLock.unlock();
                        try {
                            // The idle wait roughly matches the 62.5 ms chunk length, so the
                            // thread does not spin while not playing.
                            Thread.sleep(62);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mThread.start();
    }

    private boolean initialized() {
        if (mAudioTrack != null
                && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            return true;
        }
        return false;
    }

    /**
     * start playback
     */
    private void start() {
        try {
            mbStart = true;
            if (mAudioTrack != null)
                mAudioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pause playback
     */
    private void pause() {
        if (mAudioTrack != null) {
            mAudioTrack.pause();
        }
    }

    private void resume() {
        if (mAudioTrack != null) {
            mAudioTrack.play();
        }
    }

    /**
     * stop playback
     */
    private void stop() {
        // Ends the feeder loop and stops the track but keeps the AudioTrack object; release is
        // what frees it.
        mThreadStarted = false;
        mbStart = false;
        if (mAudioTrack != null) {
            mAudioTrack.stop();
        }
    }

    private void setMute(boolean mute) {
        if (mAudioTrack != null) {
            if (mute) {
                mAudioTrack.setStereoVolume(0f, 0f);
            } else {
                mAudioTrack.setStereoVolume(1.0f, 1.0f);
            }
        }
    }

    /*
     * terminate the audio.
     */
    private void release() {
        if (mLock != null) {
            // Holding the lock ensures the feeder thread is not inside a fill or write when the
            // track is released.
            mLock.lock();
        }
        mThreadStarted = false;
        mbStart = false;
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
        if (mLock != null) {
            mLock.unlock();
        }
    }

    private void flush() {
        if (mAudioTrack != null) {
            mAudioTrack.flush();
        }
    }

    /**
     * Get playback head position in us
     */
    private long getPlaybackheadPositionUs() {
        // Needs a created track. The head position is an int, and masking with 0xFFFFFFFF reads it
        // as unsigned 32-bit; at 44100 Hz a head of 44100 frames gives 1000000 us.
        long position = mAudioTrack.getPlaybackHeadPosition() & 0xFFFFFFFFl;
        return (long) ((double) position / mSampleRate * 1000000.0);
    }

    /**
     * Get current presentation timestamp, In Ms.
     */
    public long getCurrentPresentationTimeMs() {
        if (mPresentationTimeOffsetUs == PTS_NOT_SET) {
            return PTS_NOT_SET;
        }

        long posUs = getPlaybackheadPositionUs();
        // When the head reads lower than on the previous call, the offset is lowered by one sample
        // period truncated to whole microseconds, for example 22 us at 44100 Hz.
        if (posUs < mLastPlaybackHeadPositionUs) {
            SVLog.i(TAG, "playback head has wrapped");
            mPresentationTimeOffsetUs += (long) (-1.0 / mSampleRate * 1000000.0);
        }
        mLastPlaybackHeadPositionUs = posUs;

        // Adds head microseconds and offset, then divides down to milliseconds: a head of 1500000
        // us with zero offset returns 1500.
        return (posUs + mPresentationTimeOffsetUs) / 1000;
    }

    /** fills the buffer with audio to play */
    native private int _FillUpCallBack(byte[] buffer, int size);
}
