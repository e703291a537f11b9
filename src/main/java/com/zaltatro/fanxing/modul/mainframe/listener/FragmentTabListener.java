package com.zaltatro.fanxing.modul.mainframe.listener;

/**
 * Listens to the tab a fragment sits in.
 */
public interface FragmentTabListener {
}
