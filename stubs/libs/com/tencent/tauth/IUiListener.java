/* Stand-in for the QQ Connect SDK (not served by any registry): the callback the sign-in calls answer through. */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
