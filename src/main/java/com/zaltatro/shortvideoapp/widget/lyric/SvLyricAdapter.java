/*
 * List adapter that shows one lyric row per item. Rows whose index falls in an inclusive highlight
 * range get one text colour and all other rows get another. Callers set the range and an optional
 * end time for the last row, then read the range's start and end times back from the row data.
 */
package com.zaltatro.shortvideoapp.widget.lyric;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;

public class SvLyricAdapter extends BaseListAdapter<SvLyricItemEntity> {

    /**
     * End time that replaces the last row's own end time; 0 means no replacement.
     */
    private long mLastRowEndMs;
    /**
     * Inclusive row index range to highlight. With both values at -1, no row index of 0 or more
     * falls inside, so every row is drawn unhighlighted.
     */
    private int mHighlightStart = -1, mHighlightEnd = -1;

    public void setLastRowEndMs(long ms) {
        this.mLastRowEndMs = ms;
    }

    /**
     * Requires mHighlightStart to hold a valid row index, as getRowStartMs reads the item
     * directly.
     */
    public long getHighlightStartMs(){
        return getRowStartMs(mHighlightStart);
    }

    public long getHighlightEndMs() {
        return getRowEndMs(mHighlightEnd);
    }

    public long getRowStartMs(int position) {
        return getItem(position).mRowStartMs;
    }

    /**
     * For 3 rows, position 2 with mLastRowEndMs 5000 gives 5000; with mLastRowEndMs 0 it gives
     * that row's own mRowEndMs.
     */
    public long getRowEndMs(int position) {
        if (position == getItems().size() - 1) {
            return mLastRowEndMs != 0 ? mLastRowEndMs : getItem(position).mRowEndMs;
        }

        return getItem(position).mRowEndMs;
    }

    public void setHighlightEnd(int position) {
        mHighlightEnd = position;
    }

    public void setHighlightStart(int position) {
        mHighlightStart = position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        LyricViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hi,
                    viewGroup, false);
            holder = new LyricViewHolder(convertView);
        } else {
            // The holder is stored under the keyed tag R.id.a8a, so the plain setTag below, which
            // uses a separate slot, does not overwrite it.
            holder = (LyricViewHolder) convertView.getTag(R.id.a8a);
        }
        holder.bind(getItem(i));
        holder.position = i;
        // The colour is set again on every bind because a recycled view keeps the colour of the
        // row it last showed.
        updateHighlight(i, holder);

        convertView.setTag("tag" + i);

        return convertView;
    }

    /**
     * With start 2 and end 4, rows 2, 3 and 4 get the first colour and every other row gets the
     * second; a null holder is ignored.
     */
    public void updateHighlight(int position, LyricViewHolder holder) {
        if (holder == null) {
            return;
        }
        if (mHighlightStart <= position && position <= mHighlightEnd) {
            holder.lyricText.setTextColor(Color.parseColor("#FFFFDD22"));
        } else {
            holder.lyricText.setTextColor(Color.parseColor("#7FFFFFFF"));
        }
    }

    public static class LyricViewHolder {
        TextView lyricText;
        int position;

        public LyricViewHolder(View convertView) {
            lyricText = (TextView) convertView.findViewById(R.id.a24);
            convertView.setTag(R.id.a8a, this);
        }

        public void bind(SvLyricItemEntity item) {
            if (item == null) {
                return;
            }
            lyricText.setText(item.mRowLyric);
        }
    }
}
