/*
 * Base type for the skin decorators that BehaviorFactory loads by class name. Its only member is
 * an empty int array.
 */
package com.zaltatro.uilib.widget.decor;

import android.view.View;

import com.zaltatro.uilib.widget.helper.BaseDecorator;

/**
 * Module description:自定义皮肤装饰行为
 */
public class SkinDelegateBehavior<T extends View> extends BaseDecorator<T>{
   public static final int[] EMPTY = new int[0];
}
