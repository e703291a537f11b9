package com.zaltatro.shortvideo.media.utils;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.zaltatro.shortvideo.media.SVRecordEntry;

/**
 * Whether headphones are plugged in, read from the audio devices of the record module's context.
 */
public class HeadsetStateManager {

    public static boolean headsetPlugged() {
        Context context = SVRecordEntry.sAppContext;
        if (context == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                return true;
            }
        }
        return false;
    }
}
