/*
 * Declares shared FxConfigKey constants, each wrapping one dotted configuration name, so code
 * refers to a setting through a single constant instead of repeating its string.
 */
package com.zaltatro.fanxing.core.protocol;

public interface ConfigKeys {
    /**
     * Interface fields are implicitly public, static and final, so the explicit modifiers change
     * nothing. Each key object is built once, when the interface is first initialized.
     */
    public final static FxConfigKey categoryJson = new FxConfigKey("coolchild.config.category.json");
    public final static FxConfigKey recordSwitch = new FxConfigKey("coolchild.config.record.switch");
    public final static FxConfigKey timelockSwitch = new FxConfigKey("coolchild.config.timelock.switch");
    public final static FxConfigKey version = new FxConfigKey("coolchild.config.version");
    public final static FxConfigKey watchCountSwitch = new FxConfigKey("coolchild.config.watch.count.switch");
    public final static FxConfigKey firstTaskSwitch = new FxConfigKey("coolchild.config.first.task.switch");
    public final static FxConfigKey firstTaskIconSwitch = new FxConfigKey("coolchild.config.first.task.icon.switch");
    public final static FxConfigKey questionTaskCategory = new FxConfigKey("coolchild.config.question.task.category");
    public final static FxConfigKey hideCategory = new FxConfigKey("coolchild.config.hide.category");
    public final static FxConfigKey hideExtendCategory = new FxConfigKey("coolchild.config.hide.extend.category");
}
