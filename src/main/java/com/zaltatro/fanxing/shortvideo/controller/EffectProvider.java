/*
 * Marker type for menu item providers that supply edit effects.
 */
package com.zaltatro.fanxing.shortvideo.controller;

public interface EffectProvider extends MenuItemProvider {
}
