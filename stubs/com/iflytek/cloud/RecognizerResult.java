/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud); see SpeechRecognizer. */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String result;

    public RecognizerResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
