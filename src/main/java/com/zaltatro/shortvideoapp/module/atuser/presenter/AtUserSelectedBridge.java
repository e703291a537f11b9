/*
 * Connects the selected-users presenter to the host in both directions. Follow-added and
 * follow-removed events coming in are passed to the presenter. The presenter's own actions go back
 * out as host events, each carrying the user under "extra_key_object", so that the host can
 * dispatch them to the pages. Enable and disable events are ignored here.
 */
package com.zaltatro.shortvideoapp.module.atuser.presenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideoapp.common.host.BasePresenter;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserContracts;
import com.zaltatro.shortvideoapp.module.atuser.AtUserEvents;
import com.zaltatro.shortvideoapp.module.atuser.model.FollowListState;
import com.zaltatro.shortvideoapp.module.atuser.presenter2.AtUserSelectedPresenter;

public class AtUserSelectedBridge extends BasePresenter implements AtUserContracts.SelectedCallbacks {

    /**
     * Built after super(host) has set host, with the host's activity and FollowListState service.
     */
    private AtUserContracts.SelectedPresenter presenter = new AtUserSelectedPresenter(host.getActivity(), this,
            host.getService(FollowListState.class));

    public AtUserSelectedBridge(Host host) {
        super(host);
    }

    @Override
    public void onViewCreated(View root) {
        presenter.onViewCreated(root);
    }

    @Override
    public void onEvent(int eventId, Bundle config) {
        // Only the two follow events are handled, and each needs both a bundle and the user inside
        // it.
        if (eventId == AtUserEvents.EVENT_FOLLOW_REMOVED) {
            if (config != null) {
                SVMineFansFollowListEntity.SVMineFansFollowEntity user = config.getParcelable("extra_key_object");
                if (user != null) {
                    presenter.onFollowRemoved(user);
                }
            }
        } else if (eventId == AtUserEvents.EVENT_FOLLOW_ADDED) {
            if (config != null) {
                SVMineFansFollowListEntity.SVMineFansFollowEntity user = config.getParcelable("extra_key_object");
                if (user != null) {
                    presenter.onFollowAdded(user);
                }
            }
        }
    }

    @Override
    public void notifyFollowAdded(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
        // The key must match the "extra_key_object" that the bridges read in onEvent. Otherwise
        // receivers find no user and ignore the event.
        Bundle config = new Bundle();
        config.putParcelable("extra_key_object", entity);
        host.onEvent(AtUserEvents.EVENT_FOLLOW_ADDED, config);
    }

    /**
     * A tap on a selected user's avatar takes the user out of the selection on every page.
     */
    @Override
    public void onSelectedUserClick(SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        Bundle config = new Bundle();
        config.putParcelable("extra_key_object", user);
        host.onEvent(AtUserEvents.EVENT_FOLLOW_REMOVED, config);
    }
}
