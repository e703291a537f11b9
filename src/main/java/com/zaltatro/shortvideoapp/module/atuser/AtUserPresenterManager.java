package com.zaltatro.shortvideoapp.module.atuser;

import android.app.Activity;

import com.zaltatro.shortvideoapp.common.host.NetworkPresenter;
import com.zaltatro.shortvideoapp.module.atuser.model.FollowListModel;
import com.zaltatro.shortvideoapp.module.atuser.presenter.FooterPresenter;
import com.zaltatro.shortvideoapp.module.atuser.presenter.HeaderPresenter;
import com.zaltatro.shortvideoapp.module.atuser.presenter.StatePresenter;

/**
 * Registers the model and the header, footer and state presenters for the screen on construction.
 */
public class AtUserPresenterManager extends NetworkPresenter {

    public AtUserPresenterManager(Activity activity) {
        super(activity);

        addPresenter(new FollowListModel());
        addPresenter(new HeaderPresenter(this));
        addPresenter(new FooterPresenter(this));
        addPresenter(new StatePresenter(this));
    }
}
