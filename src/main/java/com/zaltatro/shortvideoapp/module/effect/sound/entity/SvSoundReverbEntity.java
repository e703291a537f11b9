/*
 * Holds one reverb option as public fields (icon resource, description, effect type) plus an
 * isSelect flag that neither constructor sets, so it starts false.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SvSoundReverbEntity implements BaseEntity {

    public int mIconRes;
    public String mDesc;
    public int mEffectType;
    public boolean isSelect;

    public SvSoundReverbEntity() {

    }

    public SvSoundReverbEntity(int iconRes, String desc, int effectType) {
        mIconRes = iconRes;
        mDesc = desc;
        mEffectType = effectType;
    }
}
