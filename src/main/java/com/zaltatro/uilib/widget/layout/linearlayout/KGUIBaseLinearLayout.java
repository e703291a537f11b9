/*
 * A LinearLayout that hands its measure, layout, draw and drawable-state callbacks to a
 * DecoratorChain of behaviors built from XML attributes. The constructor builds the chain from
 * BehaviorFactory's styled attributes. init then installs optional helpers from the KGUIViewGroup
 * styleable into that same chain. Each callback calls LinearLayout first and then the chain,
 * except draw, which calls the chain around super.draw. findHelper gives subclasses one behavior
 * from the chain so they can change it.
 */
package com.zaltatro.uilib.widget.layout.linearlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.uilib.R;
import com.zaltatro.uilib.widget.helper.DecoratorChain;
import com.zaltatro.uilib.widget.helper.ViewDecorator;
import com.zaltatro.uilib.widget.decor.BehaviorFactory;
import com.zaltatro.uilib.widget.decor.ViewBehavior;
import com.zaltatro.uilib.widget.layout.helper.DefaultLayoutPlugin;
import com.zaltatro.uilib.widget.layout.helper.PressStatePropagator;

import java.util.ArrayList;

public abstract class KGUIBaseLinearLayout extends LinearLayout {

    /**
     * Final and set right after super(), so a callback made during the LinearLayout constructor
     * finds it null; every override therefore checks for null.
     */
    private final DecoratorChain layoutDelegate;
    /**
     * Holds the helpers init chose; the list is handed to the chain's addDecorators once each
     * helper has read its attributes.
     */
    private ArrayList<ViewDecorator<ViewGroup>> helpers;

    public KGUIBaseLinearLayout(Context context) {
        // A null AttributeSet means init's attribute read falls back to theme values and defaults.
        this(context, null);
    }

    public KGUIBaseLinearLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public KGUIBaseLinearLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        // The chain must be built before init, since init adds to it; this TypedArray is recycled
        // before init obtains its own.
        TypedArray a = BehaviorFactory.obtainStyledAttributes(context, attributeSet, defStyleAttr);
        final DecoratorChain delegate = BehaviorFactory.createBehaviors(a);
        delegate.applyAttributes(this, a);
        a.recycle();
        layoutDelegate = delegate;

        init(context, attributeSet, defStyleAttr);
    }

    /**
     * 读取 KGUIViewGroup 属性并安装对应的 helper
     */
    public final void init(Context context, AttributeSet attrs, int defStyleAttr) {
        helpers = new ArrayList<>();
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.KGUIViewGroup,
                defStyleAttr, 0);

        // layout id
        if (a.hasValue(R.styleable.KGUIViewGroup_kgui_default_layout_id)) {
            // Installed only when kgui_default_layout_id has a value; if both attributes are set,
            // it comes before the press helper.
            DefaultLayoutPlugin layoutPlugin = new DefaultLayoutPlugin();
            helpers.add(layoutPlugin);
        }

        // press chain
        if (a.getBoolean(R.styleable.KGUIViewGroup_kgui_press_chain_enable, false)) {
            helpers.add(new PressStatePropagator());
        }

        // All helpers read from the same TypedArray, so recycling is held back until after this
        // loop and addDecorators.
        for (ViewDecorator<ViewGroup> helper : helpers) {
            helper.applyAttributes(this, a);
        }

        layoutDelegate.addDecorators(helpers);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (layoutDelegate != null) {
            // Each drawable state change triggers the chain's onAttach.
            layoutDelegate.onAttach();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (layoutDelegate != null) {
            // A non-null result overrides the measured size as {width, height}, so {300, 150}
            // gives 300 by 150; null leaves LinearLayout's size as it is.
            int[] newSize = layoutDelegate.measure(getMeasuredWidth(), getMeasuredHeight());
            if (newSize != null) {
                setMeasuredDimension(newSize[0], newSize[1]);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (layoutDelegate != null) {
            layoutDelegate.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (layoutDelegate != null) {
            // Painted before super.draw, so it lies beneath the background and the children.
            layoutDelegate.onDraw(canvas);
        }
        super.draw(canvas);

        if (layoutDelegate != null) {
            // Painted after super.draw, so it appears above the children.
            layoutDelegate.onDrawOverlay(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (layoutDelegate != null) {
            // Called after LinearLayout has placed the children.
            layoutDelegate.onLayout(changed, left, top, right, bottom);
        }
    }

    public <E extends ViewDecorator> E findHelper(Class<E> clz) {
        // Delegates to ViewBehavior.obtainBehavior with this view's chain to return the behavior
        // of type clz.
        return ViewBehavior.obtainBehavior(this, layoutDelegate, clz);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (layoutDelegate != null) {
            // Called once inflation has added all XML children; it forwards to the chain's
            // onDetach.
            layoutDelegate.onDetach();
        }
    }
}
