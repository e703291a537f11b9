/*
 * Shows video categories in a two-column grid whose first item spans both columns, loaded in one
 * request with no paging. createAdapter parses a JSON config value into a list of categories to
 * hide. Each response is stripped of those categories before it reaches the adapter. The request
 * callbacks drive the loading spinner, the empty view and the error states.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.apmlib.core.ApmManager;
import com.zaltatro.common.api.ApiCallback;
import com.zaltatro.common.api.ApiService;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.StatisticsEvent;
import com.zaltatro.fanxing.core.protocol.StatisticsEventIds;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoCategoryFragment extends SVBaseListFragment {

    /**
     * The categories to hide, filled in createAdapter. It stays empty when the config value is
     * empty.
     */
    private List<TopicBannerEntity> excludedCategories = new ArrayList<>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){//显示
            // A show event is reported each time the page becomes visible.
            ApmManager.getInstance().report(new StatisticsEvent(StatisticsEventIds.VIDEO_CATEGORY_SHOW));
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bg, null,false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner stays until a load callback hides it.
        showLoading(true);
        getStateView().getTextView().setTextColor(getResources().getColor(R.color.e2));
    }

    protected int getHeaderLayoutId() {
        return 0;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(hostActivity,2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 takes both of the 2 spans and every other item takes 1, so the items
                // after the first fill rows in pairs.
                return position == 0 ? 2 : 1;
            }
        });
        return gridLayoutManager;
    }

    @Override
    protected BaseListAdapter createAdapter() {
        ArrayList<VideoCategoryListBean.VideoCategoryBean> data= new ArrayList<>();
        String config = ConfigManager.getInstance().getString(ConfigKeys.HIDDEN_VIDEO_CATEGORIES);
        if (!TextUtils.isEmpty(config)) {
            // The adapter starts with no data and receives the same excluded list; categories come
            // later from the loader.
            excludedCategories = JsonUtils.fromJson(config, new TypeToken<List<TopicBannerEntity>>() {}.getType());
        }

        return new com.zaltatro.fanxing.shortvideo.topic.adapter.VideoCategoryAdapter(data, excludedCategories);
    }

    @Override
    protected com.zaltatro.shortvideoapp.coremodule.aboutme.list.loader.ListLoader createListLoader() {
        // A single-page loader that never reports loading, refreshing or more pages, so each load
        // fetches the full category list.
        return new com.zaltatro.shortvideoapp.coremodule.aboutme.list.loader.ListLoader() {
            @Override
            public boolean isLoading() {
                return false;
            }

            @Override
            public int getCurrentPage() {
                return 0;
            }

            @Override
            public void init(Bundle bundle) {

            }

            @Override
            public void load(final boolean isReload) {
                HashMap<String, Object> params = new HashMap<>();
                ApiService.getInstance().getVideoCategories(params)
                        .enqueue(new ApiCallback<BaseResponse<VideoCategoryListBean>>() {
                            @Override
                            public void onSuccess(BaseResponse<VideoCategoryListBean> data) {
                                showLoading(false);
                                //屏蔽配置中列出的分类
                                ArrayList<VideoCategoryListBean.VideoCategoryBean> temp = new ArrayList<>();
                                List<VideoCategoryListBean.VideoCategoryBean> list = data.data.list;
                                // Each excluded id is parsed to an int and compared with each
                                // category's cid. Matches are collected first and removed
                                // afterwards, so the list is not changed while it is being
                                // iterated. For example, with excluded ids 3 and 7 and cids 1, 3
                                // and 5, temp holds cid 3 and the list keeps 1 and 5.
                                for (TopicBannerEntity excludedCategory : excludedCategories) {
                                    for (VideoCategoryListBean.VideoCategoryBean videoCategoryBean : list) {
                                        if (Integer.valueOf(excludedCategory.getId()).intValue() == videoCategoryBean.cid) {
                                            temp.add(videoCategoryBean);
                                        }
                                    }
                                }

                                list.removeAll(temp);

                                // A reload replaces the adapter data; any other load appends to
                                // it.
                                if (isReload) {
                                    getListAdapter().setData(list);
                                } else {
                                    getListAdapter().addData(list);
                                }
                                // The empty view depends on the adapter's total data, not only on
                                // this response.
                                if(getListAdapter().getData().size()==0) {
                                    showEmptyView(true);
                                }else{
                                    showEmptyView(false);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                super.onFailure(errorCode, msg);
                                showLoading(false);
                                showEmptyView(true);
                                // Error code -1 shows the network-error state; any other code
                                // shows the general error state.
                                if (errorCode == -1){
                                    getStateView().showNetworkError();
                                }else{
                                    getStateView().showError();
                                }
                            }
                        });
            }

            @Override
            public boolean hasMore() {
                return false;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public boolean isRefreshing() {
                return false;
            }
        };
    }

    @Override
    public void setPresenter(Object presenter){
    }
}
