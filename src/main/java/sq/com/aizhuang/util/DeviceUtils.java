/*
 * Returns a per-device id: the system ANDROID_ID when the system returns one, otherwise a random
 * UUID kept in shared preferences.
 */
package sq.com.aizhuang.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    /**
     * 设备唯一标识（登录时的 only_sign）：ANDROID_ID，取不到时用首次生成并保存的 UUID
     */
    public static String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = (String) SharePreferenceUtils.get(context, "only_sign", "");
            // On the first call without an ANDROID_ID, a UUID is generated and written under
            // "only_sign". Later calls read the same key back, so the same value is returned.
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                SharePreferenceUtils.put(context, "only_sign", id);
            }
        }
        return id;
    }
}
