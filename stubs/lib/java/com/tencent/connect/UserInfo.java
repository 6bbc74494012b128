/*
 * Stand-in for the QQ SDK (a sign-in service that can't be had here): the profile call answers
 * an empty profile.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        // Calls back synchronously, before getUserInfo returns, while the QQ SDK answers only
        // after its network request.
        listener.onComplete(new JSONObject());
    }
}
