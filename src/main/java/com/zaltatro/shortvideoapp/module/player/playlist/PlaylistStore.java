/*
 * Contract for the player's playlist state: an ordered list of opus items with a current and a
 * selected index, a recommendations list, paging and loading flags, display strings, and
 * per-position pendant results and comment-list callbacks. It extends the host's ServiceMarker
 * type. Many properties are exposed here only through a setter.
 */
package com.zaltatro.shortvideoapp.module.player.playlist;

import com.zaltatro.shortvideoapp.common.host.ServiceMarker;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVPendantResult;
import com.zaltatro.shortvideoapp.module.player.net.CommentListState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface PlaylistStore extends ServiceMarker {
	public abstract void setContent(String content);

	public abstract void setDescription(String description);

	public abstract void setStatus(int status);

	public abstract void setPosition(int position);

	public abstract int getPosition();

	public abstract int getLevel();

	public abstract void setLevel(int level);

	public abstract void setKeyword(String keyword);

	public abstract SVPendantResult getPendant();

	public abstract void setPlayMode(int playMode);

	public abstract int getPlayMode();

	public abstract void setTitle(String title);

	public abstract boolean isAutoPlay();

	public abstract void setAutoPlay(boolean autoPlay);

	public abstract void setHasMore(boolean hasMore);

	public abstract void setRetryCount(int retryCount);

	public abstract int getRetryCount();

	public abstract void setName(String name);

	public abstract void setLatitude(double latitude);

	public abstract void setLongitude(double longitude);

	public abstract void setDuration(long duration);

	public abstract void setMuted(boolean muted);

	public abstract void setPaused(boolean paused);

	public abstract boolean hasNext();

	public abstract void setBusy(boolean busy);

	public abstract boolean isBusy();

	public abstract void setCount(int count);

	public abstract String getLabel();

	public abstract void setLabel(String label);

	public abstract void setSortType(int sortType);

	public abstract void setTotalCount(int totalCount);

	public abstract int getTotalCount();

	public abstract void setBrowseStartIndex(int browseStartIndex);

	public abstract int getBrowseStartIndex();

	public abstract void setMaxBrowseDepth(int maxBrowseDepth);

	public abstract int getMaxBrowseDepth();

	public abstract void setCoverUrl(String coverUrl);

	public abstract void setAvatarUrl(String avatarUrl);

	public abstract HashMap<String, String> getParamMap();

	public abstract void setExtras(Map ex);

	public abstract void setSourceName(String sourceName);

	public abstract void setSourceTag(String sourceTag);

	public abstract void setSubtitle(String subtitle);

	public abstract boolean isLoading();

	/**
	 * In the implementation, null when the current index is outside the list.
	 */
	public abstract OpusInfo getCurrentOpus();

	public abstract List<OpusInfo> getRecommendations();

	public abstract void setShuffle(boolean shuffle);

	public abstract void setSortOrder(int sortOrder);

	public abstract int getSortOrder();

	public abstract void setLoading(boolean loading);

	public abstract void setSelectedIndex(int index);

	public abstract int getSelectedIndex();

	/**
	 * In the implementation, refresh clears the list before new items are appended; the raw List
	 * parameter's elements are added to the OpusInfo list unchecked.
	 */
	public abstract void updateOpusList(List list, boolean refresh);

	/**
	 * Removes the first item whose id matches and keeps the current index on the same item where
	 * it can.
	 */
	public abstract void removeOpus(String opusId);

	public abstract void setCurrentIndex(int position);

	public abstract int getCurrentIndex();

	public abstract String getCurrentOpusId();

	/**
	 * Unlike removeOpus, the implementation floors the current index at 0 rather than -1 when the
	 * list empties.
	 */
	public abstract void removeCurrentOpus();

	/**
	 * Returns null for a position outside the list.
	 */
	public abstract OpusInfo getOpus(int position);

	public abstract int getOpusCount();

	public abstract ArrayList<OpusInfo> getOpusList();

	public abstract void addRecommend(OpusInfo recommend);

	/**
	 * Callbacks are keyed by position; registering at a used position replaces the earlier
	 * callback.
	 */
	public abstract void registerCallback(int pos, CommentListState state);

	public abstract void unregisterCallback(int pos);

}
