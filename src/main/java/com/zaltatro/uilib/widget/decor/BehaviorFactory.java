/*
 * Reads a view's styled attributes and builds a decorator chain with one behavior for each feature
 * whose attribute is present. obtainStyledAttributes resolves the attribute set against the
 * KGUIView styleable. createBehaviors then tests that array in a fixed order: ratio, press alpha,
 * corner radius, compound drawable, ripple, skin delegate. Decorators enter the chain in that
 * order. Here the array is only checked for presence; reading the actual values is left to each
 * behavior's applyAttributes.
 */
package com.zaltatro.uilib.widget.decor;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.uilib.R;
import com.zaltatro.uilib.widget.helper.DecoratorChain;

import java.lang.reflect.Constructor;

/**
 * Module description:
 * 装饰行为的工厂
 */
public class BehaviorFactory {

    /**
     * Passing 0 as the default style resource means only the attribute set, the theme and
     * defStyleAttr supply values. The caller owns the returned array.
     */
    public static TypedArray obtainStyledAttributes(Context context, AttributeSet attrs, int defStyleAttr){
        return context.obtainStyledAttributes(attrs, R.styleable.KGUIView, defStyleAttr, 0);
    }

    public static<T extends View> DecoratorChain<T> createBehaviors(TypedArray typedArray){
        DecoratorChain<T> decoratorChain = new DecoratorChain<>();
        {
            // An empty or missing ratio string adds no ratio behavior. Its format is parsed only
            // later, by RatioBehavior.
            String ratioWh = typedArray.getString(R.styleable.KGUIView_kgui_ratio_wh);
            if (!TextUtils.isEmpty(ratioWh)) {
                decoratorChain.addDecorator(new RatioBehavior<T>());
            }
        }
        boolean pressAlphaEnable = typedArray.hasValue(R.styleable.KGUIView_kgui_press_alpha);
        if(pressAlphaEnable){
            decoratorChain.addDecorator(new PressAlphaBehavior<T>());
        }
        // Any single corner attribute, or a border width alone, enables the corner behavior,
        // because that behavior also strokes the border.
        boolean cornerRadiusEnable = typedArray.hasValue(R.styleable.KGUIView_kgui_corner_radius) ||
                typedArray.hasValue(R.styleable.KGUIView_kgui_corner_radius_top_left)||
                typedArray.hasValue(R.styleable.KGUIView_kgui_corner_radius_top_right)||
                typedArray.hasValue(R.styleable.KGUIView_kgui_corner_radius_bottom_left)||
                typedArray.hasValue(R.styleable.KGUIView_kgui_corner_radius_bottom_right) ||
                typedArray.hasValue(R.styleable.KGUIView_kgui_border_width);
        if(cornerRadiusEnable){
            decoratorChain.addDecorator(new CornerRadiusBehavior<T>());
        }
        boolean compoundDrawableEnable = typedArray.hasValue(R.styleable.KGUIView_kgui_compound_drawable);
        if(compoundDrawableEnable ){
            decoratorChain.addDecorator(new CompoundDrawableBehavior<T>());
        }
        // Below API 21 the ripple color is ignored, since RippleDrawable exists only from that
        // level.
        boolean rippleEnable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && typedArray.hasValue(R.styleable.KGUIView_kgui_ripple_color);
        if(rippleEnable){
            decoratorChain.addDecorator(new RippleBehavior<T>());
        }
        if(typedArray.hasValue(R.styleable.KGUIView_kgui_skin_delegate)){
            String delegateName = typedArray.getString(R.styleable.KGUIView_kgui_skin_delegate);
            try {
                // The attribute names a class to load by reflection, and that class needs a public
                // no-argument constructor. If the class cannot be found, built or added, the error
                // is printed and the delegate is skipped. Decorators already in the chain are
                // kept.
                Class<SkinDelegateBehavior<T>> skinClass = (Class<SkinDelegateBehavior<T>>) Class.forName(delegateName);
                Constructor<SkinDelegateBehavior<T>> constructor = skinClass.getConstructor();
                SkinDelegateBehavior<T> skinDecorator = constructor.newInstance();
                decoratorChain.addDecorator(skinDecorator);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return decoratorChain;
    }
}
