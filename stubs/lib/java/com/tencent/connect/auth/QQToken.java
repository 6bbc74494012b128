/*
 * Stand-in for the QQ SDK (a sign-in service that can't be had here): the signed-in session.
 */
package com.tencent.connect.auth;

public class QQToken {
    private String accessToken;
    private String openId;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * expiresIn is ignored here, unlike in the QQ SDK, which keeps the token's expiry time.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
