/*
 * Sets the view's alpha to one value in its normal state and another when it is pressed, focused
 * or selected. applyAttributes reads both values and applies the normal one at once. onAttach
 * applies whichever value matches the view's current state, unless setAlphaEnabled turned this
 * off.
 */
package com.zaltatro.uilib.widget.decor;

import android.content.res.TypedArray;
import android.view.View;

import com.zaltatro.uilib.R;
import com.zaltatro.uilib.widget.helper.BaseDecorator;

/**
 * Module description:按压变化透明度行为
 */
public class PressAlphaBehavior<T extends View> extends BaseDecorator<T>{

   private float pressedAlpha = 0.6f;
   private float normalAlpha = 1f;
   private boolean alphaEnabled = true;
   private T view;

   @Override
   public void applyAttributes(T view,TypedArray array) {
      this.view = view;
      if(array == null){
         return;
      }
      // Missing attributes keep the defaults: 1 for normal and 0.6 for pressed.
      normalAlpha = array.getFloat(R.styleable.KGUIView_kgui_normal_alpha,normalAlpha);
      view.setAlpha(normalAlpha);
      pressedAlpha = array.getFloat(R.styleable.KGUIView_kgui_press_alpha,pressedAlpha);
   }

   @Override
   public void setView(T view) {
      this.view = view;
   }

   @Override
   public void onAttach() {
         if (alphaEnabled){
            view.setAlpha(view.isPressed() || view.isFocused() || view.isSelected() ? pressedAlpha : normalAlpha);
         }
      }

   /**
    * The setters only store the value, which is applied at the next onAttach.
    */
   public void setPressedAlpha(float pressedAlpha) {
      this.pressedAlpha = pressedAlpha;
   }

   public void setNormalAlpha(float normalAlpha){
      this.normalAlpha = normalAlpha;
   }

   public void setAlphaEnabled(boolean enable){
      alphaEnabled = enable;
   }
}
