/*
 * Lays out a user's works as a grid with up to three kinds of extra rows. A guide header sits at
 * position 0 when ownerType is 0 and viewMode is 1, and a drafts cell at position 1 while a draft
 * is set. When nothing is present, a single state row shows an empty, not-logged-in or error
 * message. getItemCount adds these extra rows to the item count, and getOpusItem subtracts them to
 * map a position back to an item. onAttachedToRecyclerView must run first: it reads the grid's
 * column count, which sizeItem uses to give every cell a 3:4 height. getPlayingItems collects the
 * visible work cells so GIF playback can be started on them.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.coolchild.R;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.modul.auth.record.RecordEntranceHelper;
import com.zaltatro.fanxing.modul.listplaygif.GifPlayTask;
import com.zaltatro.fanxing.shortvideo.draft.cache.DraftManager;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideo.common.util.ViewTagUtils;
import com.zaltatro.shortvideoapp.itemview.MineOpusItemView;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

public class OpusListAdapter extends LoadMoreAdapter {

    /**
     * Filled only when the adapter is attached to a RecyclerView with a GridLayoutManager. It is
     * the divisor in sizeItem and the column count for every holder's margins.
     */
    private int spanCount;
    /**
     * The cell size is cached across all holders, so sizeItem measures the parent only once unless
     * the cache looks invalid.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * A non-null draft adds the drafts cell at position 1 and makes isEmpty false.
     */
    private VideoDraft draft;

    /**
     * ownerType 0 with viewMode 1 adds the guide header. Both values are also handed to the state
     * row as listType and viewerType.
     */
    private int ownerType;
    private int viewMode;
    private boolean isSelfView;
    /**
     * Read only when a state row is bound, so a change shows after the next rebind of that row.
     */
    private boolean loadError;
    private OnRetryListener retryListener;

    public interface OnRetryListener {
        void onRetry();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public Object getItem(int position) {
        return getOpusItem(position);
    }

    public OpusListAdapter(int ownerType, int viewMode) {
        this.ownerType = ownerType;
        this.viewMode = viewMode;
    }

    public void setLoadError(boolean loadError) {
        this.loadError = loadError;
    }

    public void setRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Adds 10dp of padding at both sides of the list. Vertical padding is zeroed.
        recyclerView.setPadding(DeviceUtils.dpToPx(recyclerView.getContext(), 10), 0,  DeviceUtils.dpToPx(recyclerView.getContext(),10), 0);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager glm = (GridLayoutManager) layoutManager;
            spanCount = glm.getSpanCount();
            // Full-width rows take spanCount columns and every other row takes one column, giving
            // a single-row state message and grid-sized works.
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // view types 0 and 3 take the full row
                    return getItemViewType(position) == 0 || getItemViewType(position) == 3 ? spanCount : 1;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 3: empty state, 101: video guide header, 100: drafts header, 2: opus item
        if (isEmpty()) {
            // Empty requires no draft, no items and no guide header, so every position then maps
            // to the state row.
            return 3;
        }
        if (position == 0 && getGuideHeaderCount() > 0) {
            return 101;
        }
        // Only position 1 is checked, which matches the position setDraft notifies.
        if (position == 1 && getDraftCount() > 0) {
            return 100;
        }
        return 2;
    }

    /**
     * The whole list is refreshed because the state row reads isSelfView only when it is bound.
     */
    public void setSelfView(boolean isSelfView) {
        this.isSelfView = isSelfView;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Each extra row is added on top of LoadMoreAdapter's count. When the list is empty,
        // getLoadingCount contributes the one state row.
        return super.getItemCount() + getLoadingCount() + getHeaderCount() + getDraftCount() + getGuideHeaderCount();
    }

    public int getGuideHeaderCount() {
        if (ownerType == 0 && viewMode == 1) {
            return 1;
        }
        return 0;
    }

    private int getLoadingCount() {
        return isEmpty() ? 1 : 0;
    }

    public int getDraftCount() {
        return draft == null ? 0 : 1;
    }

    @Override
    public boolean isEmpty() {
        // The guide header counts as content, so its presence alone keeps the state row away.
        return draft == null && super.isEmpty() && getGuideHeaderCount() == 0;
    }

    @Override
    public void addData(List list) {
        // The extra rows ahead of the works shift where new items are inserted: with 5 items and
        // only a draft row, insertion starts at 6. Null or empty input changes nothing and sends no
        // notification.
        int insertStart = items.size() + getHeaderCount() + getDraftCount() + getGuideHeaderCount();
        if (list != null && list.size() > 0) {
            items.addAll(list);
            notifyItemRangeInserted(insertStart, list.size());
        }
    }

    /**
     * The view type picks the layout. Grid cells go through sizeItem for height, while the state
     * row keeps its natural height.
     */
    public BaseViewHolder<OpusInfo> createHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == 2) {
            View root = LayoutInflater.from(context).inflate(R.layout.q8, parent, false);
            sizeItem(parent, root);
            return new OpusViewHolder(root, spanCount);
        } else if (viewType == 101) {
            View view = LayoutInflater.from(context).inflate(R.layout.dv, parent, false);
            sizeItem(parent, view);
            return new BaseViewHolder<OpusInfo>(view) {
                @Override
                public void bindData(OpusInfo item) {
                    bindOpus(item);
                }

                void bindOpus(OpusInfo data) {
                    int position = getAdapterPosition();
                    // Margins depend on the adapter position and column count, so they are
                    // recomputed on every bind rather than once at creation.
                    int space = itemView.getResources().getDimensionPixelOffset(R.dimen.c7);
                    BaseRecyclerAdapter.setGridMargins(itemView, position, spanCount, space);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        private RecordEntranceHelper recordHelper;

                        @Override
                        public void onClick(View v) {
                            // Taps arriving before the throttle allows another action are dropped,
                            // so a double tap opens the recorder only once.
                            if (!ActionThrottle.tryAcquire800ms()) {
                                return;
                            }
                            // The helper is created lazily on the first tap and kept by this
                            // listener. The cast requires the row's context to be an Activity.
                            if (recordHelper == null) {
                                recordHelper = new RecordEntranceHelper((Activity) v.getContext());
                            }
                            recordHelper.openRecordWithParams(1, null, null, null, 0);
                        }
                    });
                }
            };
        } else if (viewType == 100) {
            // The holder gets the current draft now, and bindViewHolder replaces it on each bind
            // so a recycled holder never shows a stale draft.
            View root = LayoutInflater.from(context).inflate(R.layout.q7, parent, false);
            sizeItem(parent, root);
            return new DraftViewHolder(root, spanCount, draft);
        } else {
            View root = LayoutInflater.from(context).inflate(R.layout.at, parent, false);
            // Overrides the inflated height so the message row sizes to its content instead of the
            // cell height.
            root.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            StateViewHolder holder = new StateViewHolder(root);
            holder.setListState(ownerType, viewMode);
            return holder;
        }
    }

    private void sizeItem(ViewGroup parent, View root) {
        // Recomputes when nothing is cached or when a cached width exceeds its height. Otherwise
        // every cell reuses the same height.
        if (itemWidth == 0 || itemHeight == 0 || itemWidth > itemHeight) {
            int width = parent.getMeasuredWidth();
            int space = root.getResources().getDimensionPixelOffset(R.dimen.c7);
            // For example, a width of 1080, a space of 30 and 3 columns give (1080 − 4×30) / 3 =
            // 320 wide and 4×320/3 = 426 high.
            itemWidth = (width - (spanCount + 1) * space) / spanCount;
            itemHeight = 4 * itemWidth / 3;
            FxLogger.log("devtag", "makeItemSize: {width=" + width + ",space=" + space + ",itemWidth=" + itemWidth + "]");
        }
        root.getLayoutParams().height = itemHeight;
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {

        if (holder == null) {
            return;
        }

        // State is pushed into the drafts and state holders before bind, because their bindOpus
        // reads these fields rather than the item.
        if(holder instanceof DraftViewHolder) {
            ((DraftViewHolder) holder).setDraft(draft);
        } else if(holder instanceof StateViewHolder) {
            final StateViewHolder h = ((StateViewHolder) holder);
            h.setOwnerView(isSelfView);
            h.setError(loadError);
            h.setRetryListener(retryListener);
        }

        // The click listener is set on every bind so rows pick up the adapter's current listener.
        holder.bind(getOpusItem(position));
        holder.setClickListener(getItemClickListener());
    }

    public OpusInfo getOpusItem(int position) {
        // With a guide header, a draft and no other extra rows, position 2 maps to item 0 and
        // position 5 to item 3.
        return (OpusInfo) super.getItem(position - getHeaderCount() - getLoadingCount() - getDraftCount() - getGuideHeaderCount());
    }

    public void setDraft(VideoDraft draft) {
        // Tells the adapter about the draft change: insert when a draft appears, remove when it
        // goes away, change when it is replaced with an unequal draft. The field is updated only
        // after that. The drafts cell is at position 1 (see getItemViewType).
        if (this.draft == null && draft != null) {
            notifyItemInserted(1);
        } else if (this.draft != null && draft == null) {
            notifyItemRemoved(1);
        } else if (draft != null && !draft.equals(this.draft)) {
            notifyItemChanged(1);
        }
        this.draft = draft;
    }

    /**
     * Scans the inclusive range from first to last. Positions without a bound holder, and any
     * holder that is not a work cell, are skipped.
     */
    public List<GifPlayTask> getPlayingItems(RecyclerView recyclerView, int first, int last) {
        List<GifPlayTask> tasks = new ArrayList<>();
        RecyclerView.ViewHolder vh;
        for (int i = first; i <= last; i++) {
            vh = recyclerView.findViewHolderForAdapterPosition(i);
            if (vh instanceof OpusViewHolder) {
                OpusViewHolder holder = (OpusViewHolder) vh;
                GifPlayTask task = new GifPlayTask();
                task.setGifPlayable(holder.itemView);
                task.setPosition(i);
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * Its bind does nothing, so it serves as a base for rows that ignore the item.
     */
    public static class PlaceholderHolder extends BaseViewHolder {

        @Override
        public void bindData(Object item) {
            bindOpus((OpusInfo) item);
        }

        public PlaceholderHolder(View root) {
            super(root);
        }

        public void bindOpus(OpusInfo data) {
        }
    }

    public static class StateViewHolder extends PlaceholderHolder {
        private ImageView imageView;
        private TextView messageView;
        private OnRetryListener retryListener;
        private boolean showError;
        private int viewerType;
        private int listType;
        private boolean isOwnerView;

        @Override
        public void bindData(Object item) {
            bindOpus((OpusInfo) item);
        }

        public StateViewHolder(View root) {
            super(root);
            imageView = root.findViewById(R.id.e5);
            messageView = root.findViewById(R.id.e6);
            // The 20dp top padding pushes the image down from the top of the row.
            imageView.setPadding(0, DeviceUtils.dpToPx(imageView.getContext(), 20), 0, 0);
        }

        public void setListState(int listType, int viewerType) {
            this.listType = listType;
            this.viewerType = viewerType;
        }

        public void setOwnerView(boolean isOwnerView) {
            this.isOwnerView = isOwnerView;
        }

        public void setError(boolean showError) {
            this.showError = showError;
        }

        public void setRetryListener(OnRetryListener retryListener) {
            this.retryListener = retryListener;
        }

        @Override
        public void bindOpus(OpusInfo data) {
            // The error state makes the whole row a retry target. The retry listener is read at
            // tap time, and a null listener makes the tap do nothing.
            if (showError) {
                imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.adj));
                messageView.setText("网络链接出错，点击屏幕重新刷新");
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (retryListener != null) {
                            retryListener.onRetry();
                        }
                    }
                });
            } else {
                // The listener is cleared because a recycled row may still carry the retry
                // listener from an earlier error bind.
                itemView.setOnClickListener(null);
                imageView.setImageResource(R.drawable.adw);

                String message = "你还没有作品哦";
                // listType 1 picks the liked-works wording. For viewerType 1 a logged-out user
                // gets "你还没有登录"; otherwise a viewer of someone else's page gets the "ta" wording.
                if (listType == 1) {
                    message = "你还没有喜欢的作品哦";
                    if (viewerType == 1) {
                        message = LoginSession.isLoggedIn() ? message : "你还没有登录";
                    } else {
                        message = isOwnerView ? message : "ta还没有喜欢的作品哦";
                    }
                } else {
                    if (viewerType == 1) {
                        message = LoginSession.isLoggedIn() ? message : "你还没有登录";
                    } else {
                        message = isOwnerView ? message : "ta还没有作品哦";
                    }
                }
                messageView.setText(message);
            }
        }
    }

    public static class DraftViewHolder extends BaseViewHolder {
        private int spanCount;
        private VideoDraft draft;
        private SVFrescoImageView coverView;
        private TextView draftCountText;
        private float cornerRadius;

        @Override
        public void bindData(Object item) {
            bindOpus((OpusInfo) item);
        }

        public DraftViewHolder(View root, int spanCount, VideoDraft data) {
            super(root);
            draft = data;
            this.spanCount = spanCount;
            coverView = root.findViewById(R.id.b0q);
            draftCountText = root.findViewById(R.id.b0r);
            cornerRadius = DeviceUtils.dpToPx(root.getContext(), 10);
        }

        public void bindOpus(OpusInfo data) {
            // Without a draft nothing is bound, so the cell keeps whatever it showed before.
            if (draft != null) {
                // The count text updates when the drafts finish loading. An empty or null result
                // leaves the previous text in place.
                DraftManager.getInstance().loadDraftsAsync(new DraftManager.NoOpDraftListener() {
                    @Override
                    public void onDraftsLoaded(List<VideoDraft> drafts) {
                        super.onDraftsLoaded(drafts);
                        if (drafts != null && !drafts.isEmpty()) {
                            draftCountText.setText("草稿箱"+ drafts.size());
                        }
                    }
                });
                int position = getAdapterPosition();
                int space = itemView.getResources().getDimensionPixelOffset(R.dimen.c7);
                BaseRecyclerAdapter.setGridMargins(itemView, position, spanCount, space);

                String path = draft.getCoverPath();
                // The path stored as the view's tag stops a rebind from reloading the same cover.
                // Logged-out users get no cover load at all.
                if (LoginSession.isLoggedIn() && !ViewTagUtils.isSameTag(coverView, path)) {
                    FxLogger.log("DraftViewHolder", path);
                    coverView.setTag(path);
                    DraweeImageHelper.with(coverView)
                            .setPlaceholder(R.drawable.k0)
                            .setUrl("file://" + path)
                            .setRoundingParams(RoundingParams.fromCornersRadius(cornerRadius))
                            .load();
                }
            }
        }

        public void setDraft(VideoDraft draft) {
            this.draft = draft;
        }
    }

    public static class OpusViewHolder extends BaseViewHolder {
        private int spanCount;
        private MineOpusItemView itemView;

        @Override
        public void bindData(Object item) {
            bindOpus((OpusInfo) item);
        }

        public OpusViewHolder(View root, int spanCount) {
            super(root);
            this.spanCount = spanCount;
            // This field hides the inherited itemView and requires the inflated root to be a
            // MineOpusItemView, otherwise the cast throws.
            this.itemView = (MineOpusItemView) root;
        }

        public void bindOpus(OpusInfo data) {
            // Margins are recomputed before the null check, so a null item still gets correct grid
            // spacing.
            int position = getAdapterPosition();
            int space = itemView.getResources().getDimensionPixelOffset(R.dimen.c7);
            BaseRecyclerAdapter.setGridMargins(itemView, position, spanCount, space);

            if(data != null) {
                itemView.getNumTv().setText(StringUtils2.formatCount(data.getViews()));
                String gif = data.getGif();
                Log.e("z", String.valueOf(gif));
                Object tag = itemView.getTag();
                // The GIF URL kept as the tag skips reloading when the same work is rebound. A
                // different URL replaces both the tag and the image.
                if(tag == null || !tag.equals(gif)){
                    itemView.setTag(gif);
                    itemView.loadWebp(gif, itemView.getImageView());
                }
            }
        }
    }
}
