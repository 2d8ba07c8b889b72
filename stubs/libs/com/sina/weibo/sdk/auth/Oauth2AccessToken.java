/* Stand-in for the Weibo SDK 4.x (not served by any registry): a Weibo access token with its user id and expiry. */
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {

    private final String token;
    private final String uid;
    private final long expiresTime;

    /** expiresTime: the moment (System.currentTimeMillis() scale) the token stops being valid. */
    public Oauth2AccessToken(String token, String uid, long expiresTime) {
        this.token = token;
        this.uid = uid;
        this.expiresTime = expiresTime;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
