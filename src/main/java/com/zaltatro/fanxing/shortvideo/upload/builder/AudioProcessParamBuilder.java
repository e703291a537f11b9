/*
 * Collects audio settings through chained setters and turns them into an AudioProcessParam. Each
 * setter stores one value and returns the same builder, so calls can be strung together before a
 * single build call.
 */
package com.zaltatro.fanxing.shortvideo.upload.builder;

import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.record.entity.SVDJMaterailMessage;
import com.zaltatro.shortvideo.media.record.entity.SVDJMusicInfoEntity;

import java.util.ArrayList;

public class AudioProcessParamBuilder {
    private boolean enabled = false;
    private SVDJMusicInfoEntity djMusicInfo = null;
    private SVDJMaterailMessage djMaterial = null;
    private SVDJMaterailMessage djExtraMaterial = null;
    private long djTime = 0L;
    private String accompanyPath = null;
    /**
     * Held by reference: build hands this same list to the result, so later changes to the list
     * show up in the built param too.
     */
    private ArrayList<EffectParam> effectList = null;
    private int recordVolume = 0;
    private int accVolume = 0;
    public AudioProcessParamBuilder() {

    }

    public AudioProcessParamBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }


    public AudioProcessParamBuilder setAccompanyPath(String accompanyPath) {
        this.accompanyPath = accompanyPath;
        return this;
    }

    public AudioProcessParamBuilder setEffectList(ArrayList<EffectParam> effectList) {
        this.effectList = effectList;
        return this;
    }

    public AudioProcessParamBuilder setRecordVolume(int recordVolume) {
        this.recordVolume = recordVolume;
        return this;
    }

    public AudioProcessParamBuilder setAccVolume(int accVolume) {
        this.accVolume = accVolume;
        return this;
    }

    /**
     * Creates a new AudioProcessParam on each call, copying the accompaniment path, both volumes
     * and the effect list. Volumes that were never set go out as 0, and the path and list as null.
     */
    public AudioProcessParam build() {
        AudioProcessParam param = new AudioProcessParam();
        param.accompanyPCMPath = this.accompanyPath;
        param.accVolume = this.accVolume;
        param.effectList = this.effectList;
        param.recordVolume = this.recordVolume;
        return param;
    }
}
