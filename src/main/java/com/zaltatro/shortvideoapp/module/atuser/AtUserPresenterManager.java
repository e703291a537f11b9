package com.zaltatro.shortvideoapp.module.atuser;

import android.app.Activity;

import com.zaltatro.shortvideoapp.common.host.NetworkPresenter;
import com.zaltatro.shortvideoapp.module.atuser.model.FollowListModel;
import com.zaltatro.shortvideoapp.module.atuser.presenter.AtUserPagerBridge;
import com.zaltatro.shortvideoapp.module.atuser.presenter.AtUserSearchBridge;
import com.zaltatro.shortvideoapp.module.atuser.presenter.AtUserSelectedBridge;

/**
 * Registers the model and the search, selected-users and pager presenters for the screen on construction.
 */
public class AtUserPresenterManager extends NetworkPresenter {

    public AtUserPresenterManager(Activity activity) {
        super(activity);

        addPresenter(new FollowListModel());
        addPresenter(new AtUserSearchBridge(this));
        addPresenter(new AtUserSelectedBridge(this));
        addPresenter(new AtUserPagerBridge(this));
    }
}
