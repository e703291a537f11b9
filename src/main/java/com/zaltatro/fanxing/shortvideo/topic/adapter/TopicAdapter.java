package com.zaltatro.fanxing.shortvideo.topic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.topic.entity.UserTopicEntity;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the user's own topics: title, description and participants; a tap opens the topic.
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicHolder> {

    public interface OnTopicClickListener {
        void onTopicClick(String id);
    }

    private final Context context;
    private final OnTopicClickListener listener;
    private List<UserTopicEntity> data = new ArrayList<>();

    public TopicAdapter(Context context, OnTopicClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<UserTopicEntity> getData() {
        return data;
    }

    public void setData(List<UserTopicEntity> topics) {
        data = topics == null ? new ArrayList<UserTopicEntity>() : new ArrayList<>(topics);
        notifyDataSetChanged();
    }

    public void updateData(List<UserTopicEntity> topics) {
        setData(topics);
    }

    @Override
    public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicHolder(LayoutInflater.from(context).inflate(R.layout.fx_sv_user_topic_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TopicHolder holder, int position) {
        final UserTopicEntity topic = data.get(position);
        holder.title.setText(topic.title);
        holder.mark.setText(topic.mark);
        holder.participants.setText(NumberFormatter.formatCount(topic.participants) + "人参与");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopicClick(topic.id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class TopicHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView mark;
        final TextView participants;

        TopicHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.fx_sv_topic_title);
            mark = (TextView) itemView.findViewById(R.id.fx_sv_topic_mark);
            participants = (TextView) itemView.findViewById(R.id.fx_sv_topic_participants);
        }
    }
}
