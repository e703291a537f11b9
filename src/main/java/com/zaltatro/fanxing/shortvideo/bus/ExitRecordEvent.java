package com.zaltatro.fanxing.shortvideo.bus;

/**
 * Posted to leave the record flow.
 */
public class ExitRecordEvent {
}
