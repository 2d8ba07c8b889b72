/*
 * Lists live rooms in a single-column list filled from paged POST requests, and opens a tapped
 * room for watching. initData resets page to 1 and replaces the list; the adapter's load-more
 * callback appends further pages after a one-second delay. Both paths share the page field, which
 * advances only on a status "1" response that reloads the list or returns items.
 */
package sq.com.aizhuang.fragment.home;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.live.LiveRoomActivity;
import sq.com.aizhuang.adapter.LiveAdapter;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.Live;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;

public class LivingFragment extends BaseFragment {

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
        adapter = new LiveAdapter(mData);
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        rv.setAdapter(adapter);
        // The empty layout shows while mData has no rows.
        adapter.setEmptyView(R.layout.layout_empty, (ViewGroup) rv.getParent());

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {


                LiveRoomActivity.startAudience(
                        mActivity,
                        mData.get(position).getRoom_number(),
                        mData.get(position).getPullurl(),true);
            }
        });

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
        MyStringRequset.post("http://www.api.example/LoveBump/index.php?g=Live&m=Yunxin&a=channeling", map, new VolleyCallbackHandler() {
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
                                // Advanced only here and on reload, so after loadMoreFail a retry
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
        return R.layout.fragment_living;
    }
}
