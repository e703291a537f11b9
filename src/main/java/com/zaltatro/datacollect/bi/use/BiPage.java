/*
 * Runtime-retained class annotation that PageTracker.getPageId reads to give a fragment or
 * activity class its page id.
 */
package com.zaltatro.datacollect.bi.use;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)//表示可以作用于类型
@Retention(RetentionPolicy.RUNTIME)
public @interface BiPage {
    /**
     * Used when the annotation is present without an explicit id; getPageId also returns this
     * value if reading fails.
     */
    int pageId() default 528178838;
}
