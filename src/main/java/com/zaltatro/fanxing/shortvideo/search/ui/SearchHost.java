/*
 * Assembles the search screen's host. The keyword holder service is registered before the three
 * presenters are added, because SearchMessageHandler's constructor looks that service up.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.search.model.SearchKeywordHolderImpl;
import com.zaltatro.shortvideoapp.common.host.NetworkPresenter;

public class SearchHost extends NetworkPresenter {
    public SearchHost(Activity activity) {
        super(activity);
        provideService(new SearchKeywordHolderImpl());
        addPresenter(new SearchFragmentPresenter(this));
        addPresenter(new SearchHistoryPresenter(this));
        addPresenter(new SearchMessageHandler(this));
    }
}
