/*
 * Wraps a single CaptureResult in a public, writable field, storing whatever is passed, including
 * null.
 */
package com.zaltatro.fanxing.modul.capture.wrapper;

import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;

public class CaptureResultHolder {
    public CaptureResultHolder(CaptureResult result) {
        this.result = result;
    }
    public CaptureResult result;
}
