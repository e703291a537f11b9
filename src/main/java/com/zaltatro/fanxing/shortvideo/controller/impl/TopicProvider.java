/*
 * Fetches the topic list over HTTP and turns the JSON array response into TopicEntity objects for
 * a TopicListener. loadTopics builds the query parameters from an optional AudioInfo and sends
 * them through a TopicListRequest. With the request it passes an anonymous TopicCallback that
 * forwards results to the caller's listener. TopicCallback does the parsing, and it maps network
 * errors, request failures and malformed JSON all to onLoadFailed.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.controller.TopicSelector;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载从网络获取话题列表
 */
public class TopicProvider implements TopicSelector {

    /**
     * Bridges the HTTP callbacks to TopicListener: subclasses supply onTopicsLoaded and
     * onLoadFailed, and this class supplies the parsing and the failure mapping.
     */
    static abstract class TopicCallback extends HttpProtocol.ResponseCallback implements TopicListener {

        @Override
        public void onSuccess(String json) {
            try {
                List<TopicEntity> topicList;
                // An empty or null body counts as success with no topics, not as a failure.
                if (TextUtils.isEmpty(json)) {
                    topicList = new ArrayList<>();
                } else {
                    JSONArray ja = new JSONArray(json);
                    if (ja.length() == 0) {
                        topicList = new ArrayList<>();
                    } else {
                        topicList = new ArrayList<>();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject obj = ja.getJSONObject(i);
                            JSONArray audios = obj.optJSONArray("audios");

                            // Stays null when a topic has no audios key or an empty audios array,
                            // so TopicEntity may receive null rather than an empty list.
                            List<TopicEntity.AudioInfo> al = null;
                            if (audios != null) {
                                for (int j = 0; j < audios.length(); j++) {
                                    // optInt and optString tolerate missing fields, so an
                                    // incomplete audio entry is kept instead of aborting the
                                    // parse.
                                    JSONObject ao = audios.getJSONObject(j);
                                    TopicEntity.AudioInfo ai = new TopicEntity.AudioInfo(
                                            ao.optInt("audio_id"),
                                            ao.optString("hash")
                                    );
                                    if (al == null) al = new ArrayList<>();
                                    al.add(ai);
                                }
                            }
                            // id, title and mark use getString, so a single topic missing any of
                            // them throws. The whole list is then discarded through onFail(-1,
                            // "").
                            topicList.add(new TopicEntity(
                                    obj.getString("id"),
                                    obj.getString("title"),
                                    obj.getString("mark"),
                                    al));
                        }
                    }
                }

                onTopicsLoaded(topicList); // 加载成功，通知回调者
            } catch (JSONException e) {
                e.printStackTrace();
                onFail(-1, "");
            }
        }

        @Override
        public void onNetworkError() {
            FxLogger.log("ITopicProvider", "LOAD FAILED(onNetworkError) . notify.");
            // Network errors reach the listener with a fixed message rather than any text from the
            // server.
            onLoadFailed("网络连接错误");
        }

        @Override
        public void onFail(Integer errorCode, String errorMessage) {
            FxLogger.log("ITopicProvider", "LOAD FAILED(" + errorMessage + ") . notify.");
            onLoadFailed(errorMessage);
        }

    }

    /**
     * Requests the topic list, narrowed to the topics of an audio when one is given, and reports
     * it to the listener.
     */
    public void loadTopics(Context context, TopicEntity.AudioInfo audioInfo, final TopicListener listener) {
        JSONObject params = new JSONObject();
        try {
            // Without audioInfo the params object is sent empty.
            if (audioInfo != null) {
                params.put("audio_id", audioInfo.audio_id);
                // putOpt skips the key when hash is null, so in that case only audio_id is sent.
                params.putOpt("hash", audioInfo.hash);
            }
        } catch (JSONException e) {
            // A failed put is only logged; the request still goes out with whatever keys were
            // already added.
            e.printStackTrace();
        }
        new TopicListRequest(context).request(params, new TopicCallback() {
            @Override
            public void onTopicsLoaded(List<TopicEntity> list) {
                listener.onTopicsLoaded(list);
            }

            @Override
            public void onLoadFailed(String msg) {
                listener.onLoadFailed(msg);
            }
        });
    }

    private static class TopicListRequest extends HttpProtocol {
        TopicListRequest(Context context) {
            super(context);
        }

        void request(JSONObject params, ResponseCallback callback) {
            // Turned off because requestGet below is given the full URL.
            setNeedBaseUrl(false);
            super.requestGet("https://short-video.example/mfx-shortvideo/topic/select/list", params, callback);
        }
    }
}
