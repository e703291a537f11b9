/*
 * A RecommendFragment that is also a PlayMember and, when setting up data, selects index 101 in
 * the shared playlist store.
 */
package com.zaltatro.shortvideoapp.module.homepage.home.fragments;

import com.zaltatro.shortvideoapp.module.player.control.PlayMember;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;

public class PlayerTabFragment extends RecommendFragment implements PlayMember {

    @Override
    protected void setupData() {
        eventDispatcher.getService(PlaylistStore.class).setSelectedIndex(100 + 1);
    }
}
