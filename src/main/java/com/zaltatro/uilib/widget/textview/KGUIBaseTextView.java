/*
 * Extends TextView with a chain of pluggable decorators configured from XML attributes.
 * Construction first builds the chain through BehaviorFactory, then appends optional effects
 * (drawable centering and sizing, custom font, last-line baseline padding, marquee flag, line
 * spacing) only when their attributes are set, all reading one shared TypedArray that is recycled
 * at the end. After that, size, measure, layout, draw, background and focus callbacks are passed
 * to the chain, which can paint around the text, replace the measured size or substitute
 * background drawables.
 */
package com.zaltatro.uilib.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.uilib.UiLibResource.styleable;
import com.zaltatro.uilib.widget.helper.DecoratorChain;
import com.zaltatro.uilib.widget.helper.ViewDecorator;
import com.zaltatro.uilib.widget.decor.BehaviorFactory;
import com.zaltatro.uilib.widget.decor.ViewBehavior;
import com.zaltatro.uilib.widget.textview.effect.BaselinePaddingEffect;
import com.zaltatro.uilib.widget.textview.effect.CustomFontEffect;
import com.zaltatro.uilib.widget.textview.effect.DrawableCenterEffect;
import com.zaltatro.uilib.widget.textview.effect.DrawableSizeEffect;
import com.zaltatro.uilib.widget.textview.effect.FlagEffect;
import com.zaltatro.uilib.widget.textview.effect.LineSpacingEffect;
import com.zaltatro.uilib.widget.textview.effect.TextViewEffect;

import java.util.ArrayList;
import java.util.List;

public class KGUIBaseTextView extends TextView {
    /**
     * Replaced in initEffectManager by the chain BehaviorFactory builds. This initializer runs
     * only after the TextView constructor returns, so overrides called from that constructor still
     * see null here, hence the null checks below.
     */
    private DecoratorChain<TextView> effectManager = new DecoratorChain<>();
    /**
     * Line-spacing effects are also kept here so setText can reapply them; the field stays null
     * when the view is built without an AttributeSet.
     */
    private List<TextViewEffect> textEffects;

    public KGUIBaseTextView(Context context) {
        this(context, null);
    }

    public KGUIBaseTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGUIBaseTextView(Context context, AttributeSet attrs, int defStyleArr) {
        super(context, attrs, defStyleArr);
        init(context, attrs, defStyleArr);
    }

    /**
     * Order matters: the chain must exist before addEffects and applyTextEffects append to it, and
     * applyTextEffects must come last because it recycles the shared TypedArray.
     */
    public void init(Context context, AttributeSet attrs, int defStyleArr) {

        initEffectManager(context, attrs, defStyleArr);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, styleable.KGUITextView,
                defStyleArr, 0);

        addEffects(context, attrs, defStyleArr, styledAttributes);

        applyTextEffects(attrs, styledAttributes);
    }

    private void initEffectManager(Context context, AttributeSet attrs, int defStyleArr) {
        TypedArray ta = BehaviorFactory.obtainStyledAttributes(context, attrs, defStyleArr);
        // Discards the chain made by the field initializer, so factory behaviors come first and
        // every effect below is appended after them.
        effectManager = BehaviorFactory.createBehaviors(ta);
        effectManager.applyAttributes(this, ta);
        ta.recycle();
    }

    /**
     * Each effect is created only when its attribute enables it, reads its own values from the
     * shared array, and is appended in this fixed order.
     */
    private void addEffects(Context context, AttributeSet attrs, int defStyleArr, TypedArray styledAttributes) {
        // 左侧 Drawable 居中
        if (styledAttributes.getBoolean(styleable.KGUITextView_kgui_textview_leftdrawable_center, false)) {
            DrawableCenterEffect<TextView> effect = new DrawableCenterEffect<>();
            effect.applyAttributes(this, styledAttributes);
            effectManager.addDecorator(effect);
        }

        // 处理 Drawable 尺寸
        if (hasDrawableSizeAttrs(styledAttributes)){
            DrawableSizeEffect<TextView> effect = new DrawableSizeEffect<>();
            effect.applyAttributes(this, styledAttributes);
            effectManager.addDecorator(effect);
        }

        // 处理自定义字体
        if (styledAttributes.hasValue(styleable.KGUITextView_kgui_custom_font)) {
            CustomFontEffect<TextView> effect = new CustomFontEffect<>();
            effect.applyAttributes(this, styledAttributes);
            effectManager.addDecorator(effect);
        }

        //处理TextPaint最后一行baseLine下方留白
        if (styledAttributes.getBoolean(styleable.KGUITextView_kgui_textview_last_line_no_bottom, false)) {
            BaselinePaddingEffect<TextView> effect = new BaselinePaddingEffect<>();
            effect.applyAttributes(this, styledAttributes);
            effectManager.addDecorator(effect);
        }

        //处理跑马灯焦点
        if (styledAttributes.getBoolean(styleable.KGUITextView_kgui_textview_marquee_focused, false)) {
            FlagEffect<TextView> effect = new FlagEffect<>();
            effect.applyAttributes(this, styledAttributes);
            effectManager.addDecorator(effect);
        }
    }

    /**
     * A null AttributeSet skips line spacing and leaves textEffects null; the recycle runs either
     * way, so the array must not be used after this call.
     */
    private void applyTextEffects(AttributeSet attrs, TypedArray styledAttributes) {
        // 创建所有行间距效果
        if (attrs != null) {
            textEffects = createLineSpaceEffects(styledAttributes);
            if (textEffects != null) {
                for (ViewDecorator effect : textEffects) {
                    effect.applyAttributes(this, styledAttributes);
                }
                effectManager.addDecorators(textEffects);
            }
        }
        // 最后统一回收
        styledAttributes.recycle();
    }

    // 辅助方法：检查是否有 Drawable 尺寸相关属性
    private boolean hasDrawableSizeAttrs(TypedArray styledAttributes) {
        // True when any one of the eight width or height attributes for the four drawable sides is
        // set, so a single dimension is enough to enable DrawableSizeEffect.
        return styledAttributes.hasValue(styleable.KGUITextView_kgui_textview_leftdrawable_height) ||
                styledAttributes.hasValue(styleable.KGUITextView_kgui_textview_leftdrawable_width) ||
                styledAttributes.hasValue(styleable.KGUITextView_kgui_textview_rightdrawable_height) ||
                styledAttributes.hasValue(styleable.KGUITextView_kgui_textview_rightdrawable_width) ||
                styledAttributes.hasValue(styleable.KGUITextView_kgui_textview_topdrawable_height) ||
                styledAttributes.hasValue(styleable.KGUITextView_kgui_textview_topdrawable_width) ||
                styledAttributes.hasValue(styleable.KGUITextView_kgui_textview_bottomdrawable_height) ||
                styledAttributes.hasValue(styleable.KGUITextView_kgui_textview_bottomdrawable_width);
    }

    /**
     * Never returns null: the list is empty unless a line-space multiplier or minimum line count
     * is set, in which case it holds one LineSpacingEffect.
     */
    public List<TextViewEffect> createLineSpaceEffects(TypedArray styledAttributes) {
        List<TextViewEffect> effects = new ArrayList<>(1);
        if (styledAttributes.hasValue(styleable.KGUITextView_kgui_line_space_mult) || styledAttributes.hasValue(styleable.KGUITextView_kgui_line_space_min_line_count)) {
            effects.add(new LineSpacingEffect());
        }
        return effects;
    }

    public <E extends ViewDecorator> E getEffect(Class<E> effectClass) {
        return ViewBehavior.obtainBehavior(this, effectManager, effectClass);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (effectManager != null) {
            effectManager.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The chain paints before super.onDraw, so its drawing lies beneath the text.
        if (effectManager != null) {
            effectManager.onDraw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        // Painted before super.draw, so the view's own background and text draw over it.
        if (effectManager != null) {
            effectManager.onDrawBackground(canvas);
        }
        // 必须调用 super.draw() 来让 TextView 绘制文本内容
        super.draw(canvas);
        // 在文本之后绘制覆盖效果
        if (effectManager != null) {
            effectManager.onDrawOverlay(canvas);
        }
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (effectManager != null) {
            // Every drawable-state change also notifies the chain through onAttach, in addition to
            // the call made after inflation.
            effectManager.onAttach();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (effectManager != null) {
            // The chain may return a replacement {width, height}; null keeps the size TextView
            // measured.
            int[] size = effectManager.measure(getMeasuredWidth(), getMeasuredHeight());
            if (size != null) {
                setMeasuredDimension(size[0], size[1]);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (effectManager != null) {
            effectManager.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // A drawable resolved by the chain for this resource id replaces the standard background;
        // a null result, or a null chain during construction, falls back to the normal resource
        // lookup.
        Drawable drawable = effectManager != null ? effectManager.resolveFirstDrawable(resid) : null;
        if (drawable == null) {
            super.setBackgroundResource(resid);
        } else {
            super.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Same substitution for plain colors: the chain may turn the color into a drawable,
        // otherwise the color is set directly.
        Drawable drawable = effectManager != null ? effectManager.resolveDrawable(color) : null;
        if (drawable == null) {
            super.setBackgroundColor(color);
        } else {
            super.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public boolean isFocused() {
        // 装饰器要求视为已获得焦点时返回true
        if (effectManager != null && effectManager.isAnimating()) {
            return true;
        }
        return super.isFocused();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Reapplies line spacing after every text change so it follows the new content;
        // textEffects is null during the TextView constructor and for views built without
        // attributes, so those calls skip this.
        if (textEffects != null) {
            for (TextViewEffect effect : textEffects) {
                effect.applyLineSpacing();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // 处理视图装饰器附加事件
        if (effectManager != null) {
            effectManager.onAttach();
        }
    }
}
