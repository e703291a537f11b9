/*
 * A plain data holder with public fields and no checks. effectList stays null unless the caller
 * sets it.
 */
package com.zaltatro.shortvideo.media.process.api;

import com.zaltatro.shortvideo.media.common.EffectParam;

import java.util.ArrayList;

/**
 * Audio settings of a MediaProcess run: the accompaniment PCM, the two volumes, the audio effects.
 */
public class AudioProcessParam {
    public String accompanyPCMPath;
    public int accVolume;
    public int recordVolume;
    public ArrayList<EffectParam> effectList;
}
