/* Stand-in for the Weibo SDK 4.x (not served by any registry): answers as when Weibo is not installed. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    private static final String ERROR_MESSAGE_NOT_INSTALLED = "未安装微博客户端";

    public SsoHandler(Activity activity) {
    }

    /** Sign-in goes through the Weibo app; there is none, so the listener hears a failure at once. */
    public void authorizeClientSso(WbAuthListener listener) {
        if (listener != null) {
            listener.onFailure(new WbConnectErrorMessage(ERROR_MESSAGE_NOT_INSTALLED));
        }
    }

    /** No Weibo screen was ever started, so no result belongs to the SDK. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
