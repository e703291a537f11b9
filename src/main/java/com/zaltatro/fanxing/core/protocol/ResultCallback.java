/*
 * Receives a request's result: an energy flag, an error code, an id and an
 * HttpProtocol.ResponseCallback.
 */
package com.zaltatro.fanxing.core.protocol;

public interface ResultCallback {
    void onResult(boolean isEnergy, int errorCode, int id, HttpProtocol.ResponseCallback result);
}
