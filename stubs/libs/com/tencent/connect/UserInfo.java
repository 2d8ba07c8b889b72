/* Stand-in for the QQ Connect SDK (not served by any registry): answers as when QQ is not installed. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    /** Same answer as Tencent.login gives: the QQ app is not on the phone. */
    private static final int ERROR_QQ_NOT_INSTALLED = -6;
    private static final String QQ_NOT_INSTALLED = "未安装QQ客户端";

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** The profile comes through the QQ app; there is none, so the listener hears an error at once. */
    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            String openId = token == null ? null : token.getOpenId();
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, QQ_NOT_INSTALLED,
                    "get_user_info openid=" + openId));
        }
    }
}
