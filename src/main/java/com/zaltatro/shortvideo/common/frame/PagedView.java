package com.zaltatro.shortvideo.common.frame;

import java.util.List;

/**
 * 下拉刷新，加载更多。
 *
 */
public interface PagedView<K, P extends FrameItem> extends FrameView<P>
{
    /**
     * 设置刷新，当显示LoadingView时，调用此方法，加载更多的Footer，只显示LoadingView，不显示加载提示文本。
     *
     * @param isRefreshing true表示设置LoadingView，false恢复加载更多
     */
    void setRefreshing(boolean isRefreshing);

    /** 是否可以加载更多，用于加载更多的Footer是否显示LoadingView */
    boolean hasMore();

    /**
     * 加载异常
     *
     * @param isHead    true表示在头部加载异常，false在加载更多加载异常
     * @param errorCode 错误码
     * @param msg       提示语
     */
    void onError(boolean isHead, int errorCode, String msg);

    /**
     * 收到数据
     *
     * @param isHead true表示在头部加载数据，false在加载更多加载数据
     * @param data   数据
     */
    void onData(boolean isHead, List<K> data);
}
