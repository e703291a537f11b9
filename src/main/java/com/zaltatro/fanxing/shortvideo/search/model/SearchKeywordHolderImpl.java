/*
 * Keeps the keyword in one field: the last value given to setKeyword, or null before any set, with
 * no trimming.
 */
package com.zaltatro.fanxing.shortvideo.search.model;

public class SearchKeywordHolderImpl implements SearchKeywordHolder {
    private String keyword;

    @Override
    public String getKeyword() {
        return this.keyword;
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
