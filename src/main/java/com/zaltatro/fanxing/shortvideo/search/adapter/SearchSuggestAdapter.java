/*
 * Shows either search history or keyword suggestions in a RecyclerView whose row views are built
 * in code. Mode 0, the initial state and the state after reset, lists history: with more than
 * three entries and not expanded it shows three plus an expand row, and otherwise it shows all
 * entries plus one action row. Mode 1, set by showSuggestions, lists suggestions with the first
 * match of the keyword colored. Taps do not call back into a listener: entry rows post a
 * SearchEvent and the action row posts a ClearHistoryEvent on the default EventBus, while the
 * expand row only sets expanded and refreshes.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.search.event.ClearHistoryEvent;
import com.zaltatro.fanxing.shortvideo.search.event.SearchEvent;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchResultPresenter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestAdapter extends RecyclerView.Adapter {
    private String keyword;
    /**
     * Stays true once tapped, until reset clears it.
     */
    private boolean expanded = false;
    private int mode = 0;
    private List<String> history = new ArrayList();
    private List<String> suggestions = new ArrayList();
    /**
     * Reads the {text, type} array that onBindViewHolder stores as the tag and ignores anything
     * else. Type 0 (history) posts a SearchEvent with TYPE_NONE, type 2 (suggestion) posts one
     * with PAGE_FIRST, and any other type posts nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null || !(view.getTag() instanceof Object[])) {
                return;
            }
            // tag holds {text, item type}
            Object[] tag = (Object[]) view.getTag();
            Object rawText = tag[0];
            Object rawType = tag[1];
            if (!(rawText instanceof String) || !(rawType instanceof Integer)) {
                return;
            }
            String text = (String) rawText;
            int type = ((Integer) rawType).intValue();
            if (type == 0) {
                EventBus.getDefault().post(new SearchEvent(text, SearchResultPresenter.TYPE_NONE));
            } else if (type != 2) {
            } else {
                EventBus.getDefault().post(new SearchEvent(text, SearchResultPresenter.PAGE_FIRST));
            }
        }
    };
    private View.OnClickListener historyClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventBus.getDefault().post(new ClearHistoryEvent());
        }
    };
    private View.OnClickListener expandListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SearchSuggestAdapter.this.expanded = true;
            SearchSuggestAdapter.this.notifyDataSetChanged();
        }
    };

    static class ClearHolder extends RecyclerView.ViewHolder {
        public ClearHolder(View view) {
            super(view);
        }
    }

    static class ActionHolder extends RecyclerView.ViewHolder {
        public ActionHolder(View view) {
            super(view);
        }
    }

    static class SuggestTextHolder extends RecyclerView.ViewHolder {
        public SuggestTextHolder(View view) {
            super(view);
        }
    }

    static class HighlightHolder extends RecyclerView.ViewHolder {
        public HighlightHolder(View view) {
            super(view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every call builds a fresh TextView and LinearLayout. Types 0 and 2 return the TextView
        // itself, types 1 and 3 place it inside the LinearLayout as a centered row, and an unknown
        // type returns null.
        Context context = viewGroup.getContext();
        Resources resources = context.getResources();
        TextView textView = new TextView(context);
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.e2));
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int verticalPadding = (int) resources.getDimension(R.dimen.ho);
        int horizontalPadding = (int) resources.getDimension(R.dimen.i1);
        textView.setLayoutParams(layoutParams);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        // Converts 40dp to pixels for the row height; example: density 2 gives 80px.
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, context.getResources().getDisplayMetrics());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.e2));
        if (i == 0) {
            textView.setTextSize(16.0f);
            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            textView.setTextColor(ContextCompat.getColor(context, R.color.u4));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a9z, 0, 0, 0);
            textView.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.ig));
            return new SuggestTextHolder(textView);
        } else if (i != 1) {
            if (i == 2) {
                textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                textView.setTextColor(ContextCompat.getColor(context, R.color.u4));
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.afu, 0, 0, 0);
                textView.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.ig));
                return new HighlightHolder(textView);
            } else if (i != 3) {
                return null;
            } else {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.a75);
                // The right padding is 6 raw pixels, not dp.
                imageView.setPadding(0, 0, 6, 0);
                linearLayout.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setText(R.string.a69);
                linearLayout.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setGravity(Gravity.CENTER);
                return new ClearHolder(linearLayout);
            }
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.c9));
            textView.setText(R.string.a67);
            textView.setGravity(Gravity.CENTER);
            linearLayout.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return new ActionHolder(linearLayout);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof SuggestTextHolder) {
            View view = holder.itemView;
            if (view instanceof TextView) {
                // A position beyond the history list returns early and leaves the row's previous
                // content as it was.
                if (i >= this.history.size()) {
                    return;
                }
                TextView textView = (TextView) view;
                String text = this.history.get(i);
                textView.setText(text);
                // Type 0 in the tag makes a tap post a SearchEvent with TYPE_NONE.
                textView.setTag(new Object[]{text, Integer.valueOf(0)});
                textView.setOnClickListener(this.itemClickListener);
                return;
            }
        }
        if (holder instanceof ActionHolder) {
            holder.itemView.setOnClickListener(this.historyClearListener);
        } else if (holder instanceof ClearHolder) {
            holder.itemView.setOnClickListener(this.expandListener);
        } else if (holder instanceof HighlightHolder) {
            View view = holder.itemView;
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // The index is in range because mode 1 counts exactly suggestions.size() rows.
                // indexOf finds only the first, case-sensitive match and needs keyword to be
                // non-null; example: "cat video" with keyword "video" colors characters 4 to 9.
                String suggestion = this.suggestions.get(i);
                SpannableString spannableString = new SpannableString(suggestion);
                int start = suggestion.indexOf(this.keyword);
                if (start != -1) {
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), R.color.sa)), start, this.keyword.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setText(spannableString);
                textView.setTag(new Object[]{suggestion, 2});
                textView.setOnClickListener(this.itemClickListener);
            }
        }
    }

    // 0: history entry, 1: action row after the full history, 2: suggestion, 3: expand row
    @Override
    public int getItemViewType(int i) {
        // Example: five history entries, collapsed, give positions 0 to 2 type 0 and position 3
        // type 3. Expanded, or with three or fewer entries, positions below the size are 0 and the
        // one after them is 1. Mode 1 always gives 2.
        if (this.mode == 0 && !this.history.isEmpty()) {
            if (!this.expanded && this.history.size() > 3) {
                return i < 3 ? 0 : 3;
            } else if (i < this.history.size()) {
                return 0;
            } else {
                return 1;
            }
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        if (this.mode == 0) {
            // Example: no history gives 0 rows, two entries give 3, six collapsed give 4, and six
            // expanded give 7.
            return (this.history.size() < 4 || this.expanded) ? this.history.size() + (this.history.size() == 0 ? 0 : 1) : 4;
        }
        return this.suggestions.size();
    }

    /**
     * Collapses history and returns to it; both the history and the suggestions lists are kept.
     */
    public void reset() {
        this.mode = 0;
        this.expanded = false;
        notifyDataSetChanged();
    }

    /**
     * The list must be non-null because addAll is called on it.
     */
    public void showSuggestions(String keyword, List<String> list) {
        this.mode = 1;
        this.keyword = keyword;
        this.suggestions.clear();
        this.suggestions.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A null or empty list leaves history empty; mode and expanded are unchanged.
     */
    public void setHistory(List<String> list) {
        this.history.clear();
        if (list != null && list.size() > 0) {
            this.history.addAll(list);
        }
        notifyDataSetChanged();
    }
}
