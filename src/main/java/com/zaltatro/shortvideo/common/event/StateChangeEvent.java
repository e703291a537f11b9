package com.zaltatro.shortvideo.common.event;

/**
 * 应用状态（如登录用户）变化的事件。
 */
public class StateChangeEvent {
}
