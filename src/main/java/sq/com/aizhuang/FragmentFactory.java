package sq.com.aizhuang;

import android.support.v4.app.Fragment;

public class FragmentFactory {

    /** A new fragment for the key on every call (callers set arguments on it and hand it to their own pager). */
    public static Fragment createFragment(String key) {
        switch (key) {
            default:
                throw new IllegalArgumentException("no fragment for " + key);
        }
    }
}
