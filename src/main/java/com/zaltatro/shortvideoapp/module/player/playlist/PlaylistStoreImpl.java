/*
 * Holds playlist state in memory with no synchronization. Most members just store or return a
 * field, while the opus-list operations keep currentIndex following the same item or clamped to
 * the list's end. getCurrentOpus, getCurrentOpusId, hasNext and getPendant all derive their result
 * from currentIndex. The list getters return the live collections, so changes callers make to them
 * show up here.
 */
package com.zaltatro.shortvideoapp.module.player.playlist;

import android.text.TextUtils;

import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVPendantResult;
import com.zaltatro.shortvideoapp.module.player.net.CommentListState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlaylistStoreImpl implements PlaylistStore {
	private String content;
	private String description;
	private int status;
	private int position;
	private int level;
	private int playMode;
	private String title;
	private boolean autoPlay;
	private boolean hasMore;
	private int retryCount;
	private String name;
	private double latitude;
	private double longitude;
	private long duration;
	private boolean busy;
	private int count;
	private String label;
	private int sortType;
	private int totalCount;
	private int browseStartIndex;
	private int maxBrowseDepth;
	private boolean shuffle;
	private int sortOrder;
	
	/**
	 * -1 means nothing is selected; the constructor sets it again.
	 */
	private int selectedIndex = -1;
	private boolean loading;
	private boolean muted;
	private boolean paused;
	/**
	 * Index into opusList, not range-checked when set, so readers go through getOpus, which
	 * returns null when the index is out of range; it can be -1 after removeOpus empties the list.
	 */
	private int currentIndex ;
	private int offset;
	private boolean visible;
	private String subtitle;
	private String coverUrl;
	private String avatarUrl;
	private String keyword;
	private HashMap<String, String> paramMap;
	private Map extras;
	private String sourceName;
	private String sourceTag;
	private ArrayList<OpusInfo> opusList;
	private ArrayList<OpusInfo> recommendList;
	private Map<Integer, SVPendantResult> pendantResults;
	/**
	 * Comment-list callbacks keyed by list position.
	 */
	private Map<Integer, CommentListState> callbacks;

	public PlaylistStoreImpl() {
	    selectedIndex = -1;
	    autoPlay = true;
	    loading = false;
	    paused = false;
	    muted = false;
	    offset = 0;
	    visible = true;
	    keyword = "";
	    // Declared as HashMap but built as a LinkedHashMap, so iterating getParamMap yields
	    // entries in insertion order.
	    paramMap = new LinkedHashMap<String, String>();
	    opusList = new ArrayList<OpusInfo>();
	    recommendList = new ArrayList<OpusInfo>();
		pendantResults = new HashMap<Integer, SVPendantResult>();
		callbacks = new HashMap<Integer, CommentListState>();
	}

	@Override
	public List getRecommendations() {
		return getRecommendList();
	}

	@Override
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public void setCurrentIndex(int position) {
		this.currentIndex = position;
		
	}

	@Override
	public String getCurrentOpusId() {
		OpusInfo opus = getCurrentOpus();
		if (opus != null) {
			return opus.getId();
		}
		// Empty string, not null, when currentIndex has no item.
		return "";
	}

	@Override
	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	@Override
	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public void updateOpusList(List list, boolean refresh) {
		if (refresh) {
			opusList.clear();
		}
		if (list != null) {
			// excludeList is given the current list and the incoming one, and whatever it returns
			// is appended; with refresh set, the current list is already empty here. currentIndex
			// is not adjusted.
			List unique = DeviceUtils.excludeList(opusList, list);
			opusList.addAll(unique);
		}
	}

	@Override
	public void removeOpus(String opusId) {
		int remove = -1;
		for(int i = 0; i < opusList.size(); i++) {
			OpusInfo opus = opusList.get(i);
			// TextUtils.equals tolerates null ids; only the first match is removed.
			if (opus != null && TextUtils.equals(opus.id, opusId)) {
				remove = i;
				break;
			}
		}
		if (remove >= 0) {
			opusList.remove(remove);
		}
		// Items after the removed one shift left, so a current index past it moves with them: with
		// 5 items and currentIndex 3, removing index 1 gives currentIndex 2.
		if (remove >= 0 && currentIndex > remove) {
			currentIndex--;
		}
		// Clamps to the last index, which is -1 when the list is now empty; for example, removing
		// the last of 5 items while it is current leaves currentIndex 3. This also runs when no id
		// matched.
		if (currentIndex > opusList.size() - 1) {
			currentIndex = opusList.size() - 1;
		}
	}

	@Override
	public void removeCurrentOpus() {
		// With no current item this passes null, so remove(Object) changes the list only if it
		// holds a null; otherwise it removes the first element equal to the current opus.
		OpusInfo opus = getCurrentOpus();
		opusList.remove(opus);
		// Example: 3 items with currentIndex 2 become 2 items with currentIndex 1; removing a
		// single item gives -1, which is floored to 0.
		if (currentIndex >= opusList.size()) {
			currentIndex = opusList.size() - 1;
			if (currentIndex < 0) {
				currentIndex = 0;
			}
		}
	}

	@Override
	public int getOpusCount() {
		return opusList.size();
	}

	@Override
	public ArrayList<OpusInfo> getOpusList() {
		return opusList;
	}

	public ArrayList<OpusInfo> getRecommendList() {
		return recommendList;
	}

	@Override
	public void addRecommend(OpusInfo opus) {
		// Skips null and anything already present by equals.
		if(opus != null && !recommendList.contains(opus)){
			recommendList.add(opus);
		}
	}

	@Override
	public OpusInfo getCurrentOpus() {
		return getOpus(currentIndex);
	}

	@Override
	public OpusInfo getOpus(int position) {
		// The bounds check covers the -1 that removeOpus can leave, returning null instead of
		// throwing.
		if(opusList != null && position >= 0 && position < opusList.size()) {
			return opusList.get(position);
		}
		return null;
	}

	@Override
	public void registerCallback(int position, CommentListState state) {
		// Replaces any callback already stored at that position.
		callbacks.put(position, state);
	}

	@Override
	public void unregisterCallback(int position) {
		callbacks.remove(position);
	}

	@Override
	public SVPendantResult getPendant() {
		// The int index is autoboxed as the key; the result is null when no entry is stored for
		// the current index.
		return pendantResults.get(currentIndex);
	}

	@Override
	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	@Override
	public int getPlayMode() {
		return playMode;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;

	}

	@Override
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	@Override
	public boolean isAutoPlay() {
		return autoPlay;
	}

	@Override
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	@Override
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	@Override
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	@Override
	public int getRetryCount() {
		return retryCount;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Override
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
    public void setMuted(boolean muted) {
	    this.muted = muted;
	}

	@Override
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	@Override
	public boolean hasNext() {
		// Returns true when at least one item follows the current index. For example, with 5 items
		// it is true at indices 0 to 3, and with 1 item it is never true.
		int size = (getOpusList() == null ? 0 : getOpusList().size());
		return getCurrentIndex() < size - 1;
	}

	@Override
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	@Override
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	@Override
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public int getTotalCount() {
		return totalCount;
	}

	@Override
	public void setBrowseStartIndex(int browseStartIndex) {
		this.browseStartIndex = browseStartIndex;
	}

	@Override
	public int getBrowseStartIndex() {
		return browseStartIndex;
	}

	@Override
	public void setMaxBrowseDepth(int maxBrowseDepth) {
		this.maxBrowseDepth = maxBrowseDepth;
	}

	@Override
	public int getMaxBrowseDepth() {
		return maxBrowseDepth;
	}

	@Override
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	@Override
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	@Override
	public HashMap<String, String> getParamMap() {
		return paramMap;
	}

	@Override
	public void setExtras(Map ex) {
		this.extras = ex;
	}

	@Override
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	@Override
	public void setSourceTag(String sourceTag) {
		this.sourceTag = sourceTag;
	}

	@Override
	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}

	@Override
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public int getSortOrder() {
		return sortOrder;
	}
}
