/*
 * Holds one page of audio entries, a hasNext flag read by paging code, and an attach integer.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.List;

public class AudioListEntity implements BaseEntity {

    public List<AudioEntity> list;

    public boolean hasNext;

    public int attach;
}
