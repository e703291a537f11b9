/*
 * Re-exports selected string and styleable ids from the generated R class under the same names,
 * grouped the way R groups them, so views can read them through UiLibResource. Each value is
 * copied from R when its nested class is first loaded, so at runtime it always equals the R value.
 */
package com.zaltatro.uilib;

/**
 * The library's own resources under the names its views read them by; each field is the
 * generated R value of the same name.
 */
public final class UiLibResource {

    /**
     * String resource ids, to be resolved through a Context, for example with getString(id).
     */
    public static final class string {
        public static final int kgui_ellisize_suffix = R.string.kgui_ellisize_suffix;
        public static final int kgui_ellisize_all = R.string.kgui_ellisize_all;
        public static final int kgui_ellisize_ellisize = R.string.kgui_ellisize_ellisize;
    }

    /**
     * Attribute arrays and indexes for reading view attributes: pass an int[] to
     * obtainStyledAttributes, then use each index field with the getters of the returned
     * TypedArray.
     */
    public static final class styleable {
        /**
         * The attribute set of KGUITextView; the KGUITextView_ fields below are positions within
         * this array, not attribute ids.
         */
        public static final int[] KGUITextView = R.styleable.KGUITextView;
        /**
         * FontProvider maps the value read at this index to a Typeface.
         */
        public static final int KGUITextView_kgui_custom_font = R.styleable.KGUITextView_kgui_custom_font;
        public static final int KGUITextView_kgui_line_space_min_line_count = R.styleable.KGUITextView_kgui_line_space_min_line_count;
        public static final int KGUITextView_kgui_line_space_mult = R.styleable.KGUITextView_kgui_line_space_mult;
        /**
         * The drawable size attributes come in width and height pairs for each side (top, left,
         * right, bottom), with one index each.
         */
        public static final int KGUITextView_kgui_textview_bottomdrawable_height = R.styleable.KGUITextView_kgui_textview_bottomdrawable_height;
        public static final int KGUITextView_kgui_textview_bottomdrawable_width = R.styleable.KGUITextView_kgui_textview_bottomdrawable_width;
        public static final int KGUITextView_kgui_textview_last_line_no_bottom = R.styleable.KGUITextView_kgui_textview_last_line_no_bottom;
        public static final int KGUITextView_kgui_textview_leftdrawable_center = R.styleable.KGUITextView_kgui_textview_leftdrawable_center;
        public static final int KGUITextView_kgui_textview_leftdrawable_height = R.styleable.KGUITextView_kgui_textview_leftdrawable_height;
        public static final int KGUITextView_kgui_textview_leftdrawable_width = R.styleable.KGUITextView_kgui_textview_leftdrawable_width;
        public static final int KGUITextView_kgui_textview_marquee_focused = R.styleable.KGUITextView_kgui_textview_marquee_focused;
        public static final int KGUITextView_kgui_textview_rightdrawable_height = R.styleable.KGUITextView_kgui_textview_rightdrawable_height;
        public static final int KGUITextView_kgui_textview_rightdrawable_width = R.styleable.KGUITextView_kgui_textview_rightdrawable_width;
        public static final int KGUITextView_kgui_textview_topdrawable_height = R.styleable.KGUITextView_kgui_textview_topdrawable_height;
        public static final int KGUITextView_kgui_textview_topdrawable_width = R.styleable.KGUITextView_kgui_textview_topdrawable_width;

        /**
         * The attribute set of KGUIExpandableTextView, with the index fields below for its
         * TypedArray, as for KGUITextView above.
         */
        public static final int[] KGUIExpandableTextView = R.styleable.KGUIExpandableTextView;
        public static final int KGUIExpandableTextView_kgui_EllipsisHint = R.styleable.KGUIExpandableTextView_kgui_EllipsisHint;
        public static final int KGUIExpandableTextView_kgui_EnableToggle = R.styleable.KGUIExpandableTextView_kgui_EnableToggle;
        public static final int KGUIExpandableTextView_kgui_GapToExpandHint = R.styleable.KGUIExpandableTextView_kgui_GapToExpandHint;
        public static final int KGUIExpandableTextView_kgui_GapToShrinkHint = R.styleable.KGUIExpandableTextView_kgui_GapToShrinkHint;
        /**
         * An index is only meaningful against a TypedArray obtained with the array of the same
         * view; using a KGUITextView index with this array would read a different attribute.
         */
        public static final int KGUIExpandableTextView_kgui_InitState = R.styleable.KGUIExpandableTextView_kgui_InitState;
        public static final int KGUIExpandableTextView_kgui_MaxLinesOnShrink = R.styleable.KGUIExpandableTextView_kgui_MaxLinesOnShrink;
        public static final int KGUIExpandableTextView_kgui_ToExpandHint = R.styleable.KGUIExpandableTextView_kgui_ToExpandHint;
        public static final int KGUIExpandableTextView_kgui_ToExpandHintShow = R.styleable.KGUIExpandableTextView_kgui_ToExpandHintShow;
        public static final int KGUIExpandableTextView_kgui_ToShrinkHint = R.styleable.KGUIExpandableTextView_kgui_ToShrinkHint;
        public static final int KGUIExpandableTextView_kgui_ToShrinkHintShow = R.styleable.KGUIExpandableTextView_kgui_ToShrinkHintShow;
    }
}
