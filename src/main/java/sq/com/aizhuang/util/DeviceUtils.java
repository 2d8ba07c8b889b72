package sq.com.aizhuang.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

    /**
     * 设备唯一标识（登录时的 only_sign）
     */
    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
