/*
 * Carries one search page's audio list; SVSearchActivity reads its list and hasNext flag through
 * audioListEntity.
 */
package com.zaltatro.fanxing.shortvideo.search.entity;

import com.zaltatro.fanxing.shortvideo.song.entity.AudioListEntity;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SearchResult implements BaseEntity {
    public AudioListEntity audioListEntity;
}
