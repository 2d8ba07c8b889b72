/*
 * Forwards init, listener registration and the enabled query to CompatImpl only on API level 14 or
 * higher; on older devices each call returns at once, and isEnabled reports false.
 */
package com.netease.nimlib.compat;

import android.content.Context;
import android.os.Build;

/**
 * 兼容性保护器
 */
public final class VersionGuard
{
    public interface Listener
    {
        void onStart();

        void onStop();
    }

    public static void init(Context context)
    {
        if (!isSupported())
        {
            return;
        }
        CompatImpl.init(context);
    }

    public static void addListener(Listener listener)
    {
        if (!isSupported())
        {
            return;
        }
        CompatImpl.addListener(listener);
    }

    public static boolean isEnabled()
    {
        if (!isSupported())
        {
            return false;
        }
        return CompatImpl.isEnabled();
    }

    public static void removeListener(Listener listener)
    {
        if (!isSupported())
        {
            return;
        }
        CompatImpl.removeListener(listener);
    }

    private static boolean isSupported()
    {
        // Each public method runs this check before touching CompatImpl, so older devices never
        // reach it.
        return Build.VERSION.SDK_INT >= 14;
    }
}
