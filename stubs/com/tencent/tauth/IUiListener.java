/*
 * Stand-in for the QQ open SDK's result listener (com.tencent.tauth); see Tencent.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
