/* Stand-in for the Weibo SDK 4.x (not served by any registry): answers as when Weibo is not installed. */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return true;
    }

    /** The share goes through the Weibo app; there is none, so nothing is started. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    /** No Weibo screen was ever started, so no intent carries a share result. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
    }
}
