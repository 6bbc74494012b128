/*
 * Stand-in for the QQ SDK (a sign-in service that can't be had here): an error answer.
 */
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
