package com.zaltatro.fanxing.shortvideo.search.event;

/**
 * Posted to make the search screen clear its history and suggestions.
 */
public class SearchClearEvent {
}
