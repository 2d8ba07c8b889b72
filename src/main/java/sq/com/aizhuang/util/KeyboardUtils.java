/*
 * Static helpers to query, hide and show the soft keyboard through InputMethodManager. Each one
 * returns quietly when the service or the focused view is missing.
 */
package sq.com.aizhuang.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * 软键盘是否为当前焦点输入框打开
     */
    public static boolean isKeybord(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // isActive reports whether the focused view is the IME's current input target, not whether
        // the keyboard is on screen, so it can be true while the keyboard is hidden.
        return imm != null && focus != null && imm.isActive(focus);
    }

    public static void hideInputMethod(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeybord(View view) {
        if (view == null) {
            return;
        }
        // The view must hold focus before showSoftInput is called, because the IME ignores the
        // request for a view without focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
