/*
 * A single hook for passing the current search keyword into adapters.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

public interface KeywordSettable {
    void setKeyword(String keyword);
}
