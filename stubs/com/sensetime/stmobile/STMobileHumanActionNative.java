package com.sensetime.stmobile;

/**
 * Stand-in for the SenseTime face-tracking SDK (not served; its native engine is not rebuilt):
 * no tracker instance can be made, so createInstance always reports failure.
 */
public class STMobileHumanActionNative {
    /** The SDK's error code for a handle that can't be made. */
    public static final int ST_E_HANDLE = -2;

    public int createInstance(String modelPath, int config) {
        return ST_E_HANDLE;
    }
}
