/*
 * Shows the users chosen so far as an avatar strip backed by the model's focus-user list, with an
 * empty view when none are chosen. onFollowAdded and onFollowRemoved edit that list and refresh
 * the strip. The confirm button leaves through the activity's back handling, and tapping an avatar
 * hands that user to the callback.
 */
package com.zaltatro.shortvideoapp.module.atuser.presenter2;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.FxHorizontalListView;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserContracts;
import com.zaltatro.shortvideoapp.module.atuser.adapter.AvatarAdapter;
import com.zaltatro.shortvideoapp.module.atuser.model.FollowListState;

public class AtUserSelectedPresenter implements View.OnClickListener, AdapterView.OnItemClickListener, AtUserContracts.SelectedView {
    private TextView confirmButton;
    private View emptyView;
    private FxHorizontalListView listView;
    private AvatarAdapter adapter;
    private View container;
    private Activity activity;
    private AtUserContracts.SelectedCallback callback;
    private FollowListState model;

    public AtUserSelectedPresenter(Activity activity, AtUserContracts.SelectedCallback callback, FollowListState model) {
        this.activity = activity;
        this.callback = callback;
        this.model = model;
    }

    @Override
    public void initView(View rootView) {
        container = rootView.findViewById(R.id.k9);
        confirmButton = ((TextView) rootView.findViewById(R.id.a09));
        confirmButton.setOnClickListener(this);
        emptyView = rootView.findViewById(R.id.kf);
        listView = (FxHorizontalListView) rootView.findViewById(R.id.a0a);
        adapter = new AvatarAdapter(activity);
        adapter.setUsers(model.getFocusUsers());
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Whether the strip or the empty view starts out visible depends on whether the model
        // already holds chosen users.
        if (model.getFocusUsers() != null && !model.getFocusUsers().isEmpty()) {
            updateEmptyState(true);
        } else {
            updateEmptyState(false);
        }
    }

    public void updateEmptyState(boolean hasItem) {
        if (hasItem) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFollowAdded(SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        // The cap is checked first: with a total of 10 and 10 already chosen, the toast names the
        // limit of 10 and nothing is added. Duplicates are not checked here.
        if (model.getFocusUsers().size() >= model.getTotal()) {
            ToastUtils2.showToast(activity, "每次最多提醒" + model.getTotal() + "位朋友");
            return;
        }
        // A user whose kugou_id equals the logged-in user id is refused with a toast.
        if (user.user.kugou_id == LoginSession.getUserId()) {
            ToastUtils2.showToast(activity, "不能@自己哦");
        } else {
            model.getFocusUsers().add(user);
            adapter.notifyDataSetChanged();
            if (!model.getFocusUsers().isEmpty()) {
                updateEmptyState(true);
            }
        }
    }

    @Override
    public void onFollowRemoved(SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        // Removal matches by equals, drops the first match and does nothing when the user is
        // absent; the empty view comes back once the last user is gone.
        model.getFocusUsers().remove(user);
        adapter.notifyDataSetChanged();
        if (model.getFocusUsers().isEmpty()) {
            updateEmptyState(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirming passes nothing on from here; it only triggers the activity's back handling.
        if (id == R.id.a09) {
            goBack();
        }
    }

    private void goBack() {
        activity.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (model.getFocusUsers() != null) {
            // The position indexes the model list, so the strip's rows must be in the same order
            // as that list.
            SVMineFansFollowListEntity.SVMineFansFollowEntity user = model.getFocusUsers().get(position);
            callback.onSelectedUserClick(user);
        }
    }
}
