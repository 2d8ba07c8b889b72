/* Small working replacement for StatusBarUtil (com.jaeger.library; not served by any registry): colours the
 * status bar through the Window (API 21+). Written from the app's calls; on API 19-20 it leaves the bar as it is. */
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

@SuppressWarnings("deprecation")
public class StatusBarUtil {

    /** Alpha used when the caller gives none. */
    private static final int DEFAULT_STATUS_BAR_ALPHA = 112;

    /** Views already pushed down by the status bar height (so a second call does not push them again). */
    private static final Map<View, Boolean> OFFSET_VIEWS = new WeakHashMap<View, Boolean>();

    private StatusBarUtil() {
    }

    /** Solid bar of the given colour, darkened by statusBarAlpha (0 = the colour as is); content stays below it. */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        paint(activity, darken(color, statusBarAlpha), false);
    }

    public static void setColorNoTranslucent(Activity activity, int color) {
        setColor(activity, color, 0);
    }

    /** Black bar with the given alpha (0..255); content stays below it. */
    public static void setTranslucent(Activity activity, int statusBarAlpha) {
        paint(activity, Color.argb(clampAlpha(statusBarAlpha), 0, 0, 0), false);
    }

    public static void setTranslucent(Activity activity) {
        setTranslucent(activity, DEFAULT_STATUS_BAR_ALPHA);
    }

    /** Fully transparent bar; the content is drawn under it. */
    public static void setTransparent(Activity activity) {
        paint(activity, Color.TRANSPARENT, true);
    }

    /**
     * Black bar with the given alpha over content drawn under it (a picture at the top of the screen);
     * needOffsetView (may be null) is pushed down by the bar height so it is not covered.
     */
    public static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        paint(activity, Color.argb(clampAlpha(statusBarAlpha), 0, 0, 0), true);
        offsetView(activity, needOffsetView);
    }

    /** Same as setTranslucentForImageView, for an activity whose fragments draw the top of the screen. */
    public static void setTranslucentForImageViewInFragment(Activity activity, int statusBarAlpha,
                                                            View needOffsetView) {
        setTranslucentForImageView(activity, statusBarAlpha, needOffsetView);
    }

    /** Colours the bar (API 21+) and puts the content under it or below it. */
    private static void paint(Activity activity, int color, boolean under) {
        // Unlike this stub, which leaves the bar as it is on API 19-20, StatusBarUtil there sets
        // the translucent-status flag and adds a coloured view the height of the bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        setContentUnderBar(window, under);
    }

    private static void setContentUnderBar(Window window, boolean under) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (under) {
            flags |= layoutFlags;
        } else {
            flags &= ~layoutFlags;
        }
        decor.setSystemUiVisibility(flags);
    }

    private static void offsetView(Activity activity, View view) {
        if (view == null || OFFSET_VIEWS.containsKey(view)) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.topMargin += getStatusBarHeight(activity);
            view.setLayoutParams(mlp);
            OFFSET_VIEWS.put(view, Boolean.TRUE);
        }
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    private static int clampAlpha(int alpha) {
        return Math.max(0, Math.min(255, alpha));
    }

    /** The colour with a black layer of the given alpha over it. */
    private static int darken(int color, int alpha) {
        if (alpha <= 0) {
            return color;
        }
        float keep = 1f - clampAlpha(alpha) / 255f;
        int red = (int) (Color.red(color) * keep + 0.5f);
        int green = (int) (Color.green(color) * keep + 0.5f);
        int blue = (int) (Color.blue(color) * keep + 0.5f);
        return Color.argb(255, red, green, blue);
    }
}
