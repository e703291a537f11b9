/*
 * Share event delivered over EventBus. type is TYPE_START, TYPE_RESULT or TYPE_ERROR, and code
 * holds an error code or a share result. The three-argument constructor takes an explicit type and
 * a message. The four-argument constructor always builds a TYPE_RESULT event with three string
 * extras.
 */
package com.zaltatro.shortvideo.core.sharetask.event;

public class ShareEvent2 {

    public static final int TYPE_START = 0;
    public static final int TYPE_RESULT = 1;
    public static final int TYPE_ERROR = -1;

    /**
     * 事件类型
     */
    public final int type;

    /**
     * int<br/>
     * <p>
     * 如果是TYPE_ERROR, 表示错误码<br/>
     * 如果是TYPE_RESULT, 则表示分享的结果
     */
    public final int code;

    public final String extra1;
    public final String extra2;
    public final String extra3;
    public String errorMessage;

    /**
     * 异常构造函数
     */
    public ShareEvent2(int type, int code, String errorMessage) {
        this.type = type;
        this.code = code;
        this.extra1 = null;
        this.extra2 = null;
        this.extra3 = null;
        this.errorMessage = errorMessage;
    }

    /**
     * 分享结果构造函数
     */
    public ShareEvent2(int code, String extra1, String extra2, String extra3) {
        this.type = TYPE_RESULT;
        this.code = code;
        this.extra1 = extra1;
        this.extra2 = extra2;
        // errorMessage is not assigned here, so it stays null for result events.
        this.extra3 = extra3;
    }
}
