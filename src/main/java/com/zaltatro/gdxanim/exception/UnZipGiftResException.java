/*
 * Checked exception whose constructor always supplies the same fixed message.
 */
package com.zaltatro.gdxanim.exception;

/*
解压缩礼物包资源出错
 */
public class UnZipGiftResException extends Exception {
    public UnZipGiftResException() {
        super("解压礼物资源包出错");
    }
}
