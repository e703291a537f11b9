/*
 * Shows the second-level categories of one parent category in a two-column grid whose first cell
 * spans both columns. The parent id comes from the arguments and goes both into the
 * CategoryAdapter and into the request made by the anonymous presenter, which loads the whole list
 * in one call with no paging. The adapter reports background changes through its
 * TransitionListener, and the fragment crossfades them into the view found in onViewCreated.
 * onDestroy then clears the adapter's drawable cache.
 */
package com.zaltatro.shortvideoapp.module.homepage.category;

import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.module.homepage.category.adapter.CategoryAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryFragment extends SVBaseListFragment {

    private CategoryAdapter categoryAdapter;
    /**
     * Parent category id, sent as "cid". It stays 0 when there are no arguments or the
     * "category_id" key is missing, since Bundle.getInt defaults to 0.
     */
    private int categoryId;
    private ImageView backgroundView;

    @Override
    protected int getMsgType() {
        return 0;
    }

    @Override
    public void onDataChanged(Object o) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The id is read before super.onCreate, so it is already set if any base-class step in
        // onCreate calls createAdapter.
        Bundle arguments = getArguments();
        if (arguments != null) {
            categoryId = arguments.getInt("category_id");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d7, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        getListDelegate().setTopBarBackground(R.color.h8);
        updateEnabledEdges(false);

        backgroundView = root.findViewById(R.id.b7f);

    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 takes both columns and every other position takes one, so positions 1
                // and 2 share the second row and 3 and 4 the third.
                if (position == 0) {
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
        categoryAdapter = new CategoryAdapter(new ArrayList<VideoCategoryBean>(), categoryId);
        categoryAdapter.setItemClickListener(new CategoryAdapter.TransitionListener() {

            @Override
            public void onTransition(final TransitionDrawable drawable) {
                // Posting to backgroundView runs the swap on the UI thread through the view's
                // queue, whichever thread the adapter calls from. startTransition(500) then fades
                // from the drawable's first layer to its second over 500 ms.
                backgroundView.post(new Runnable() {
                    @Override
                    public void run() {
                        backgroundView.setImageDrawable(drawable);
                        drawable.startTransition(500);
                    }
                });
            }
        });
        return categoryAdapter;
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

            // Returns false, reporting that no further pages exist, so each load either replaces
            // or appends the single full response.
            @Override
            public boolean canLoadMore() {
                return false;
            }

            @Override
            public void setLoading(final boolean isRefresh) {
                // Only the parent id is sent. isRefresh decides whether the response replaces the
                // adapter data or is appended to it, and the empty state then follows the
                // adapter's item count.
                HashMap<String, Object> params = new HashMap<>();
                params.put("cid", categoryId);
                ServiceLocator.getShortVideoApi().getSecondCategory(params)
                        .enqueue(new ResponseCallback<BaseResponse<VideoCategoryListBean>>() {
                            @Override
                            public void onSuccess(BaseResponse<VideoCategoryListBean> response) {
                                setRefreshing(false);
                                List<VideoCategoryBean> list = response.data.list;
                                if (isRefresh) {
                                    getAdapter().setData(list);
                                } else {
                                    getAdapter().addData(list);
                                }

                                if (getAdapter().getItems().size() == 0) {
                                    updateEmptyState(true);
                                } else {
                                    updateEmptyState(false);
                                }
                            }

                            @Override
                            public void showError(int errorCode, String message) {
                                // On any failure the empty state is shown regardless of the
                                // current items. Error code -1 selects the network-error view and
                                // any other code the generic load-error view.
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


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on createAdapter having run, since categoryAdapter is only assigned there.
        categoryAdapter.clearDrawableCache();
    }

}
