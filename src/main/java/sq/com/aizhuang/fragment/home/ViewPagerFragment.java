/*
 * Shows a paged grid of home categories with a row of cursor dots beneath it. initData first adds
 * five fixed entries backed by local drawables, then posts a request and appends the server's data
 * array after them. Only when that request succeeds are the pages built: five items per grid, one
 * cursor per page, then the pager adapter is set. The first page opens fixed screens by click
 * position, while later pages open a category by its id looked up in the shared shopLists.
 * onPageSelected moves the enabled cursor using mNum, and onDestroy nulls shopLists so that a late
 * response is ignored.
 */
package sq.com.aizhuang.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.activity.cirlce.AllCircleActivity;
import sq.com.aizhuang.adapter.MyHomePagerAdapter;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.HomeShopSort;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class ViewPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager vPager;
    private LinearLayout llCursor;
    /**
     * Page views in pager order, one per group of five categories; initCursorPos also creates one
     * cursor for each of them.
     */
    private ArrayList<View> list;
    /**
     * Index of the page whose cursor is enabled; it starts at 0 to match the first cursor, which
     * is enabled after loading.
     */
    private int mNum = 0;
    /**
     * All categories: the five fixed entries at indices 0 to 4, then the server entries;
     * later-page click handlers index into it with num * 5 + position.
     */
    private ArrayList<HomeShopSort> shopLists;

    @Override
    public void initUI() {
        vPager = findView(R.id.vPager);
        llCursor = findView(R.id.ll_cursor);
        // Kept in a field because initViews uses it later, inside the network callback.
        if (localinflater == null)
            localinflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        shopLists = new ArrayList<>();
        list = new ArrayList<>();
    }

    @Override
    public void initData() {
        // Replaces the lists made in initUI, so the fixed entries go into a fresh, empty list and
        // fill indices 0 to 4, which is the whole first page.
        list = new ArrayList<>();
        shopLists = new ArrayList<>();
        shopLists.add(new HomeShopSort(getString(R.string.match), R.drawable.icon_match));
        shopLists.add(new HomeShopSort(getString(R.string.league), R.drawable.icon_league));
        shopLists.add(new HomeShopSort(getString(R.string.interlocution), R.drawable.icon_q_a));
        shopLists.add(new HomeShopSort(getString(R.string.good_shop), R.drawable.icon_good_shop));
        shopLists.add(new HomeShopSort(getString(R.string.shop), R.drawable.icon_shop));
        // The pager has no adapter until this request succeeds; onError is empty, so a failed
        // request leaves the pager empty.
        MyStringRequset.post("http://www.shop-host.example/LoveBump/index.php?g=Goods&m=Goods&a=goodType", new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                // onDestroy sets shopLists to null, so a response that arrives after destruction
                // stops here instead of building views.
                if (shopLists == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any status other than "1", or a response that is not valid JSON, leaves the
                    // pager unbuilt.
                    if ("1".equals(jsonObject.optString("status"))) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            shopLists.add(new Gson().fromJson(jsonArray.optString(i), HomeShopSort.class));
                        }
                        initViews();
                        initCursorPos();
                        // The five fixed entries ensure at least one page, so child 0 exists;
                        // enabling it matches mNum's starting value of 0.
                        llCursor.getChildAt(0).setEnabled(true);
                        vPager.setAdapter(new MyHomePagerAdapter(list));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, mActivity);
    }

    private LayoutInflater localinflater = null;

    private void initViews() {
        int length = shopLists.size();
        // Ceiling division: 7 entries give 7 % 5 = 2, so 7 / 5 + 1 = 2 pages, while 10 entries
        // give exactly 2.
        int pageCount = length % 5 == 0 ? length / 5 : length / 5 + 1;
        for (int num = 0; num < pageCount; num++) {
            View view = localinflater.inflate(R.layout.layout_home_vp_view2, null);
            RecyclerView rv = view.findViewById(R.id.rv);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 5);
            rv.setNestedScrollingEnabled(false);
            rv.setLayoutManager(gridLayoutManager);
            // splitList uses the same size of 5, so chunk num holds shopLists indices num*5 to
            // num*5+4, the same offsets the later-page click handler reads.
            rv.setAdapter(getAdapter(num, (List) splitList(shopLists, 5).get(num)));
            list.add(view);
        }
    }

    /**
     * @param source 要分割的数据源
     * @param n      每份的数量
     * @return 分割完的数据
     */
    public static List<List<?>> splitList(List<?> source, int n) {
        // Returns null, not an empty list, for these inputs.
        if (source == null || source.size() == 0 || n < 1) {
            return null;
        }
        List<List<?>> result = new ArrayList<>();
        int size = source.size();
        // Integer ceiling division: size 12 with n 5 gives (12 + 4) / 5 = 3 parts.
        int nParent = (size + n - 1) / n;
        for (int i = 0; i < nParent; i++) {
            int fromIndex = i * n;
            int toIndex = (i + 1) * n;
            // Clamps the last part: with size 12 the third part runs from 10 to 12 and holds two
            // items.
            toIndex = toIndex > size ? size : toIndex;
            // subList returns a view backed by source rather than a copy.
            result.add(source.subList(fromIndex, toIndex));
        }
        return result;
    }

    /**
     * Builds the grid adapter for page num. The parameter shadows the field, so the handler below
     * reaches the field through ViewPagerFragment.this.
     */
    @NonNull
    private BaseQuickAdapter getAdapter(final int num, List<HomeShopSort> shopLists) {
        BaseQuickAdapter baseQuickAdapter;
        // Page 0 holds the fixed entries, which carry local drawable ids; other pages hold server
        // entries, which carry an image path.
        if (num == 0) {
            baseQuickAdapter = new BaseQuickAdapter<HomeShopSort, BaseViewHolder>(R.layout.rv_home_shop_sort, shopLists) {
                @Override
                protected void convert(BaseViewHolder helper, HomeShopSort item) {
                    bindSortItem(helper, item);
                }

                protected void bindSortItem(BaseViewHolder helper, HomeShopSort item) {
                    helper.setText(R.id.tv, item.getType_name());
                    Glide.with(mActivity).load(item.getResourceId()).into((ImageView) helper.getView(R.id.iv));
                }
            };
            baseQuickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Dispatch relies on the order of the fixed entries added in initData,
                    // positions 0 to 4.
                    switch (position) {
                        case 0:
                            startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 21));
                            break;
                        case 1:
                            // lat and lng come from shared preferences, falling back to the
                            // literal defaults when none are stored.
                            startActivity(new Intent(mActivity, DemoActivity.class)
                                    .putExtra("from", 8)
                                    .putExtra("lat", (String) SharePreferenceUtils.get(mActivity, "lat", "30.335641"))
                                    .putExtra("lng", (String) SharePreferenceUtils.get(mActivity, "lng", "120.111225")));
                            break;
                        case 2:
                            startActivity(new Intent(mActivity, AllCircleActivity.class)
                                    .putExtra("from", 1)
                                    .putExtra("click", "into"));
                            break;
                        case 3:
                            startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 14));
                            break;
                        case 4:
                            startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 0));
                            break;
                    }
                }
            });
        } else {
            baseQuickAdapter = new BaseQuickAdapter<HomeShopSort, BaseViewHolder>(R.layout.rv_home_shop_sort, shopLists) {
                @Override
                protected void convert(BaseViewHolder helper, HomeShopSort item) {
                    bindSortItem(helper, item);
                }

                protected void bindSortItem(BaseViewHolder helper, HomeShopSort item) {
                    helper.setText(R.id.tv, item.getType_name());
                    // The image path from the server is appended to the host prefix.
                    Glide.with(mActivity).load("http://www.shop-host.example/" + item.getImg()).into((ImageView) helper.getView(R.id.iv));
                }
            };
            baseQuickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Maps the position within the page back to shopLists: page 1, position 2
                    // reads index 1*5+2 = 7.
                    startActivity(new Intent(mActivity, DemoActivity.class)
                            .putExtra("from", 20)
                            .putExtra("fenleiid", ViewPagerFragment.this.shopLists.get(num * 5 + position).getId()));
                }
            });
        }
        return baseQuickAdapter;
    }

    @Override
    public void addListener() {
        // onPageSelected depends on this registration to move the cursor.
        vPager.addOnPageChangeListener(this);
    }

    @Override
    public int setView() {
        return R.layout.fragment_view_pager;
    }

    /**
     * Rebuilds one cursor per page, all disabled; the caller enables the current one.
     */
    public void initCursorPos() {
        llCursor.removeAllViews();
        for (View view : list) {
            View cursor = new View(mActivity);
            cursor.setBackgroundResource(R.drawable.selector_home_cursor);
            cursor.setEnabled(false);
            LinearLayout.LayoutParams
                    params = new LinearLayout.LayoutParams(20, 5);
            // Compares by identity with the first page, so every cursor after the first gets a 10
            // px gap.
            if (view != list.get(0)) {
                params.leftMargin = 10;
            }
            llCursor.addView(cursor, params);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // mNum still holds the previous page here, so its cursor is switched off before the new
        // one is switched on.
        llCursor.getChildAt(mNum).setEnabled(false);
        llCursor.getChildAt(position).setEnabled(true);
        mNum = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onDestroy() {
        // Nulling shopLists here is what makes a pending onSuccess return early.
        localinflater = null;
        list.clear();
        list = null;
        llCursor.removeAllViews();
        shopLists = null;
        super.onDestroy();
    }
}
