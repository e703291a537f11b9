package com.zaltatro.fanxing.shortvideo.search.event;

/**
 * Posted when the user asks to clear the search history from the suggestion list.
 */
public class ClearHistoryEvent {
}
