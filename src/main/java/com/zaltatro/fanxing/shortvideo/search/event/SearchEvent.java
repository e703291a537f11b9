/*
 * Plain message object; the constructor stores keyword and type as given, with no check for empty
 * keywords.
 */
package com.zaltatro.fanxing.shortvideo.search.event;

/**
 * Posted when a suggestion or history keyword is picked: the keyword and the search type to run.
 */
public class SearchEvent {
    public String keyword;
    public int type;

    public SearchEvent(String keyword, int type) {
        this.keyword = keyword;
        this.type = type;
    }
}
