/*
 * Pairs a paged list view with its presenter by mapping the framework's generic method names onto
 * the list-specific ones that each side implements. On the view side, receive and setPresenter
 * both go to setListener. On the presenter side, setLoading and requestList both go to loadPage,
 * isValid is the negation of isViewUnavailable, and canLoadMore forwards hasMore.
 */
package com.zaltatro.shortvideoapp.module.atuser;

import com.zaltatro.shortvideo.common.frame.PagedView;
import com.zaltatro.shortvideo.common.frame.StateRestorable;
import com.zaltatro.shortvideo.common.frame.impl.RecyclerPresenter;

public class FollowContract {
	public interface FollowView<K> extends PagedView<K, FollowPresenter> {
		void onRefresh();

		void setListener(FollowPresenter listener);

		/**
		 * True once the page's activity is gone; isActive answers the same.
		 */
		boolean isFinishing();

		@Override
		default boolean isActive() {
			return isFinishing();
		}

		@Override
		default void receive(FollowPresenter presenter) {
			setListener(presenter);
		}

		default void setPresenter(FollowPresenter presenter) {
			setListener(presenter);
		}
	}

	/**
	 * loadPage(true) loads the first page, loadPage(false) the next one.
	 */
	public interface FollowPresenter extends StateRestorable, RecyclerPresenter {
		void loadPage(boolean isHeadLoading);

		boolean isViewUnavailable();

		boolean hasMore();

		@Override
		default void setLoading(boolean isHeadLoading) {
			loadPage(isHeadLoading);
		}

		/**
		 * Same call as setLoading, so either name loads the first page or the next one.
		 */
		default void requestList(boolean isHeadLoading) {
			loadPage(isHeadLoading);
		}

		@Override
		default boolean isValid() {
			// The presenter counts as valid for exactly as long as its view is still available.
			return !isViewUnavailable();
		}

		@Override
		default boolean canLoadMore() {
			return hasMore();
		}
	}
}
