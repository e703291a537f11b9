/*
 * Holds one sound-effect option as public fields: an icon resource, description text, effect type
 * and mask color resource, filled by the four-argument constructor or set directly.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SvSoundEffectEntity implements BaseEntity {

    public int mIconRes;
    public String mDesc;
    public int mEffectType;
    public int mMaskColorRes;

    public SvSoundEffectEntity() {
    }

    public SvSoundEffectEntity(int iconRes, String desc, int effectType, int maskColorRes) {
        mIconRes = iconRes;
        mDesc = desc;
        mEffectType = effectType;
        mMaskColorRes = maskColorRes;
    }
}
