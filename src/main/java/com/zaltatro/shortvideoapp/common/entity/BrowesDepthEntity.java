/*
 * Plain holder with two public string fields, set and read directly.
 */
package com.zaltatro.shortvideoapp.common.entity;

/**
 * One item a list showed to the user, for the browse-depth report: the video and its position.
 */
public class BrowesDepthEntity {
    public String videoId;
    public String position;
}
