/*
 * Fetches pages of video entries for the player and reports them through a PlayerCallback. load
 * reads the selected index and the last loaded page from the PlaylistStore, then picks one request
 * method by that index. Each success handler writes the response's hasNext and the page number
 * back into the store through setAutoPlay and setPlayMode before delivering the list, so the next
 * loadMore asks for the following page. The feed and follow requests can also filter out entries
 * already held in the store's recommendations, and getEmptyMessage reads the stored flag to pick
 * an end-of-list text.
 */
package com.zaltatro.shortvideoapp.module.player.helper;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ApiRequests;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.reddot.RedDotManager;
import com.zaltatro.fanxing.shortvideo.protocol.VideoListRequest;
import com.zaltatro.shortvideoapp.module.player.entity.ClassVideoListBean;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SearchResult;
import com.zaltatro.shortvideoapp.module.player.entity.VideoListDataBean;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerPresenter.PlayerCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * @Description: 作品列表
 */
public class OpusListLoader {

    /**
     * Source of request inputs and holder of paging state; load returns without doing anything
     * when it is null.
     */
    private PlaylistStore presenter;

    public OpusListLoader(PlaylistStore presenter) {
        this.presenter = presenter;
    }

    /**
     * Always loads a follow-up page, never the first play.
     */
    public void loadMore(final PlayerCallback callback) {
        load(callback, false);
    }

    public void load(final PlayerCallback callback, boolean firstPlay) {
        if (presenter == null) {
            return;
        }

        int fragmentIdentifier = presenter.getSelectedIndex();
        // The page is 1 on a first play; otherwise it is 1 plus getPlayMode(), which each success
        // handler sets to the page it just loaded. Example: after page 2 arrives, the next call
        // asks for page 3.
        int page = 1;
        if (!firstPlay) {
            page = page + presenter.getPlayMode();
        }
        // 按来源页面选择请求接口
        if (fragmentIdentifier == 101) {
            // Follow videos, with firstPlay doubling as the de-duplication switch.
            requestFocusVideos(firstPlay, page, callback);
        } else if (fragmentIdentifier == 115 || fragmentIdentifier == 126) {
            // Here the logged-in user's id is passed as a long.
            requestChannelVideos(LoginSession.getUserId(), page, callback);
        } else if (fragmentIdentifier == 116) {
            // Same channel request, keyed by getRetryCount() instead of the logged-in user's id.
            requestChannelVideos(presenter.getRetryCount(), page, callback);
        } else if (fragmentIdentifier == 103) {
            // getLevel() is sent as cid and getSortOrder() as sid.
            requestSubclassVideos(presenter.getLevel(), presenter.getSortOrder(), page, callback);
        } else if (fragmentIdentifier == 130) {
            // Here getLevel() is the class id and getSortOrder() the sort type.
            requestClassVideos(presenter.getLevel(), page, presenter.getSortOrder(), callback);
        } else if (fragmentIdentifier == 117 || fragmentIdentifier == 118) {
            // Favorites request keyed by getRetryCount().
            requestVideoList(presenter.getRetryCount(), page, callback);
        } else if (fragmentIdentifier == 124) {
            // getLabel() becomes the search keyword.
            searchVideos(page, presenter.getLabel(), callback);
        } else if (fragmentIdentifier == 110 || fragmentIdentifier == 113) {
            // These indexes send no request: the callback, which must be non-null here, gets a
            // null list at once.
            callback.onLoaded(null);
        } else {
            // Any other index falls back to the feed, with firstPlay again as the de-duplication
            // switch.
            requestFeedVideos(page, firstPlay, callback);
        }
    }

    private void requestVideoList(long channelId, final int page, final PlayerCallback callback) {
        // Requests 30 entries per page. Error code -1 ends the list through onFinished; any other
        // code reaches onFailed.
        ApiRequests.getUserFavorites(channelId, page, 30, new ResponseCallback<BaseResponse<VideoListDataBean>>() {
            @Override
            public void onSuccess(BaseResponse<VideoListDataBean> response) {
                VideoListDataBean dataBean = response.data;
                List<OpusInfo> list = dataBean.list;
                // State is stored before delivery, so anything the callback starts, such as
                // loadMore, reads the new page and hasNext.
                presenter.setAutoPlay(dataBean.hasNext);
                presenter.setPlayMode(page);
                if (callback != null) {
                    callback.onLoaded(list);
                }
            }

            @Override
            public void showError(int errorCode, String errorMessage) {
                if (errorCode == -1) {
                    if (callback != null) {
                        callback.onFinished();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(errorCode, errorMessage);
                    }
                }
            }
        });
    }


    private void searchVideos(final int page, String key, final PlayerCallback callback) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("keyword", key);
        params.put("page", page);
        params.put("size", 30);

        // Results come 30 per page from video_data. Every error code, -1 included, goes to
        // onFailed after the base handler runs.
        ServiceLocator.getSearchApi().searchComplex(params).enqueue(new ResponseCallback<BaseResponse<SearchResult>>() {

            @Override
            public void onSuccess(BaseResponse<SearchResult> response) {
                List<OpusInfo> list = response.data.video_data.list;
                presenter.setAutoPlay(response.data.video_data.hasNext);
                presenter.setPlayMode(page);
                if (callback != null) {
                    callback.onLoaded(list);
                }
            }

            @Override
            public void showError(int errorCode, String errorMessage) {
                super.showError(errorCode, errorMessage);
                if (callback != null) {
                    callback.onFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Loads 30 of the given id's videos per page; error handling matches requestVideoList, with -1
     * ending the list.
     */
    private void requestChannelVideos(long channelId, final int page, final PlayerCallback callback) {
        // The id is passed to the call as a long.
        ApiRequests.getUserVideos(channelId, page, 30,
                new ResponseCallback<BaseResponse<VideoListDataBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<VideoListDataBean> response) {
                        boolean hasNext = response.data.hasNext;
                        List<OpusInfo> list = response.data.list;
                        presenter.setAutoPlay(hasNext);
                        presenter.setPlayMode(page);
                        if (callback != null) {
                            callback.onLoaded(list);
                        }
                    }

                    @Override
                    public void showError(int errorCode, String errorMessage) {
                        if (errorCode == -1) {
                            if (callback != null) {
                                callback.onFinished();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(errorCode, errorMessage);
                            }
                        }
                    }
                });
    }

    private void requestClassVideos(int classId, final int nPage, int nSortType, final PlayerCallback callback) {
        // Requests pages of 20. With no error override, the callback is never called on failure;
        // on success it must be non-null.
        ServiceLocator.getSchoolApi().getSubjectSecondInfo(classId, nPage,
                20, nSortType).enqueue(new ResponseCallback<BaseResponse<ClassVideoListBean>>() {
            @Override
            public void onSuccess(BaseResponse<ClassVideoListBean> response) {
                List<OpusInfo> list = response.data.list;
                presenter.setAutoPlay(response.data.hasNext);
                presenter.setPlayMode(nPage);
                callback.onLoaded(list);
            }
        });
    }

    private void requestSubclassVideos(int cid, final int sid, final int nPage, final PlayerCallback callback) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("sid", sid);
        params.put("page", nPage);
        params.put("size", 20);

        // Requests pages of 20 from the category list. As in requestClassVideos, failures reach
        // only the base handler, and the callback must be non-null.
        ServiceLocator.getShortVideoApi().getCategoryList(params).enqueue(new ResponseCallback<BaseResponse<VideoListDataBean>>() {
            @Override
            public void onSuccess(BaseResponse<VideoListDataBean> response) {
                List<OpusInfo> list = response.data.list;
                presenter.setAutoPlay(response.data.hasNext);
                presenter.setPlayMode(nPage);

                callback.onLoaded(list);
            }
        });
    }

    /**
     * Loads 30 feed entries per page, and deDuplication is also sent with the request. Server
     * errors go to onFailed, while a transport failure reported in onFailure ends the list with
     * onFinished.
     */
    public void requestFeedVideos(final int page, final boolean deDuplication,
                                  final PlayerCallback listCallback) {

        VideoListRequest.requestVideoList(deDuplication, page, 30,
                new ResponseCallback<BaseResponse<VideoListDataBean>>() {

                    @Override
                    public void onSuccess(BaseResponse<VideoListDataBean> response) {
                        presenter.setAutoPlay(response.data.hasNext);
                        presenter.setPlayMode(page);

                        List<OpusInfo> list = response.data.list;
                        // The store's current list, read only to find its first entry.
                        ArrayList<OpusInfo> originList = presenter.getOpusList();
                        if (deDuplication) {
                            // An unfiltered copy kept as a fallback in case filtering removes
                            // everything.
                            List<OpusInfo> tempList = new ArrayList<>(list);
                            if (!originList.isEmpty()) {
                                OpusInfo first = originList.get(0);
                                // The current first entry is handed to addRecommend and taken out
                                // of the fallback copy.
                                presenter.addRecommend(first);
                                tempList.remove(first);
                            }
                            // removeAll drops every entry equal to one in getRecommendations() and
                            // returns true only if it removed something. When nothing matched, or
                            // every entry matched, the recommendations are cleared.
                            boolean exit = list.removeAll(presenter.getRecommendations());
                            if (!exit || list.isEmpty()) {
                                presenter.getRecommendations().clear();
                            }
                            // If filtering emptied the page, the fallback copy is delivered
                            // instead, so filtering alone never yields an empty page.
                            if (list.isEmpty()) {
                                listCallback.onLoaded(tempList);
                            } else {
                                listCallback.onLoaded(list);
                            }
                        } else {
                            listCallback.onLoaded(list);
                        }
                    }

                    @Override
                    public void showError(int errorCode, String errorMessage) {
                        if (listCallback != null) {
                            listCallback.onFailed(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<VideoListDataBean>> call,
                                          Throwable throwable) {
                        if (listCallback != null) {
                            listCallback.onFinished();
                        }
                    }
                });

    }


    /**
     * 关注请求
     */
    private void requestFocusVideos(final boolean deDuplication, final int page, final PlayerCallback callback) {
        // Logged-out users send no request: the callback gets an empty list, then onFailed(0, ""),
        // in that order.
        if (!LoginSession.isLoggedIn()) {
            if (callback != null) {
                callback.onLoaded(new ArrayList<OpusInfo>());
                callback.onFailed(0, "");
            }
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("size", 30);

        ServiceLocator.getShortVideoApi().getFollowVideos(params)
                .enqueue(new ResponseCallback<BaseResponse<VideoListDataBean>>() {

                    @Override
                    public void onSuccess(BaseResponse<VideoListDataBean> response) {
                        presenter.setAutoPlay(response.data.hasNext);
                        presenter.setPlayMode(page);

                        List<OpusInfo> list = response.data.list;
                        // Uses the same filter as the feed, without the addRecommend step.
                        // Example: a response [A, B] with A in the recommendations leaves [B],
                        // which is delivered, and the recommendations are kept. With both A and B
                        // there, the list empties, the recommendations are cleared and [A, B] is
                        // delivered.
                        if (deDuplication) {
                            List<OpusInfo> tempList = new ArrayList<>(list);
                            boolean exit = list.removeAll(presenter.getRecommendations());
                            if (!exit || list.isEmpty()) {
                                presenter.getRecommendations().clear();
                            }
                            if (list.isEmpty()) {
                                callback.onLoaded(tempList);
                            } else {
                                callback.onLoaded(list);
                            }
                        } else {
                            callback.onLoaded(list);
                        }

                        // The follow red dot is cleared only on success, after the list is
                        // delivered.
                        RedDotManager.getInstance().removeRedKey("sv_focus");
                    }

                    @Override
                    public void showError(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onFailed(errorCode, errorMessage);
                        }
                    }
                });
    }

    /**
     * Returns an end-of-list text for index 107 or 101 once isAutoPlay() is false, the flag the
     * loaders set from hasNext; any other case yields null.
     */
    public String getEmptyMessage() {
        int fragmentIdentifier = presenter.getSelectedIndex();
        boolean hasNext = presenter.isAutoPlay();
        if (fragmentIdentifier == 107 && !hasNext) {
            return "已看完该分类的视频";
        }
        if (fragmentIdentifier == 101 && !hasNext) {
            return "已经到底啦，去推荐寻找新的内容吧~~";
        }

        return null;
    }
}
