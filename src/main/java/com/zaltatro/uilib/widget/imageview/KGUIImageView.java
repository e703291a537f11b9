/*
 * Builds a chain of decorators from the view's attributes at construction, then forwards each
 * measure, layout, size, state and draw callback to that chain so the decorators can resize and
 * paint the image view. The optional press tint is read from a second attribute set and added to
 * the same chain.
 */
package com.zaltatro.uilib.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.uilib.R;
import com.zaltatro.uilib.widget.decor.BehaviorFactory;
import com.zaltatro.uilib.widget.helper.DecoratorChain;
import com.zaltatro.uilib.widget.imageview.helper.plugin.PressTintPlugin;

/**
 * ImageView with the library's behaviors (corners, ratio, press alpha ...) and, when
 * kgui_mask_color or kgui_press_color is set, a tint that follows the pressed state.
 */
public class KGUIImageView extends ImageView {
    /**
     * Null until the constructor ends, so every override checks it: any of these callbacks reached
     * during the superclass constructor would otherwise hit null.
     */
    private DecoratorChain<ImageView> decorators;

    public KGUIImageView(Context context) {
        this(context, null);
    }

    public KGUIImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGUIImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The first TypedArray feeds BehaviorFactory and is recycled once the chain has read it;
        // the second is opened separately for the tint attributes.
        TypedArray ta = BehaviorFactory.obtainStyledAttributes(context, attrs, defStyleAttr);
        DecoratorChain<ImageView> chain = BehaviorFactory.createBehaviors(ta);
        chain.applyAttributes(this, ta);
        ta.recycle();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KGBaseImageView, defStyleAttr, 0);
        // The tint plugin is only created when either colour attribute is present, so views
        // without them have no tint in the chain.
        if (a.hasValue(R.styleable.KGBaseImageView_kgui_mask_color) || a.hasValue(R.styleable.KGBaseImageView_kgui_press_color)) {
            PressTintPlugin tint = new PressTintPlugin();
            tint.applyAttributes(this, a);
            chain.addDecorator(tint);
        }
        a.recycle();
        decorators = chain;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (decorators != null) {
            // Re-runs onAttach on every drawable state change, such as pressed, which is how the
            // tint follows the pressed state.
            decorators.onAttach();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (decorators != null) {
            int[] size = decorators.measure(getMeasuredWidth(), getMeasuredHeight());
            // A null result keeps the size the superclass measured; otherwise the array holds
            // width, then height.
            if (size != null) {
                setMeasuredDimension(size[0], size[1]);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (decorators != null) {
            decorators.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (decorators != null) {
            // Decorators draw before the image, so their output lies beneath it.
            decorators.onDraw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        if (decorators != null) {
            // The background goes under everything View.draw paints, and the overlay goes on top
            // of it, including the image.
            decorators.onDrawBackground(canvas);
        }
        super.draw(canvas);
        if (decorators != null) {
            decorators.onDrawOverlay(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (decorators != null) {
            decorators.onLayout(changed, left, top, right, bottom);
        }
    }
}
