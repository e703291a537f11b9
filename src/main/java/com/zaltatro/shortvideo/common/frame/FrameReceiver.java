package com.zaltatro.shortvideo.common.frame;

/**
 * 指定类型的数据接收者。
 *
 */
public interface FrameReceiver<T>
{
    /** 接收数据的回调 */
    void receive(T data);
}
