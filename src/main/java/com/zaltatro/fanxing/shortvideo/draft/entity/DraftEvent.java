/*
 * Event payload pairing a draft with a type code from the three TYPE constants;
 * VideoDraftActivity.onEventMainThread acts on TYPE_LOAD and TYPE_RELOAD.
 */
package com.zaltatro.fanxing.shortvideo.draft.entity;

public class DraftEvent {

    public static final int TYPE_LOAD = 0;
    public static final int TYPE_RELOAD = 1;
    public static final int TYPE_CHANGE = 2;

    public VideoDraft draft;
    public int type;

    public DraftEvent(VideoDraft draft, int type) {
        this.draft = draft;
        this.type = type;
    }
}
