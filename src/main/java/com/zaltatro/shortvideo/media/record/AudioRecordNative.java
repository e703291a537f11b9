/*
 * Captures 16-bit PCM from the microphone and passes each chunk to a native callback on its own
 * thread. The constructor sizes the buffer, creates the AudioRecord and starts the reader thread
 * at once. That thread loops until start sets mStartFlag and the recorder reports it is recording.
 * pause and resume stop and restart the AudioRecord without touching the flags, so the thread
 * skips reads while paused. stop clears both flags to end the loop, then releases the recorder
 * under mLock, which the reader holds across each read and callback.
 */
package com.zaltatro.shortvideo.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioRecordNative {
    /** native context */
    long mNativeContext;
    /** tag */
    private final static String TAG = AudioRecordNative.class.getSimpleName();
    /** audio recorder */
    AudioRecord mAudioRecord = null;
    /** guards mAudioRecord between the read thread and stop */
    Lock mLock = null;
    /** audio record min buffer size */
    int mMinBufferSize = 0;
    /** audio record thread flag */
    boolean mThreadFlag = false;
    /** recording start flag */
    boolean mStartFlag = false;
    /** record audio thread */
    Thread mThread = null;
    /** audio byte buffer */
    byte[] mAudioBuffer = null;

    public AudioRecordNative(int samplerate, int channels, int buffersizeInByte) {
        Log.d("NativeAudioRecord", String.format("samplerate [%d], channels [%d], buffersizeInByte [%d]", samplerate, channels, buffersizeInByte));
        int channelcfg;
        if (channels > 1) {
            channelcfg = AudioFormat.CHANNEL_IN_STEREO;
        } else {
            channelcfg = AudioFormat.CHANNEL_IN_MONO;
        }
        // The minimum size is taken from AudioRecord.getMinBufferSize with the input channel
        // config.
        mMinBufferSize = AudioRecord.getMinBufferSize(
                samplerate,
                channelcfg,
                AudioFormat.ENCODING_PCM_16BIT);
        // Rounds a larger requested size up to a whole multiple of the platform minimum. For
        // example, a minimum of 3584 and a request of 8192 give (8192+3583)/3584 = 3, so 10752
        // bytes; a request at or below the minimum leaves the minimum as is. The same size serves
        // as the recorder buffer and as each read length.
        if (buffersizeInByte > mMinBufferSize) {
            mMinBufferSize = ((buffersizeInByte + mMinBufferSize - 1) / mMinBufferSize) * mMinBufferSize;
        }
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                samplerate,
                channelcfg,
                AudioFormat.ENCODING_PCM_16BIT,
                mMinBufferSize);

        mLock = new ReentrantLock();
        // The reader thread exists from construction onward, but no audio is read until start is
        // called.
        prepare();
    }

    /**
     * prepare
     */
    private void prepare() {
        mThreadFlag = true;
        mAudioBuffer = new byte[mMinBufferSize];
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (mThreadFlag) {
                    mLock.lock();
                    // The recording-state check keeps reads off while pause has stopped the
                    // recorder, even though mStartFlag is still set.
                    if (mStartFlag && mAudioRecord != null
                            && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        int readSize = mAudioRecord.read(mAudioBuffer, 0,
                                mMinBufferSize);
                        // Only a positive count reaches the native side; zero or a negative error
                        // code from read is dropped.
                        if (readSize > 0) {
                            writeBufferCallBack(mAudioBuffer, readSize);
                        }
                        mLock.unlock();
                    } else {
                        mLock.unlock();
                    }
                }
            }
        });
        mThread.start();
    }

    /**
     * start record
     */
    private void start() {
        mStartFlag = true;
        if (mAudioRecord != null)
            mAudioRecord.startRecording();
    }

    /**
     * pause record
     */
    private void pause() {
        if (mAudioRecord != null)
            mAudioRecord.stop();
    }

    private void resume() {
        if (mAudioRecord != null)
            mAudioRecord.startRecording();
    }

    /**
     * stop record
     */
    private void stop() {
        mStartFlag = false;
        mThreadFlag = false;
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            // Taking the lock waits out any read or callback in progress, so the recorder is not
            // released beneath it.
            mLock.lock();
            mAudioRecord.release();
            mAudioRecord = null;
            mLock.unlock();
        }
    }

    /** received audio buffer callback */
    native private int writeBufferCallBack(byte[] buffer, int size);
}
