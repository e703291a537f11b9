package com.zaltatro.fanxing.shortvideo.controller;

/**
 * Marker for controllers; it only adds the LifecycleAware contract.
 */
public interface ShortVideoController extends LifecycleAware {
}
