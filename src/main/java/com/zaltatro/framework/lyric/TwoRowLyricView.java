/*
 * Two-row lyric view that adds only constructors, passing attributes and style to DeskLyricView;
 * the two-argument form uses style 0.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;

public class TwoRowLyricView extends DeskLyricView {

	public TwoRowLyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoRowLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
