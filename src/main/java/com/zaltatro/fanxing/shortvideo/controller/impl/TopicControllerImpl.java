/*
 * Fills a plain text list with the topics TopicProvider returns and finishes the activity with the
 * tapped one as its result. bindView must run before init, because the provider answers through
 * onTopicsLoaded or onLoadFailed, which need the adapter and activity already set. After destroy
 * or release, answers are dropped.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zaltatro.fanxing.shortvideo.controller.TopicController;
import com.zaltatro.fanxing.shortvideo.controller.TopicSelector;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the topics TopicProvider loads (for the audio being used, when there is one); picking one
 * returns it to the caller under "topic".
 */
public class TopicControllerImpl implements TopicController, TopicSelector.TopicListener {

    private FragmentActivity activity;
    private final TopicEntity.AudioInfo audioInfo;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Holds the entities in the same order as the adapter's text rows, so a tapped row's position
     * indexes straight into this list.
     */
    private final List<TopicEntity> topics = new ArrayList<>();
    /**
     * Set by onActivityDestroy and release; once true, late load results and failures are ignored.
     */
    private boolean released;

    public TopicControllerImpl(FragmentActivity activity, TopicEntity.AudioInfo audioInfo) {
        this.activity = activity;
        this.audioInfo = audioInfo;
    }

    @Override
    public void bindView(View view) {
        listView = (ListView) view;
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards a tap on a row the topics list does not cover, e.g. position 4 when only
                // 3 entities are held.
                if (position < 0 || position >= topics.size()) {
                    return;
                }
                Intent intent = new Intent();
                // TopicEntity is Parcelable, so the whole entity travels in the result Intent.
                intent.putExtra("topic", topics.get(position));
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    @Override
    public void init() {
        new TopicProvider().loadTopics(activity, audioInfo, this);
    }

    @Override
    public void onTopicsLoaded(List<TopicEntity> list) {
        // A null adapter means bindView has not run yet; such a result is dropped, not kept for
        // later.
        if (released || adapter == null) {
            return;
        }
        topics.clear();
        topics.addAll(list);
        adapter.clear();
        for (TopicEntity topic : list) {
            // Each row shows the title wrapped in hashes, e.g. title dance becomes #dance#.
            adapter.add("#" + topic.getTitle() + "#");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFailed(String msg) {
        // release clears activity, so a failure after it has no context for the toast; an empty
        // message shows nothing.
        if (released || activity == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityRestart() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityStop() {
    }

    @Override
    public void onActivityDestroy() {
        // Only marks released; topics and activity stay until release is called.
        released = true;
    }

    @Override
    public void release() {
        released = true;
        topics.clear();
        activity = null;
    }
}
