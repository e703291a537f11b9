/*
 * ConstraintLayout whose behavior comes from a DecoratorChain. The chain is built from styled
 * attributes through BehaviorFactory, then extended with plugins chosen by KGUIViewGroup
 * attributes. Measure, size change, layout, draw and drawable-state events are all forwarded to
 * that chain. Decorators can change the measured size, draw under the children and draw an overlay
 * above them.
 */
package com.zaltatro.uilib.widget.layout.constraintLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaltatro.uilib.R;
import com.zaltatro.uilib.widget.decor.BehaviorFactory;
import com.zaltatro.uilib.widget.decor.ViewBehavior;
import com.zaltatro.uilib.widget.helper.BaseDecorator;
import com.zaltatro.uilib.widget.helper.DecoratorChain;
import com.zaltatro.uilib.widget.helper.ViewDecorator;
import com.zaltatro.uilib.widget.layout.helper.DefaultLayoutPlugin;
import com.zaltatro.uilib.widget.layout.helper.PressStatePropagator;

import java.util.ArrayList;

public abstract class KGUIBaseConstraintLayout extends ConstraintLayout {
    private final DecoratorChain helper;
    private ArrayList<BaseDecorator<ViewGroup>> plugins;

    public KGUIBaseConstraintLayout(Context context) {
        this(context, null);
    }

    public KGUIBaseConstraintLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each TypedArray is recycled right after use, so decorators and plugins must read everything
     * they need inside applyAttributes.
     */
    public KGUIBaseConstraintLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = BehaviorFactory.obtainStyledAttributes(context, attrs, defStyleAttr);
        helper = BehaviorFactory.createBehaviors(a);
        helper.applyAttributes(this, a);
        a.recycle();

        initPlugins(context, attrs, defStyleAttr);

    }

    /**
     * Plugins are added in a fixed order: the default layout is inflated first, then press
     * propagation, so children already exist when propagation runs.
     */
    public final void initPlugins(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        plugins = new ArrayList<>();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KGUIViewGroup, defStyleAttr, 0);
        if (a.hasValue(R.styleable.KGUIViewGroup_kgui_default_layout_id)) {
            plugins.add(new DefaultLayoutPlugin());
        }

        boolean isPressPropagation = a.getBoolean(R.styleable.KGUIViewGroup_kgui_press_chain_enable, false);
        if (isPressPropagation) {
            plugins.add(new PressStatePropagator());
        }


        for (BaseDecorator<ViewGroup> plugin : plugins) {
            plugin.applyAttributes(this, a);
        }

        helper.addDecorators(plugins);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // helper is assigned only after super(...) returns, so these null checks skip any callback
        // that arrives while the superclass constructor is still running.
        if (helper != null) {
            // Called on every drawable state change, so PressStatePropagator re-syncs the
            // children's pressed state each time the parent's state changes.
            helper.onAttach();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (helper != null) {
            int[] measureSpec = helper.measure(getMeasuredWidth(), getMeasuredHeight());
            // A null result keeps ConstraintLayout's size; otherwise index 0 is the new width and
            // index 1 the new height.
            if (measureSpec != null) {
                setMeasuredDimension(measureSpec[0], measureSpec[1]);
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (helper != null) {
            helper.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (helper != null) {
            // Runs before super.draw, so this output sits under the background and the children,
            // while onDrawOverlay paints on top of them.
            helper.onDraw(canvas);
        }
        super.draw(canvas);
        if (helper != null) {
            helper.onDrawOverlay(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (helper != null) {
            helper.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * Looks the decorator up by its class through ViewBehavior, using this layout and its chain.
     */
    public <E extends ViewDecorator> E getPlugin(Class<E> key) {
        return ViewBehavior.obtainBehavior(this, helper, key);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (helper != null) {
            helper.onDetach();
        }
    }

}
