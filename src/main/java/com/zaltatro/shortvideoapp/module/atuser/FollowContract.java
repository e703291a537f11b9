package com.zaltatro.shortvideoapp.module.atuser;

import com.zaltatro.shortvideo.common.frame.PagedView;
import com.zaltatro.shortvideo.common.frame.StateRestorable;
import com.zaltatro.shortvideo.common.frame.impl.RecyclerPresenter;

/**
 * Contract between the follow-list view and its paged presenter.
 */
public class FollowContract {
	/**
	 * K is the item type delivered to onData.
	 */
	public interface FollowView<K> extends PagedView<K, FollowPresenter> {
		void onRefresh();
	}

	public interface FollowPresenter extends StateRestorable, RecyclerPresenter {
	}
}
