/*
 * One getter that reports how far a row is slid sideways.
 */
package com.zaltatro.fanxing.shortvideo.widget;

/**
 * A list row that can be slid sideways; the swipe list reads how far it is slid open.
 */
public interface ItemScrollable {
    int getItemScrollX();
}
