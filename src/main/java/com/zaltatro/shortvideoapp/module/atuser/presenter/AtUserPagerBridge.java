/*
 * Links the host's event dispatch to the pager page presenter. It forwards view creation, and
 * turns follow-added, follow-removed, enable and disable events into presenter calls. In the other
 * direction, it answers the presenter's request for the frequently used list with UsualListCache
 * data for the logged-in account. The presenter is built with the host's activity and the
 * FollowListState service the host provides.
 */
package com.zaltatro.shortvideoapp.module.atuser.presenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideoapp.common.host.BasePresenter;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserContracts;
import com.zaltatro.shortvideoapp.module.atuser.AtUserEvents;
import com.zaltatro.shortvideoapp.module.atuser.cache.UsualListCache;
import com.zaltatro.shortvideoapp.module.atuser.model.FollowListState;
import com.zaltatro.shortvideoapp.module.atuser.presenter2.AtUserPagerPresenter;

import java.util.List;

public class AtUserPagerBridge extends BasePresenter implements AtUserContracts.PagerCallbacks {

    /**
     * Instance field initializers run after super(host) returns, so host is already set when this
     * line reads it.
     */
    private AtUserContracts.PagerPresenter presenter = new AtUserPagerPresenter(host.getActivity(), this,
            host.getService(FollowListState.class));

    public AtUserPagerBridge(Host host) {
        super(host);
    }

    @Override
    public void onViewCreated(View root) {
        presenter.onViewCreated(root);
    }

    @Override
    public void onEvent(int eventId, Bundle config) {
        // The follow events carry the user as a Parcelable under "extra_key_object". A missing
        // bundle or user makes the event a no-op.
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
        } else if (eventId == AtUserEvents.EVENT_ENABLE) {
            // Enable and disable only toggle the presenter's enabled state. Event ids not listed
            // here are ignored.
            presenter.setEnabledState(true);
        } else if (eventId == AtUserEvents.EVENT_DISABLE) {
            presenter.setEnabledState(false);
        }
    }

    @Override
    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getUsualList() {
        // Reads preferences synchronously on the calling thread and returns users recorded at
        // least twice, most-used first.
        return UsualListCache.getInstance().getUsualList(LoginSession.getUserId());
    }
}
