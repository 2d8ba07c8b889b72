/*
 * Switches the status bar to dark icons on API 23 and above by adding a flag to the window's decor
 * view. The return value tells the caller whether the switch happened.
 */
package com.netease.demo.live.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏黑色字体
 */
public class StatusBarFontUtils {

    /**
     * 设置状态栏为白底黑字
     *
     * @return 0：当前系统不支持；3：Android 6.0 及以上
     */
    public static int StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // OR-ing the new flag into the current visibility keeps any flags already set;
            // assigning the flag alone would clear them.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return 3;
        }
        return 0;
    }
}
