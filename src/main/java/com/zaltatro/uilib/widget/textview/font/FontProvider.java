/*
 * Hands out one shared provider whose getTypeface maps an index to a fixed built-in typeface,
 * falling back to the default typeface outside 0 to 4.
 */
package com.zaltatro.uilib.widget.textview.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces by the index that kgui_custom_font holds: 0 default, 1 bold, 2 sans serif, 3 serif,
 * 4 monospace. An unknown index gives the default typeface.
 */
public class FontProvider {
    private static volatile FontProvider instance;

    private final Typeface[] typefaces = {
            Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE
    };

    /**
     * Double-checked locking on a volatile field creates the instance only once, even if threads
     * race; the context argument is not read.
     */
    public static FontProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (FontProvider.class) {
                if (instance == null) {
                    instance = new FontProvider();
                }
            }
        }
        return instance;
    }

    public Typeface getTypeface(int index) {
        if (index < 0 || index >= typefaces.length) {
            return Typeface.DEFAULT;
        }
        return typefaces[index];
    }
}
