/*
 * Wires an AtUserSelectedBridge into a NetworkPresenter host next to a FollowListModel, whose
 * FollowListState service holds the picked users. It then sends follow-added events as the list
 * would. The host is the hub: presenters are added to it, dispatchViewCreated hands them the
 * inflated layout, and onEvent routes each event with its Bundle. The state's total caps how many
 * users can be picked. Clicking a picked user through the bridge removes that user.
 */
package com.zaltatro.shortvideoapp.module.atuser.presenter;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.shortvideoapp.common.host.NetworkPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity.SVMineFansFollowEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserEvents;
import com.zaltatro.shortvideoapp.module.atuser.model.FollowListModel;
import com.zaltatro.shortvideoapp.module.atuser.model.FollowListState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtUserSelectedBridgeTest {

    /**
     * Only kugou_id is set, and the test tells users apart by it alone.
     */
    private static SVMineFansFollowEntity user(long id) {
        SVMineFansFollowEntity entity = new SVMineFansFollowEntity();
        entity.user = new LoginUserInfo();
        entity.user.kugou_id = id;
        return entity;
    }

    /**
     * Wraps a user as a Parcelable under the extra_key_object key, in the Bundle that goes with a
     * follow-added event.
     */
    private static Bundle with(SVMineFansFollowEntity user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_key_object", user);
        return bundle;
    }

    @Test
    public void picksUpToTheLimitAndATapOnAnAvatarTakesTheUserOut() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NetworkPresenter host = new NetworkPresenter(activity);
        host.addPresenter(new FollowListModel());
        FollowListState state = host.getService(FollowListState.class);
        // A total of 2 means the third add below must be refused.
        state.setTotal(2);
        AtUserSelectedBridge bridge = new AtUserSelectedBridge(host);
        host.addPresenter(bridge);
        View root = LayoutInflater.from(activity).inflate(R.layout.cf, null);
        // The inflated layout reaches the presenters added so far, so the bridge can find its
        // views. Events are sent only after this.
        host.dispatchViewCreated(root);

        SVMineFansFollowEntity ann = user(11);
        host.onEvent(AtUserEvents.EVENT_FOLLOW_ADDED, with(ann));
        host.onEvent(AtUserEvents.EVENT_FOLLOW_ADDED, with(user(12)));
        // This third user is over the total of 2 and is dropped, so the list stays at two. The
        // view checked next is visible once users are picked.
        host.onEvent(AtUserEvents.EVENT_FOLLOW_ADDED, with(user(13)));
        assertEquals(2, state.getFocusUsers().size());
        assertEquals(View.VISIBLE, root.findViewById(R.id.a0a).getVisibility());

        // Removing the first user (id 11) leaves the second (id 12) at the front, so the order of
        // adding is kept.
        bridge.onSelectedUserClick(ann);
        assertEquals(1, state.getFocusUsers().size());
        assertEquals(12, state.getFocusUsers().get(0).user.kugou_id);
    }
}
