/*
 * Checks PlayControl's arbitration between players. askOthersStop calls onAskStop on every
 * registered member except the asker, and unregisterMember removes a member. Members are anonymous
 * PlayMembers that log their names into stopped in the order they are called.
 */
package com.zaltatro.shortvideoapp.module.player.control;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PlayControlTest {

    private final List<String> stopped = new ArrayList<>();

    private PlayMember member(final String name) {
        return new PlayMember() {
            @Override
            public void onAskStop(PlayControl playControl) {
                stopped.add(name);
            }
        };
    }

    @Test
    public void onlyTheAskingPlayerKeepsPlaying() {
        // The instance is shared, so all three members are unregistered by the end, leaving none
        // behind for later tests.
        PlayControl control = PlayControl.getInstance();
        PlayMember feed = member("feed");
        PlayMember follow = member("follow");
        PlayMember single = member("single");
        control.registerMember(feed);
        control.registerMember(follow);
        // Registered twice, yet after a single unregister the empty result shows no copy of follow
        // is left.
        control.registerMember(follow);
        control.registerMember(single);

        control.askOthersStop(follow);
        // The asker, follow, is skipped, and the rest are called in the order they were
        // registered.
        assertEquals("[feed, single]", stopped.toString());

        stopped.clear();
        control.unregisterMember(single);
        control.unregisterMember(follow);
        control.askOthersStop(feed);
        assertEquals("[]", stopped.toString());
        control.unregisterMember(feed);
    }
}
