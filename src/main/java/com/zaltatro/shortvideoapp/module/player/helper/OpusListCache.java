/*
 * Keeps one process-wide list of video entries. setOpusList replaces its contents only when given
 * a non-empty list, and getOpusList hands out the live list itself.
 */
package com.zaltatro.shortvideoapp.module.player.helper;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

public class OpusListCache {

    private static List<OpusInfo> opusList = new ArrayList<>();

    public static void setOpusList(List<? extends OpusInfo> list) {
        if (list != null && list.size() > 0) {
            opusList.clear();
            opusList.addAll(list);
        }
    }

    public static List getOpusList() {
        return opusList;
    }

}
