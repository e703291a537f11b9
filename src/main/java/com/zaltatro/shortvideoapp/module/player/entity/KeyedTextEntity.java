/*
 * Base class holding one public text string, which CaptureResultEntity, CoreCaptureEntity and
 * ShareEvent2 extend.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

public class KeyedTextEntity {
    public String text;

    public KeyedTextEntity(String text) {
        this.text = text;
    }
}
