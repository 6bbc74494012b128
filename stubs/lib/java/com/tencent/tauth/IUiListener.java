/*
 * Stand-in for the QQ SDK (a sign-in service that can't be had here): the listener the SDK
 * answers through.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
