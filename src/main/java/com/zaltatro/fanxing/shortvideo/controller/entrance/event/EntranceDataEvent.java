/*
 * Carries no data; EntranceManager posts it once the entrance JSON has parsed.
 */
package com.zaltatro.fanxing.shortvideo.controller.entrance.event;

public class EntranceDataEvent {
}
