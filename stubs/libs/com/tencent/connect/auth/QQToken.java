/* Stand-in for the QQ Connect SDK (not served by any registry): the app id, access token and open id of a session. */
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;
    private final String accessToken;
    private final String openId;

    public QQToken(String appId, String accessToken, String openId) {
        this.appId = appId;
        this.accessToken = accessToken;
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
