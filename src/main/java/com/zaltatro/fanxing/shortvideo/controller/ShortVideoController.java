package com.zaltatro.fanxing.shortvideo.controller;

/**
 * Marker for controllers; it only adds the ApmBean contract.
 */
public interface ShortVideoController extends ApmBean {
}
