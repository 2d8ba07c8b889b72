/*
 * Shows live entries in a two-column grid filled page by page from a POST request. The adapter is
 * defined inline and binds time, title, host name, level, avatar and cover for each entry.
 * initData resets page and replaces the list, and the load-more callback appends the next page
 * after a one-second delay. page advances only on a status "1" response that reloads the list or
 * returns items.
 */
package sq.com.aizhuang.fragment.home;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.Live;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SomeUtils;

public class UptoLiveFragment extends BaseFragment {

    private RecyclerView rv;
    private ArrayList<Live> mData;
    private BaseQuickAdapter adapter;
    /**
     * Next page to request; it starts at 1 and moves on only after a page has been received.
     */
    private int page = 1;

    @Override
    public void initUI() {

        rv = findView(R.id.rv);
        mData = new ArrayList<>();
        adapter = new BaseQuickAdapter<Live, BaseViewHolder>(R.layout.rv_upto_live, mData) {
            @Override
            protected void convert(BaseViewHolder helper, Live item) {

                bindItem(helper, item);
            }

            // Called from convert for every row; it sets four text fields, the avatar through
            // SomeUtils.imageStyle, and the cover image.
            protected void bindItem(BaseViewHolder helper, Live item) {

                helper.setText(R.id.time, item.getTime())
                        .setText(R.id.content, item.getLive_name())
                        .setText(R.id.name, item.getUser_nicename())
                        .setText(R.id.grade, item.getLevel());

                SomeUtils.imageStyle(mActivity.getApplicationContext(), item.getAvatar(),
                        helper.getView(R.id.head));

                // Cover paths are relative and get the host prefix. The application context ties
                // the Glide load to the application's lifecycle rather than the activity's.
                Glide.with(mActivity.getApplicationContext()).load("http://www.api.example/" + item.getLive_cover()).into((ImageView) helper.getView(R.id.cover));
            }
        };
        // Two columns, so entries fill left to right, two per row.
        rv.setLayoutManager(new GridLayoutManager(mActivity, 2));
        rv.setAdapter(adapter);
        // The empty layout shows while mData has no rows.
        adapter.setEmptyView(R.layout.layout_empty, (ViewGroup) rv.getParent());

        // Keeps load-more from triggering when the first page doesn't fill the screen.
        adapter.disableLoadMoreIfNotFullPage(rv);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Waits 1000 ms, then fetches with a non-zero mode so the results are appended.
                rv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(1);
                    }
                }, 1000);
            }
        }, rv);
    }

    @Override
    public void initData() {

        // Reset so a reload starts again from the first page.
        page = 1;
        getData(0);
    }

    // mode 0 reloads the list, any other value appends the next page
    private void getData(final int mode) {

        HashMap<String, String> map = new HashMap<>(1);
        map.put("page", String.valueOf(page));
        MyStringRequset.post("http://www.api.example/LoveBump/index.php?g=Live&m=Yunxin&a=notice", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    if ("1".equals(object.optString("status"))) {

                        JSONArray lives = object.optJSONArray("data");
                        if (mode == 0) {

                            mData.clear();
                            for (int i = 0; i < lives.length(); i++) {
                                mData.add(new Gson().fromJson(lives.optString(i), Live.class));
                            }
                            adapter.notifyDataSetChanged();
                            // Example: initData requests page 1; on success page becomes 2, so the
                            // first load-more asks for page 2.
                            page++;
                        } else {

                            if (lives.length() == 0) {
                                // An empty page ends paging and leaves page unchanged.
                                adapter.loadMoreEnd();
                            } else {
                                for (int i = 0; i < lives.length(); i++) {
                                    mData.add(new Gson().fromJson(lives.optString(i), Live.class));
                                }
                                adapter.notifyDataSetChanged();
                                adapter.loadMoreComplete();
                                // Advanced only here and on reload, so a retry after a failure
                                // requests the same page again.
                                page++;
                            }
                        }
                    } else if ("2".equals(object.optString("status"))) {
                        // Status "2" is treated as no more data.
                        adapter.loadMoreEnd();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

                // Shows the load-more failure state; page keeps its value.
                adapter.loadMoreFail();
            }
        }, mActivity);
    }

    @Override
    public void addListener() {

    }

    @Override
    public int setView() {
        return R.layout.fragment_upto_live;
    }
}
