/*
 * A pager adapter over a list of prebuilt views. instantiateItem attaches the view at a position
 * to the container and returns that same view as the page key. isViewFromObject therefore matches
 * by identity, and destroyItem detaches the view again.
 */
package sq.com.aizhuang.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MyHomePagerAdapter extends PagerAdapter {

    private ArrayList<View> list;

    public MyHomePagerAdapter(ArrayList<View> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(list.get(position));
        return list.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
