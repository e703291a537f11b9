package com.zaltatro.fanxing.core.common.ui;

/**
 * ClickGuard for the screens that import it from this package.
 */
public class ClickGuard extends com.zaltatro.fanxing.core.common.click.ClickGuard {
}
