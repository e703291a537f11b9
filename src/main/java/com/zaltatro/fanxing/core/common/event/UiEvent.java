/*
 * An immutable pair of ints; posters and subscribers agree on what each type and value mean.
 */
package com.zaltatro.fanxing.core.common.event;

/**
 * An event posted on the EventBus by a screen: what happened (type) and a value for it.
 */
public class UiEvent {
    public final int type;
    public final int value;

    public UiEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
