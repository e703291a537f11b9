/*
 * Binds the publish layout to a RecordPresenter in both directions. Clicks and title edits go to
 * the presenter, and the presenter calls the show methods to fill in the cover, title, topic,
 * @users and source. setPresenter must run before setView for the initial bindSessionToView to
 * happen. Every presenter call is guarded against null.
 */
package com.zaltatro.fanxing.shortvideo.preview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.shortvideo.controller.RecordPresenter;
import com.zaltatro.fanxing.shortvideo.controller.RecordView;
import com.zaltatro.fanxing.shortvideo.ui.SelectTopicActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

import java.util.List;

/**
 * The publish page's view, a delegate of PublishFragment: cover, title, topic, @users, and the
 * save-draft and publish buttons, which it hands to its RecordPresenter.
 */
public class PublishViewDelegate extends BasePresenter implements RecordView, View.OnClickListener {

    /**
     * Set only through setPresenter; until then, clicks, edits and lifecycle forwarding do
     * nothing.
     */
    private RecordPresenter presenter;
    /**
     * Set by close; afterwards clicks are ignored even while the activity is still finishing.
     */
    private boolean closed;
    private SimpleDraweeView coverView;
    private EditText titleEdit;
    private TextView topicText;
    private TextView atUsersText;
    private TextView sourceText;

    public PublishViewDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void setView(View v) {
        super.setView(v);
        // A null view leaves all widget fields as they were and wires nothing.
        if (v == null) {
            return;
        }
        coverView = (SimpleDraweeView) v.findViewById(R.id.fx_sv_publish_cover);
        titleEdit = (EditText) v.findViewById(R.id.fx_sv_publish_title);
        topicText = (TextView) v.findViewById(R.id.fx_sv_publish_topic);
        atUsersText = (TextView) v.findViewById(R.id.fx_sv_publish_at_users);
        sourceText = (TextView) v.findViewById(R.id.fx_sv_publish_source);
        coverView.setOnClickListener(this);
        topicText.setOnClickListener(this);
        atUsersText.setOnClickListener(this);
        v.findViewById(R.id.fx_sv_publish_save_draft).setOnClickListener(this);
        v.findViewById(R.id.fx_sv_publish_submit).setOnClickListener(this);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits made while the presenter holds a session reach it; earlier typing
                // changes the field alone.
                if (presenter != null && presenter.getSession() != null) {
                    presenter.setTitle(s.toString());
                }
            }
        });
        if (presenter != null && presenter.getSession() != null) {
            // Fills the fresh widgets from a session the presenter already holds.
            presenter.bindSessionToView();
        }
    }

    @Override
    public void onClick(View v) {
        if (presenter == null || closed) {
            return;
        }
        int id = v.getId();
        if (id == R.id.fx_sv_publish_cover) {
            // The cover opens for editing only when the presenter allows it; otherwise the tap
            // does nothing.
            if (presenter.isCoverEntranceEnabled()) {
                presenter.enterCoverEdit();
            }
        } else if (id == R.id.fx_sv_publish_topic) {
            // The topic screen is opened directly, not through the presenter.
            SelectTopicActivity.start(activity, null);
        } else if (id == R.id.fx_sv_publish_at_users) {
            presenter.openAtUserPicker();
        } else if (id == R.id.fx_sv_publish_save_draft) {
            presenter.saveDraft();
        } else if (id == R.id.fx_sv_publish_submit) {
            presenter.publish();
        }
    }

    @Override
    public void setPresenter(RecordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void close() {
        closed = true;
        // Skips finish when the activity is already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public boolean isClosed() {
        // Also true when close was never called but the activity is gone or finishing.
        return closed || activity == null || activity.isFinishing();
    }

    @Override
    public void showCover(Uri uri) {
        // A null uri keeps the cover already shown.
        if (coverView != null && uri != null) {
            coverView.setImageURI(uri);
        }
    }

    @Override
    public void showTitle(String title) {
        // Empty titles never clear the field, and a title equal to the shown text skips setText,
        // so no extra afterTextChanged pushes it back to the presenter; after setting, the cursor
        // goes to the end, e.g. position 5 for hello.
        if (titleEdit != null && !TextUtils.isEmpty(title) && !title.equals(titleEdit.getText().toString())) {
            titleEdit.setText(title);
            titleEdit.setSelection(title.length());
        }
    }

    @Override
    public void showTopic(String topic) {
        if (topicText != null) {
            // An empty topic shows the add-topic prompt; topic dance shows as #dance#.
            topicText.setText(TextUtils.isEmpty(topic) ? activity.getString(R.string.fx_sv_publish_add_topic) : "#" + topic + "#");
        }
    }

    @Override
    public void showFromTing() {
        if (sourceText != null) {
            // Only reveals the source line; its text stays as the layout or an earlier call left
            // it.
            sourceText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMultiShowVideos(List<SVMultiShowVideoEntity> videos) {
        // A null or empty list leaves the source line untouched; three videos format the string
        // with 3.
        if (sourceText != null && videos != null && !videos.isEmpty()) {
            sourceText.setVisibility(View.VISIBLE);
            sourceText.setText(activity.getString(R.string.fx_sv_publish_multi_show, videos.size()));
        }
    }

    @Override
    public void showAtUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users) {
        if (atUsersText == null) {
            return;
        }
        StringBuilder names = new StringBuilder();
        if (users != null) {
            for (SVMineFansFollowListEntity.SVMineFansFollowEntity entity : users) {
                if (entity != null && entity.user != null && !TextUtils.isEmpty(entity.user.nick_name)) {
                    // Null entries, entries without user data and empty nicknames are skipped;
                    // e.g. nicknames A and B build "@A @B " with a trailing space.
                    names.append('@').append(entity.user.nick_name).append(' ');
                }
            }
        }
        // trim drops that trailing space; with no names left, the at-friends prompt is shown.
        atUsersText.setText(names.length() == 0 ? activity.getString(R.string.fx_sv_publish_at_friends) : names.toString().trim());
    }

    @Override
    public void onPause() {
        // The base class runs first, then the presenter; onStart and onStop keep the same order.
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        // Unlike the other lifecycle methods, the presenter is told first here: its delayed task
        // is cancelled before the base class's onDestroy runs.
        if (presenter != null) {
            presenter.cancelDelayedTask();
        }
        super.onDestroy();
    }
}
