/*
 * Mutable holder for an enabled flag, inflater callback and context.
 */
package com.zaltatro.uilib;

import android.content.Context;

public class ViewConfig implements AttrSource {
    public boolean enabled;
    public AttrSource.Inflater listener;

    public Context context;
}
