/*
 * Finds the decorator of an exact class in a view's chain, and creates and binds one if the chain
 * has none.
 */
package com.zaltatro.uilib.widget.decor;

import android.view.View;

import com.zaltatro.uilib.widget.helper.DecoratorChain;
import com.zaltatro.uilib.widget.helper.ViewDecorator;

import java.lang.reflect.Constructor;
import java.util.Collection;

/**
 * Module description:view的装饰行为
 */
public class ViewBehavior {

    /**
     * Matching uses the exact runtime class, so subclasses do not match, and the first match wins.
     * A null chain returns null. With no match, a new instance built by the public no-argument
     * constructor is added to the chain and then bound through setView. A reflection failure is
     * printed and null is returned, but an instance added before that failure stays in the chain.
     */
    public static <E extends ViewDecorator> E obtainBehavior(View view,DecoratorChain chain,Class<E> eClass){
        if(chain == null){
            return null;
        }
        E behavior = null;
        Collection<ViewDecorator> decorators = chain.getDecorators();
        for (ViewDecorator decorator : decorators) {
            if (decorator.getClass() == eClass) {
                behavior = (E) decorator;
                break;
            }
        }
        if(behavior == null){
            try {
                Constructor<E> constructor = eClass.getConstructor();
                E newBehavior = constructor.newInstance();
                chain.addDecorator(newBehavior);
                // Binds the view through the decorator's public setView(View), inherited or its own.
                newBehavior.getClass().getMethod("setView", View.class).invoke(newBehavior,view);
                behavior = newBehavior;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return behavior;
    }
}
