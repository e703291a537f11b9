/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, MSC), which no registry serves. There is
 * no speech engine here: initialisation reports ERROR_ENGINE_INIT_FAIL and listening is
 * refused with the same code, which the callers treat as "no answer heard".
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    /** Returned when the speech engine cannot be used. */
    public static final int ERROR_ENGINE_INIT_FAIL = 21002;

    private final Map<String, String> parameters = new HashMap<>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(ERROR_ENGINE_INIT_FAIL);
        }
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /**
     * Refuses at once and never calls the listener. The iFlytek recognizer starts and reports
     * results through the listener.
     */
    public int startListening(RecognizerListener listener) {
        return ERROR_ENGINE_INIT_FAIL;
    }

    public void cancel() {
    }

    public boolean destroy() {
        parameters.clear();
        return true;
    }
}
