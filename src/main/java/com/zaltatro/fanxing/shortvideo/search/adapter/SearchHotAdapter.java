/*
 * Drives the search screen's idle panel in two modes. Mode 0, set by the constructor and by reset,
 * shows two fixed rows: position 0 is a footer whose button shows only while history tags exist,
 * and position 1 is a flow of history tags. Mode 1, set by showSearchResults, lists hot words,
 * each highlighted with the stored keyword. Mode, hot words, history tags, keyword and hotEntity
 * live on the adapter and are read by the holders at bind time, and each mutator calls
 * notifyDataSetChanged. Clicks go to the optional SearchHotListener, and each call is skipped when
 * it is null.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.widget.FlowLayout;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchHotEntity;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHotAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Read only by TopicsHolder, which collapses its row while this is null.
     */
    private SearchHotEntity hotEntity;
    private String keyword;
    private LayoutInflater inflater;
    /**
     * 1 lists hot words; any other value shows the fixed panel rows.
     */
    private int mode;
    private SearchHotListener listener;
    /**
     * Holds the rows for mode 1, one per word.
     */
    private List<String> hotWords = new ArrayList();
    /**
     * Shared by HistoryTagsHolder and HotFooterHolder, so one setHistoryTags call updates both
     * rows.
     */
    private List<String> historyTags = new ArrayList();

    public interface SearchHotListener {
        void onHistoryTagClick(String historyTag);

        void onHotWordClick(String hotWord);

        void onMoreClick();

        void onTagClick(String tag);

        void onTopicClick(TopicEntity topicEntity);
    }

    public SearchHotAdapter(Context context, SearchHotListener searchHotListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = searchHotListener;
        this.mode = 0;
    }

    /**
     * Returns to mode 0 and drops the hot words; history tags and keyword are kept.
     */
    public void reset() {
        this.mode = 0;
        this.hotWords.clear();
        notifyDataSetChanged();
    }

    /**
     * Leaves hotWords untouched, so the rows shown are whatever showHotWords last stored; after
     * reset that list is empty.
     */
    public void showSearchResults() {
        this.mode = 1;
        notifyDataSetChanged();
    }

    /**
     * Replaces the words and the keyword but does not change mode, so they appear only while the
     * mode is 1. The list must be non-null because addAll is called on it.
     */
    public void showHotWords(String keyword, List<String> list) {
        this.keyword = keyword;
        this.hotWords.clear();
        this.hotWords.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The list must be non-null; the footer and history rows both update on the refresh that
     * follows.
     */
    public void setHistoryTags(List<String> list) {
        this.historyTags.clear();
        this.historyTags.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int i) {
        if (this.mode == 1) {
            return 0;
        }
        if (i == 0) {
            return 2;
        }
        if (i != 1) {
            return 1;
        }
        return 3;
    }

    @Override
    public int getItemCount() {
        int i = this.mode;
        if (i == 1) {
            return this.hotWords.size();
        }
        // Any mode other than 1 has exactly two rows, positions 0 and 1.
        return 2;
    }

    class HistoryTagsHolder extends RecyclerView.ViewHolder {
        private final FlowLayout tagsLayout;

        public HistoryTagsHolder(View view) {
            super(view);
            this.tagsLayout = (FlowLayout) view;
        }

        /**
         * Chips are rebuilt from scratch on each bind; removeAllViews is needed because a recycled
         * holder still has the previous chips. An empty list hides the whole flow, and otherwise
         * it is shown and relaid out.
         */
        public void bindTags() {
            this.tagsLayout.removeAllViews();
            addTagViews(SearchHotAdapter.this.historyTags);
            if (SearchHotAdapter.this.historyTags.isEmpty()) {
                this.tagsLayout.setVisibility(View.GONE);
                return;
            }
            this.tagsLayout.setVisibility(View.VISIBLE);
            this.tagsLayout.requestRelayout();
        }

        /**
         * Each chip keeps its text as its view tag, and the shared click handler reads that tag
         * back to report which chip was tapped.
         */
        private void addTagViews(List<String> list) {
            for (String tag : list) {
                TextView textView = (TextView) SearchHotAdapter.this.inflater.inflate(R.layout.cp, this.tagsLayout, false);
                textView.setText(tag);
                textView.setTag(tag);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String clickedTag = (String) view.getTag();
                        if (SearchHotAdapter.this.listener != null) {
                            SearchHotAdapter.this.listener.onHistoryTagClick(clickedTag);
                        }
                    }
                });
                this.tagsLayout.addView(textView);
            }
        }
    }

    class HotFooterHolder extends RecyclerView.ViewHolder {
        private View clearButton;

        public HotFooterHolder(View view) {
            super(view);
            // The button reports onMoreClick; the listener decides what happens next.
            View clearButton = view.findViewById(R.id.k0);
            this.clearButton = clearButton;
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SearchHotAdapter.this.listener != null) {
                        SearchHotAdapter.this.listener.onMoreClick();
                    }
                }
            });
        }

        public void updateVisibility() {
            // Besides hiding the row, this sets its width and height to 0 when there are no tags,
            // so the row collapses instead of keeping its size; with tags it returns to full width
            // and wraps its content.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
            if (SearchHotAdapter.this.historyTags != null && !SearchHotAdapter.this.historyTags.isEmpty()) {
                this.itemView.setVisibility(View.VISIBLE);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                return;
            }
            this.itemView.setVisibility(View.GONE);
            layoutParams.width = 0;
            layoutParams.height = 0;
        }
    }

    class HotWordHolder extends RecyclerView.ViewHolder {
        private TextView hotWordView;

        public HotWordHolder(View view) {
            super(view);
            // The constructor adds a left icon with dimension c7 as padding and hides the view
            // with id a4u.
            TextView textView = (TextView) view.findViewById(R.id.a4v);
            this.hotWordView = textView;
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.afu, 0, 0, 0);
            this.hotWordView.setCompoundDrawablePadding((int) SearchHotAdapter.this.context.getResources().getDimension(R.dimen.c7));
            view.findViewById(R.id.a4u).setVisibility(View.GONE);
        }

        /**
         * The click listener is replaced on every bind and captures this word, so a recycled row
         * reports the word it currently shows.
         */
        public void bind(final String hotWord) {
            this.hotWordView.setText(StringUtils2.highlight(hotWord, SearchHotAdapter.this.keyword, SearchHotAdapter.this.context.getResources().getColor(R.color.sa)));
            this.hotWordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SearchHotAdapter.this.listener != null) {
                        SearchHotAdapter.this.listener.onHotWordClick(hotWord);
                    }
                }
            });
        }
    }

    class TopicsHolder extends RecyclerView.ViewHolder {
        private FlowLayout tagsLayout;
        private View tagsTitle;
        private GridLayout topicsGrid;
        private View topicsTitle;

        public TopicsHolder(View view) {
            super(view);
            this.tagsTitle = view.findViewById(R.id.yl);
            this.topicsTitle = view.findViewById(R.id.ym);
            this.tagsLayout = (FlowLayout) view.findViewById(R.id.k1);
            this.topicsGrid = (GridLayout) view.findViewById(R.id.k2);
        }

        public void bindData() {
            // With no hotEntity the row is hidden and sized 0 by 0; otherwise it is restored to
            // full width with wrapped height before tags and topics are filled.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
            if (SearchHotAdapter.this.hotEntity == null) {
                this.itemView.setVisibility(View.GONE);
                layoutParams.width = 0;
                layoutParams.height = 0;
                return;
            }
            this.itemView.setVisibility(View.VISIBLE);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            List<String> tags = SearchHotAdapter.this.hotEntity.getTags();
            List<TopicEntity> topics = SearchHotAdapter.this.hotEntity.getTopics();
            // Tags are capped at five; example: seven tags keep the first five via a subList view
            // of the entity's list.
            if (tags != null && !tags.isEmpty()) {
                this.tagsTitle.setVisibility(View.VISIBLE);
                this.tagsLayout.removeAllViews();
                if (tags.size() > 5) {
                    tags = tags.subList(0, 5);
                }
                addTags(tags);
            } else {
                this.tagsTitle.setVisibility(View.GONE);
            }
            // Topics are capped at four and emptied from the grid before refilling, so at most two
            // rows of two appear.
            if (topics != null && !topics.isEmpty()) {
                this.topicsTitle.setVisibility(View.VISIBLE);
                this.topicsGrid.removeAllViews();
                if (topics.size() > 4) {
                    topics = topics.subList(0, 4);
                }
                addTopics(topics);
                return;
            }
            this.topicsTitle.setVisibility(View.GONE);
        }

        // lays the topics out in a two-column grid
        private void addTopics(List<TopicEntity> list) {
            // Rows are the topic count divided by two, rounded up; example: three topics give 1 +
            // 1 = 2 rows and fill cells (0,0), (0,1) and (1,0).
            int size = (list.size() / 2) + (list.size() % 2);
            this.topicsGrid.setColumnCount(2);
            this.topicsGrid.setRowCount(size);
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < 2; j++) {
                    int index = (i * 2) + j;
                    // An odd count stops the inner loop early, leaving the last cell of the final
                    // row empty.
                    if (index >= list.size()) {
                        break;
                    }
                    TopicEntity topicEntity = list.get(index);
                    TextView textView = new TextView(SearchHotAdapter.this.context);
                    textView.setTextColor(SearchHotAdapter.this.context.getResources().getColor(R.color.g_));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                    textView.setPadding(0, 0, DeviceUtils.dpToPx(SearchHotAdapter.this.context, 10.0f), 0);
                    textView.setGravity(19);
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aeg, 0, 0, 0);
                    textView.setCompoundDrawablePadding((int) SearchHotAdapter.this.context.getResources().getDimension(R.dimen.c7));
                    textView.setText(topicEntity.getTitle());
                    textView.setSingleLine();
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    // The topic is stored as the view tag and read back on click; a null tag
                    // produces no callback.
                    textView.setTag(topicEntity);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TopicEntity topic = (TopicEntity) view.getTag();
                            if (topic != null && SearchHotAdapter.this.listener != null) {
                                SearchHotAdapter.this.listener.onTopicClick(topic);
                            }
                        }
                    });
                    // Each cell spans one row and one column, and each spec has weight 1.0.
                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(i, 1.0f), GridLayout.spec(j, 1.0f));
                    layoutParams.setGravity(Gravity.CENTER);
                    layoutParams.height = DeviceUtils.dpToPx(SearchHotAdapter.this.context, 40.0f);
                    // Each cell is half of the screen width minus 40dp; example: a 1080px screen
                    // at density 3 gives (1080 - 120) / 2 = 480px.
                    layoutParams.width = (DeviceUtils.getScreenWidth(SearchHotAdapter.this.context) - DeviceUtils.dpToPx(SearchHotAdapter.this.context, 40.0f)) / 2;
                    this.topicsGrid.addView(textView, layoutParams);
                }
            }
        }

        private void addTags(List<String> list) {
            for (String tag : list) {
                TextView textView = (TextView) SearchHotAdapter.this.inflater.inflate(R.layout.cp, this.tagsLayout, false);
                textView.setText(tag);
                textView.setTag(tag);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String clickedTag = (String) view.getTag();
                        if (SearchHotAdapter.this.listener != null) {
                            SearchHotAdapter.this.listener.onTagClick(clickedTag);
                        }
                    }
                });
                this.tagsLayout.addView(textView);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 0 creates a hot word row, 1 a topics row, 2 the footer and 3 the history tags; any
        // other type returns null.
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        return null;
                    }
                    return new HistoryTagsHolder(this.inflater.inflate(R.layout.cn, viewGroup, false));
                }
                return new HotFooterHolder(this.inflater.inflate(R.layout.cm, viewGroup, false));
            }
            return new TopicsHolder(this.inflater.inflate(R.layout.co, viewGroup, false));
        }
        return new HotWordHolder(this.inflater.inflate(R.layout.cl, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The type is recomputed from the position, so each cast matches the holder created for
        // that type; hotWords.get(i) stays in range because mode 1 counts exactly hotWords.size()
        // rows.
        int itemViewType = getItemViewType(i);
        if (itemViewType == 0) {
            ((HotWordHolder) holder).bind(this.hotWords.get(i));
        } else if (itemViewType == 1) {
            ((TopicsHolder) holder).bindData();
        } else if (itemViewType == 2) {
            ((HotFooterHolder) holder).updateVisibility();
        } else if (itemViewType != 3) {
        } else {
            ((HistoryTagsHolder) holder).bindTags();
        }
    }
}
