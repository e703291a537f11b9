/*
 * Re-exports resource ids from the com.zaltatro.cx R class under constants grouped by kind in this
 * package.
 */
package com.zaltatro.datacollect;

/**此类只是为了引用R.java中定义的资源**/
public final class Res {

    /**
     * Inside Res, this nested class shadows java.lang.String, so any plain String reference within
     * Res resolves to it.
     */
    public static final class String {
        public static final int new_hint_feedback_contact = com.zaltatro.cx.R.string.new_hint_feedback_contact;
    }

    /**
     * Groups the drawable ids; each constant simply aliases the matching R.drawable field.
     */
    public static final class Drawable2 {

        public static final int comm_titlebar_close_selector = com.zaltatro.cx.R.drawable.comm_titlebar_close_selector;

        public static final int transparent = com.zaltatro.cx.R.drawable.transparent;

        public static final int ic_common_title_bar_close = com.zaltatro.cx.R.drawable.ic_common_title_bar_close;

        public static final int ic_common_title_bar_close_on = com.zaltatro.cx.R.drawable.ic_common_title_bar_close_on;

        public static final int skin_common_widget_solid_corner_gradient = com.zaltatro.cx.R.drawable.skin_common_widget_solid_corner_gradient;

    }
}
