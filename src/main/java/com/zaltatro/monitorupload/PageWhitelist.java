/*
 * A list filled at construction with three fully qualified class names; it holds a reference to
 * the MonitorUploader passed in.
 */
package com.zaltatro.monitorupload;

import java.util.ArrayList;

class PageWhitelist extends ArrayList<String> {
    private final MonitorUploader owner;
    PageWhitelist(MonitorUploader hub) {
        super();
        owner = hub;
        add("com.zaltatro.common.base.MainFragmentContainer");
        add("com.zaltatro.android.app.MediaActivity");
        add("com.zaltatro.android.app.ListenSlideFragment");
    }
}
