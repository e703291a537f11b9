/*
 * Builds the search-result rows for topics on top of LoadMoreAdapter. onCreateViewHolder hands off
 * to createHolder, which ignores the view type and inflates one layout into a TopicHolder. Each
 * bind highlights the keyword stored by setKeyword in the title and mark and shows a formatted
 * participant count.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.StringUtils2;

public class TopicSearchAdapter extends LoadMoreAdapter implements KeywordSettable {
    private Context context;
    /**
     * Read during every bind; it is null until setKeyword is called.
     */
    private String keyword;
    private LayoutInflater inflater;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public TopicSearchAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public BaseRecyclerAdapter.BaseViewHolder<TopicEntity> createHolder(ViewGroup viewGroup, int i) {
        return new TopicHolder(this.inflater.inflate(R.layout.p1, viewGroup, false));
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    class TopicHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public ImageView imageView;
        public TextView markView;
        private TextView participantsView;
        public TextView titleView;

        @Override
        public void bindData(Object data) {
            bindTopic((TopicEntity) data);
        }

        /**
         * Fixes the mark to one line ending in an ellipsis and makes the participant count view
         * visible, once per holder.
         */
        public TopicHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.au4);
            TextView markView = (TextView) view.findViewById(R.id.au5);
            this.markView = markView;
            markView.setSingleLine();
            this.markView.setEllipsize(TextUtils.TruncateAt.END);
            this.imageView = (ImageView) view.findViewById(R.id.au3);
            TextView participantsView = (TextView) view.findViewById(R.id.l8);
            this.participantsView = participantsView;
            participantsView.setVisibility(View.VISIBLE);
        }

        public void bindTopic(TopicEntity topicEntity) {
            // The highlight color is looked up again on every bind.
            int color = TopicSearchAdapter.this.context.getResources().getColor(R.color.sa);
            this.titleView.setText(StringUtils2.highlight(topicEntity.getTitle(), TopicSearchAdapter.this.keyword, color));
            this.markView.setText(StringUtils2.highlight(topicEntity.getMark(), TopicSearchAdapter.this.keyword, color));
            // The formatted count is followed by the suffix "人参与".
            this.participantsView.setText(NumberFormatter.formatCount(topicEntity.getParticipants()) + "人参与");
        }
    }
}
