/*
 * Receives error states from the video cache download for each address; the state is one of the
 * ERROR_ codes below.
 */
package com.zaltatro.svplayer.videocache;

/**
 * 视频缓存下载的状态。
 */
public interface HttpProxyCacheListener {

    /** 服务器返回的数据超出请求范围 */
    int ERROR_HTTP_OUT_OF_RANGE = 1001;
    /** 重试次数用完，停止下载 */
    int ERROR_HTTP_OUT_OF_COUNT = 1002;
    /** 写缓存文件失败 */
    int ERROR_FILE = 1003;

    void onHttpProxyState(String url, int state);
}
