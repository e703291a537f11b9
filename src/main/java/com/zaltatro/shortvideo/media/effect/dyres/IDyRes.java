/*
 * Only path getters: implementations decide every location, and nothing here checks that a path
 * exists or is readable.
 */
package com.zaltatro.shortvideo.media.effect.dyres;

/**
 * Where the downloaded dynamic resources (effects, filters, models, licence...) lie.
 */
public interface IDyRes {
    String getTempRootPath();

    String getSvEffectDir();

    String getLookupDir();

    String getWatermarkDir();

    String getCostarDir();

    String getDjAudioDir();

    String getStLicencePath();

    String getStArModelPath();

    String getStBodyModelPath();
}
