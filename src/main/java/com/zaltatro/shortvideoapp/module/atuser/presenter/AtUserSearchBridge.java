/*
 * Links host events to the search page presenter and fetches keyword suggestions for it. Enable
 * and disable events map to setResultLoading, and the follow events pass the carried user on to
 * the presenter. When the presenter reports a new keyword, onKeywordChanged sends it to
 * SearchSuggestRequest with 10 as the size argument. It collects the "HintInfo" strings from the
 * reply and hands them, with the keyword, to presenter.showSuggestions. Failures and empty replies
 * leave the presenter untouched.
 */
package com.zaltatro.shortvideoapp.module.atuser.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.search.request.SearchSuggestRequest;
import com.zaltatro.shortvideoapp.common.host.BasePresenter;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserContracts;
import com.zaltatro.shortvideoapp.module.atuser.AtUserEvents;
import com.zaltatro.shortvideoapp.module.atuser.model.FollowListState;
import com.zaltatro.shortvideoapp.module.atuser.presenter2.AtUserSearchPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtUserSearchBridge extends BasePresenter implements AtUserContracts.SearchCallbacks {

    /**
     * Built after super(host) has set host, from the same activity and FollowListState service the
     * host provides.
     */
    private AtUserContracts.SearchPresenter presenter = new AtUserSearchPresenter(host.getActivity(), this,
            host.getService(FollowListState.class));

    public AtUserSearchBridge(Host host) {
        super(host);
    }

    /**
     * This page takes no action on activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onEvent(int eventId, Bundle config) {
        // Here enable and disable turn result loading on and off, unlike the pager bridge, which
        // uses them to set an enabled state.
        if (eventId == AtUserEvents.EVENT_ENABLE) {
            presenter.setResultLoading(true);
        } else if (eventId == AtUserEvents.EVENT_DISABLE) {
            presenter.setResultLoading(false);
        } else if (eventId == AtUserEvents.EVENT_FOLLOW_REMOVED) {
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
    public void onViewCreated(View root) {
        presenter.onViewCreated(root);
    }

    @Override
    public void onKeywordChanged(final String keyword) {
        SearchSuggestRequest req = new SearchSuggestRequest(host.getActivity());
        // keyword is final so the callback can pass the keyword this request was made for, even if
        // the text has changed since.
        req.search(keyword, 10, new HttpProtocol.JsonObjectCallback() {
            @Override
            public void onObjectSuccess(JSONObject response) {
                // The reply may arrive after the activity is gone; returning here keeps it away
                // from the presenter.
                if (isActivityGone()) {
                    return;
                }
                // Expected shape: {"data":[{"RecordDatas":[{"HintInfo":"..."}, ...]}]}. Only the
                // first element of "data" is read.
                JSONArray array = response.optJSONArray("data");
                if (array == null || array.length() == 0) {
                    return;
                }
                JSONObject jsonObject = array.optJSONObject(0);
                array = jsonObject.optJSONArray("RecordDatas");
                if (array == null || array.length() == 0) {
                    return;
                }
                List<String> suggests = new ArrayList<>();
                // A malformed entry ends the loop, but hints gathered before it are still shown.
                // For example, entries [ok, no HintInfo, ok] yield one hint.
                try {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        suggests.add(object.getString("HintInfo"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply with no usable hints shows nothing.
                if (suggests.size() == 0) {
                    return;
                }
                presenter.showSuggestions(keyword, suggests);
            }

            // Failures and network errors are dropped without calling the presenter.
            @Override
            public void onFail(Integer statusCode, String msg) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }
}
