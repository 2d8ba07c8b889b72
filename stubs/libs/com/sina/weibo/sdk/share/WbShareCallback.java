/* Stand-in for the Weibo SDK 4.x (not served by any registry): the callback of a share to Weibo. */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
