package com.zaltatro.fanxing.common.refresh;

/**
 * 刷新策略
 */
public interface RefreshStrategy {



}
