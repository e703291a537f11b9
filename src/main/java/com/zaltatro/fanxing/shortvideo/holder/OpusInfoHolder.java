/*
 * Mutable holder for one OpusInfo, passed to the constructor or left null by the no-argument
 * constructor.
 */
package com.zaltatro.fanxing.shortvideo.holder;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public class OpusInfoHolder {
    public OpusInfoHolder(OpusInfo opus){
        this.opusInfo = opus;
    }
    public OpusInfoHolder(){}
    public OpusInfo opusInfo;
}
