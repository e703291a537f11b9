/*
 * Bundles a text with a CoreEntity and a CaptureResult in one object. The constructor sets all
 * three, and the text is stored by the KeyedTextEntity base.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;
import com.zaltatro.shortvideo.core.entity.CoreEntity;

public class CoreCaptureEntity extends KeyedTextEntity {
    public CoreEntity coreEntity;
    public CaptureResult captureResult;

    public CoreCaptureEntity(String text, CoreEntity coreEntity, CaptureResult captureResult) {
        super(text);
        this.coreEntity = coreEntity;
        this.captureResult = captureResult;
    }
}
