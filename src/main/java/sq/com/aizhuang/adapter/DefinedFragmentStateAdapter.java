/*
 * A pager adapter serving fragments from a list the caller supplies. As a state adapter, it lets
 * off-screen pages be destroyed while their saved state is kept. The list is stored as passed, and
 * getCount and getItem read it directly.
 */
package sq.com.aizhuang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class DefinedFragmentStateAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments;

    public DefinedFragmentStateAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
