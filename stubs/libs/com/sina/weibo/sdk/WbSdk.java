/* Stand-in for the Weibo SDK 4.x (not served by any registry): answers as when Weibo is not installed. */
package com.sina.weibo.sdk;

import android.content.Context;

public class WbSdk {

    private WbSdk() {
    }

    /** The Weibo app is not on the phone. */
    public static boolean isWbInstall(Context context) {
        return false;
    }
}
