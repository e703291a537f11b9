/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud); see SpeechRecognizer. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
