/* Stand-in for the JPush client SDK (not served by any registry): no push service here; the alias is kept locally
 * in SharedPreferences file "jpush", key "alias". */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static final String PREFERENCES_NAME = "jpush";
    private static final String KEY_ALIAS = "alias";

    private JPushInterface() {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_ALIAS, alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().remove(KEY_ALIAS).apply();
    }
}
