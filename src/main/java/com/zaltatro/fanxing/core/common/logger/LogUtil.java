package com.zaltatro.fanxing.core.common.logger;

/**
 * FxLogger under the name some screens log through.
 */
public class LogUtil extends FxLogger {
}
