/*
 * Shows the top-level category grid with banners above it, loaded in one request without paging.
 * The anonymous presenter drops every category whose cid matches a banner id or appears in the
 * hideCategory config array, then gives the remaining list and the banners to
 * TopicCategoryAdapter. The grid's span lookup asks that adapter for its banner count so banners
 * take full rows. The view also wires two buttons to PageNavigator pages, adds a retry button on
 * the status view, and sends a page-exposure event each time the fragment becomes visible.
 */
package com.zaltatro.shortvideoapp.module.homepage.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.module.homepage.category.adapter.TopicCategoryAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryListBean;

import java.util.ArrayList;
import java.util.List;

public class TopicCategoryFragment extends SVBaseListFragment {


    @Override
    protected int getMsgType() {
        return 0;
    }

    @Override
    public void onDataChanged(Object o) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Submitted on every switch to visible, so repeated visits each produce an event.
            Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.childPageExpose));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.de, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // One button opens the feedback page and the other the cancel-account page, both through
        // PageNavigator with the host activity.
        root.findViewById(R.id.b6z).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageNavigator.openFeedBack(activity);
            }
        });

        root.findViewById(R.id.b6s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageNavigator.openCancelAccount(activity);
            }
        });
        // The refresh indicator is turned on before any data arrives; the success and error
        // callbacks both turn it off.
        setRefreshing(true);
        updateEnabledEdges(false);

        // Retry turns the indicator back on and calls the base class's lazyInit again.
        getStatusView().getRetryButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshing(true);
                lazyInit();
            }
        });
        getStatusView().getMessageView().setTextColor(getResources().getColor(R.color.e2));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions below the adapter's banner count span both columns. With 2 banners,
                // positions 0 and 1 each fill a row and positions 2 and 3 share the next.
                if (position < ((TopicCategoryAdapter) getAdapter()).getBannerCount()) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        return gridLayoutManager;
    }

    @Override
    protected LoadMoreAdapter createAdapter() {
        return new TopicCategoryAdapter(new ArrayList<VideoCategoryBean>(), new ArrayList<TopicBannerEntity>());
    }

    @Override
    protected MineFollowListContract.ListPresenter createPresenter() {
        return new MineFollowListContract.ListPresenter() {
            @Override
            public int getSourceType() {
                return 0;
            }
            @Override
            public boolean isSelf() {
                return false;
            }


            @Override
            public void restoreState(Bundle savedInstanceState) {
            }

            @Override
            public void onBindItem(RecyclerView recyclerView, int position) {

            }

            @Override
            public boolean isValid() {
                return false;
            }

            @Override
            public boolean canLoadMore() {
                return false;
            }

            @Override
            public void setLoading(final boolean isRefresh) {
                // Each call fetches the full category list and banners again, so isRefresh has no
                // effect here.
                ServiceLocator.getShortVideoApi().getVideoCategory()
                        .enqueue(new ResponseCallback<BaseResponse<VideoCategoryListBean>>() {
                            @Override
                            public void onSuccess(BaseResponse<VideoCategoryListBean> response) {
                                setRefreshing(false);
                                List<VideoCategoryBean> removeList = new ArrayList<>();
                                List<VideoCategoryBean> list = response.data.list;
                                String hideStr = FxConfigManager.getInstance().getString(ConfigKeys.hideCategory); // cids
                                // hideCategory is read as a JSON int array; for example, [3,7]
                                // hides the categories with cid 3 and 7.
                                int[] hideAr = JsonUtils.parse(hideStr, int[].class);
                                // With an empty banner list the banner loop never runs, so no banner
                                // matches get removed from the list.
                                for (TopicBannerEntity bean : response.data.banner) {
                                    for (VideoCategoryBean category : list) {// 已在banner中显示的条目需从列表中移除
                                        // Banner ids are strings and are parsed with
                                        // Integer.parseInt before comparison, so banner "12"
                                        // removes the category with cid 12. A non-numeric id
                                        // throws NumberFormatException.
                                        if (Integer.parseInt(bean.getId()) == category.cid) {
                                            removeList.add(category);
                                        }
                                    }
                                }
                                for (VideoCategoryBean category : list) {
                                    for (int cid : hideAr) {// 需要排除
                                        if (cid == category.cid) {
                                            removeList.add(category);
                                        }
                                    }
                                }
                                // Matches are collected first and removed afterwards, because
                                // removing from list while a for-each loop iterates over it would
                                // throw ConcurrentModificationException. A category matched as
                                // both a banner and a hidden cid sits twice in removeList and is
                                // still removed.
                                list.removeAll(removeList);
                                TopicCategoryAdapter nAdapter = (TopicCategoryAdapter) getAdapter();
                                // The adapter receives the filtered list and the unfiltered
                                // banners, and the empty state is judged on the adapter's items
                                // after the update.
                                nAdapter.setData(list);
                                nAdapter.setBanners(response.data.banner);

                                if (getAdapter().getItems().size() == 0) {
                                    updateEmptyState(true);
                                } else {
                                    updateEmptyState(false);
                                }
                            }

                            @Override
                            public void showError(int errorCode, String message) {
                                // Any failure shows the empty state. Error code -1 selects the
                                // network-error view and other codes the load-error view.
                                setRefreshing(false);
                                updateEmptyState(true);
                                if (errorCode == -1) {
                                    getStatusView().showNetworkError();
                                } else {
                                    getStatusView().showLoadError();
                                }
                            }
                        });
            }
        };
    }
}
