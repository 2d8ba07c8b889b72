/*
 * Maps short string keys to newly built fragment instances for the app's tabs and pagers. Each
 * call constructs a new object, so two calls with the same key never share a fragment, and nothing
 * is cached here. An unknown key fails at once with an exception instead of returning null, so a
 * wrong key shows up at the call site.
 */
package sq.com.aizhuang;

import android.support.v4.app.Fragment;

import sq.com.aizhuang.fragment.CircleFragment;
import sq.com.aizhuang.fragment.HomeFragment;
import sq.com.aizhuang.fragment.LocalFragment;
import sq.com.aizhuang.fragment.MineFragment;
import sq.com.aizhuang.fragment.TeachingFragment;
import sq.com.aizhuang.fragment.home.EChannelFragment;
import sq.com.aizhuang.fragment.home.ECollegeFragment;
import sq.com.aizhuang.fragment.home.LivingFragment;
import sq.com.aizhuang.fragment.home.UptoLiveFragment;
import sq.com.aizhuang.fragment.mine.MyFansFragment;
import sq.com.aizhuang.fragment.mine.MyFollowsFragment;
import sq.com.aizhuang.fragment.mine.MyPostFragment;
import sq.com.aizhuang.fragment.mine.MyQuizFragment;
import sq.com.aizhuang.fragment.mine.MyReplyFragment;
import sq.com.aizhuang.fragment.mine.PurchaseCoachFragment;
import sq.com.aizhuang.fragment.mine.PurchaseCourseFragment;

public class FragmentFactory {

    /** A new fragment for the key on every call (callers set arguments on it and hand it to their own pager). */
    public static Fragment createFragment(String key) {
        // Switching on a String compares with equals and is case-sensitive, so "Home" falls to the
        // default branch. A null key throws NullPointerException before any case is tested.
        switch (key) {
            case "home":
                return new HomeFragment();
            case "local":
                return new LocalFragment();
            case "teach":
                return new TeachingFragment();
            case "circle":
                return new CircleFragment();
            case "mine":
                return new MineFragment();
            case "e_college":
                return new ECollegeFragment();
            case "e_channel":
                return new EChannelFragment();
            case "living":
                return new LivingFragment();
            case "upto":
                return new UptoLiveFragment();
            case "post":
                return new MyPostFragment();
            case "quiz":
                return new MyQuizFragment();
            case "reply":
                return new MyReplyFragment();
            case "fans":
                return new MyFansFragment();
            case "follow":
                return new MyFollowsFragment();
            case "lesson":
                return new PurchaseCourseFragment();
            case "coach":
                return new PurchaseCoachFragment();
            default:
                // Throwing here means a mistyped key fails at the call site, rather than later as
                // a null fragment handed to an adapter. The key is included in the message to make
                // it visible.
                throw new IllegalArgumentException("no fragment for " + key);
        }
    }
}
