package com.zaltatro.fanxing.core.common.logger;

import com.zaltatro.shortvideo.common.util.FxLog;

/**
 * log 工具的封装
 * 接口的具体解释，参见: {@link com.zaltatro.shortvideo.common.util.FxLog}
 */
public class FxLogger extends FxLog {

}
