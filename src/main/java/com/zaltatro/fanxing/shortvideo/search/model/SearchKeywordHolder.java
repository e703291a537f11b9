/*
 * Service contract for one shared search keyword, read with getKeyword and replaced with
 * setKeyword.
 */
package com.zaltatro.fanxing.shortvideo.search.model;

import com.zaltatro.shortvideoapp.common.host.ServiceMarker;

public interface SearchKeywordHolder extends ServiceMarker {
    String getKeyword();

    void setKeyword(String keyword);
}
