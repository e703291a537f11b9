/*
 * A single shared registry that lets one page silence all the others. A page registers itself and,
 * when it starts playing, calls askOthersStop, so every other registered page receives onAskStop.
 * Registration ignores null and duplicates, so each page is told at most once per call.
 */
package com.zaltatro.shortvideoapp.module.player.control;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the registered player pages so that only one of them plays at a time.
 */
public class PlayControl {

    private static final PlayControl instance = new PlayControl();

    private final List<PlayMember> members = new ArrayList<>();

    public static PlayControl getInstance() {
        return instance;
    }

    public void registerMember(PlayMember member) {
        if (member != null && !members.contains(member)) {
            members.add(member);
        }
    }

    public void unregisterMember(PlayMember member) {
        members.remove(member);
    }

    /**
     * Asks every registered member except the given one to stop.
     */
    public void askOthersStop(PlayMember member) {
        // Iterates over a copy so a member can unregister itself inside onAskStop without breaking
        // the loop.
        for (PlayMember other : new ArrayList<>(members)) {
            // Compares by identity; passing null or an unregistered page stops every member.
            if (other != member) {
                other.onAskStop(this);
            }
        }
    }
}
