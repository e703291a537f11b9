/*
 * Declares the contract between the paged list presenters and their views. ListPresenter adds
 * defaults that map hasMore, load and isViewGone onto the inherited canLoadMore, setLoading and
 * isValid, so implementers need only the base methods. ListView2 adds a per-item bound callback.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.shortvideo.common.frame.PagedView;
import com.zaltatro.shortvideo.common.frame.StateRestorable;
import com.zaltatro.shortvideo.common.frame.impl.RecyclerPresenter;

public interface MineFollowListContract {
    interface ListPresenter extends StateRestorable, RecyclerPresenter {
        boolean isSelf();

        // 获取数据源id
        int getSourceType();

        default boolean hasMore() {
            return canLoadMore();
        }

        /**
         * Loads the first page (refresh) or the next one; presenters implement it or setLoading.
         */
        default void load(boolean refresh) {
            setLoading(refresh);
        }

        default boolean isViewGone() {
            return isValid();
        }

        /**
         * No-op by default; LikeListPresenter overrides it to forward the call to its view.
         */
        default void onItemBound(RecyclerView recyclerView, int position) {
        }
    }

    interface ListView2<K> extends PagedView<K, ListPresenter> {
        void onItemBound(RecyclerView recyclerView, int pos);
    }
}
