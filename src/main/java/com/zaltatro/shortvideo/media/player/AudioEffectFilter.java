/*
 * Wraps a native audio effect: the static block runs native class setup once at class load, the
 * constructor creates per-instance native state, release frees it, and volume and filtering run
 * natively.
 */
package com.zaltatro.shortvideo.media.player;

public class AudioEffectFilter {
    public static final String TAG = AudioEffectFilter.class.getSimpleName();
    private long mNativeContext;

    private static native void aef_static_init();

    private native void aef_native_setup();

    private native void aef_native_release();

    public native void setAudioVolume(int volume);

    public native byte[] audioFilter(byte[] data);

    public AudioEffectFilter(){
        aef_native_setup();
    }

    public void release(){
        aef_native_release();
    }

    static {
        aef_static_init();
    }
}
