/*
 * Pairs a text, held by the KeyedTextEntity base, with a CaptureResult so that both travel
 * together as one object.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;

public class CaptureResultEntity extends KeyedTextEntity {
    public CaptureResult captureResult;

    public CaptureResultEntity(String text, CaptureResult captureResult) {
        super(text);
        this.captureResult = captureResult;
    }
}
