/*
 * Shows the logged-in user's follows as a letter-grouped list in the at-user picker, fed by a
 * CatalogPresenter that onCreate builds with the current login id before the base fragment's
 * onCreate runs. Results come back through onData and onError: onData refreshes the adapter for
 * cached results, passes the groups to the LetterIndexListener, switches between the empty and
 * content states, then ends the load. A scroll listener follows the letter of the first visible
 * row so that a side index can stay in step. Select and deselect calls pass straight through to
 * the adapter.
 */
package com.zaltatro.shortvideoapp.module.atuser;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.adapter.FollowListAdapter;
import com.zaltatro.shortvideoapp.module.atuser.entity.UserCatalogGroupEntity;
import com.zaltatro.shortvideoapp.module.atuser.presenter.CatalogPresenter;

import java.util.List;

public class FollowListFragment
		extends AtUserBaseFragment
		implements FollowContract.FollowView<UserCatalogGroupEntity> {

	/**
	 * Letter last seen at the top of the list; it starts empty, so the first letter seen always
	 * counts as a change.
	 */
	private String lastLetter = "";
	private LetterIndexListener letterIndexListener;

	public static FollowListFragment newInstance(int listType, int maxNum,
												 List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users) {
		Bundle arguments = createArguments(listType, maxNum, users);
		FollowListFragment fragment = new FollowListFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setPresenter(new CatalogPresenter(this, LoginSession.getUserId()));
		super.onCreate(savedInstanceState);
	}

	@Override
	public FollowListAdapter createAdapter() {
		// Report the index letter of the first visible row while scrolling.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (adapter == null || adapter.isEmpty()) {
					return;
				}
				// findFirstVisibleItemPosition can return a negative position when no row is laid
				// out; getUserAt then yields whatever the base adapter gives for that index, and a
				// null entity stops here.
				if (layoutManager != null && adapter.getItemCount() > 0) {
					SVMineFansFollowListEntity.SVMineFansFollowEntity entity = adapter.getUserAt(layoutManager
							.findFirstVisibleItemPosition());

					if (entity == null || TextUtils.isEmpty(entity.letter)) {
						return;
					}

					// Only the first character is reported: a row whose letter is "Ab" reports
					// "A".
					String wantLetter = entity.letter.substring(0, 1);

					if (TextUtils.isEmpty(wantLetter)) {
						return;
					}

					if (!wantLetter.equals(lastLetter) && letterIndexListener != null) {
						letterIndexListener.onLetterChanged(wantLetter);
					}
					// The letter is recorded even when no listener is attached, so a listener
					// attached later only hears the next change.
					lastLetter = wantLetter;
				}
			}
		});

		// List type 1 is the only type for which the adapter emits letter header rows. The hosting
		// activity must implement OnSelectListener, or the cast throws ClassCastException.
		adapter = new FollowListAdapter(1, maxNum, (FollowListAdapter.OnSelectListener) activity);
		adapter.setHeaderHeight(offset);
		return adapter;
	}

	@Override
	public void deselect(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
		adapter.deselect(entity);
	}

	@Override
	public void select(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
		adapter.select(entity);
	}

	@Override
	public void setListener(FollowContract.FollowPresenter listener) {
		this.listener = listener;
	}

	@Override
	public boolean isFinishing() {
		return getActivity() == null || getActivity().isFinishing();
	}

	@Override
	public boolean hasMore() {
		// More pages are requested only while the adapter is missing or still empty; once any row
		// exists, paging stops.
		return adapter == null || adapter.isEmpty() ? true : false;
	}

	@Override
	public void onError(boolean fromCache, int cacheTime, String msg) {
		// An empty message is replaced by a default failure text.
		if (TextUtils.isEmpty(msg)) {
			msg = "加载失败";
		}
		// Failures on cached loads go to the page's error state; other failures are shown as a
		// toast.
		if (fromCache) {
			showErrorMessage(msg);
		} else {
			ToastUtils2.show(activity, msg);
		}
	}

	@Override
	public void onData(boolean fromCache, List<UserCatalogGroupEntity> data) {
		// Only cached results replace the adapter's rows, but every result still reaches the
		// letter listener below.
		if (adapter != null && fromCache) {
			adapter.setUserGroups(data);
		}

		if(letterIndexListener != null){
			letterIndexListener.onListUpdated(data);
		}

		if (adapter == null || adapter.isEmpty()) {
			showEmpty();
		} else {
			hideState();
		}

		onLoadFinished(fromCache);
	}

	@Override
	public void onRefresh() {
		showError();
	}

	@Override
	public void setRefreshing(boolean isLoading) {
		if(isLoading){
			showLoading();
		}else{
			hideLoading();
		}
	}

	@Override
	protected String getEmptyText() {
		return "还没有关注的人哦";
	}

	@Override
	public CharSequence lazyInit() {
		return "关注";
	}

	/**
	 * Overload of setListener, told apart from the presenter version by its parameter type.
	 */
	public void setListener(LetterIndexListener letterIndexListener) {
		this.letterIndexListener = letterIndexListener;
	}

	/**
	 * Receives the full group list on every onData, and the new top letter whenever scrolling
	 * changes it.
	 */
	public interface LetterIndexListener{
		public void onListUpdated(List<UserCatalogGroupEntity> userGroups);
		public void onLetterChanged(String letter);

	}
}
