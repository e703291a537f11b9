/*
 * Holds a single process-wide OpusInfo list with the current and previous index into it. Callers
 * set the list and index together through setListAndIndex, then read the selected item with
 * getCurrent.
 */
package com.zaltatro.shortvideoapp.module.player.net;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.List;

public class OpusPlaylist {

    private List<OpusInfo> opusList;
    /**
     * -1 means no index has been set yet.
     */
    private int previousIndex = -1;
    private int currentIndex;


    /**
     * The holder class is loaded on the first getInstance call, so the instance is built once and
     * the JVM's class initialisation makes this thread-safe without locking.
     */
    private static class Holder {
        private static final OpusPlaylist INSTANCE = new OpusPlaylist();
    }

    private OpusPlaylist() {

    }

    public static OpusPlaylist getInstance() {
        return Holder.INSTANCE;
    }

    public void reset() {
    }


    public void setListAndIndex(List<OpusInfo> opusList, int index) {
        setOpusList(opusList);
        setCurrentIndex(index);
    }

    public void setOpusList(List<OpusInfo> opusList) {
        this.opusList = opusList;
    }

    /**
     * Returns null for a null or empty list. Otherwise currentIndex must lie within the list's
     * bounds.
     */
    public OpusInfo getCurrent() {
        if (opusList != null && opusList.size() > 0) {
            return opusList.get(currentIndex);
        } else {
            return null;
        }
    }

    public void setCurrentIndex(int index) {
        // The first call sets previous to the new index, and later calls move the old current into
        // previous. Example: setCurrentIndex(3) gives previous 3 and current 3, then
        // setCurrentIndex(5) gives previous 3 and current 5.
        if (previousIndex == -1) {
            previousIndex = index;
        } else {
            previousIndex = currentIndex;
        }
        currentIndex = index;
    }
}
