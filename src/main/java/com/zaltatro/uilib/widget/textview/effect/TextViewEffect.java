/*
 * Base for TextView decorators that must supply applyLineSpacing, as LineSpacingEffect does.
 */
package com.zaltatro.uilib.widget.textview.effect;

import android.widget.TextView;
import com.zaltatro.uilib.widget.helper.BaseDecorator;

public abstract class TextViewEffect extends BaseDecorator<TextView> {

    public abstract void applyLineSpacing();

}
