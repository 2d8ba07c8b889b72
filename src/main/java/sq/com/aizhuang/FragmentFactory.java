package sq.com.aizhuang;

import android.support.v4.app.Fragment;

import sq.com.aizhuang.fragment.home.LivingFragment;
import sq.com.aizhuang.fragment.home.UptoLiveFragment;

public class FragmentFactory {

    /** A new fragment for the key on every call (callers set arguments on it and hand it to their own pager). */
    public static Fragment createFragment(String key) {
        switch (key) {
            case "living":
                return new LivingFragment();
            case "upto":
                return new UptoLiveFragment();
            default:
                throw new IllegalArgumentException("no fragment for " + key);
        }
    }
}
