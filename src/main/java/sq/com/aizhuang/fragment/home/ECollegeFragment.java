/*
 * Shows a course home page as one RecyclerView whose header is an image carousel, followed by a
 * flat list of rows built from three chained POST requests. Loading starts from onLazy, which
 * fetches only once the views are built (isPrepare) and the page is visible (isVisible), and again
 * from onResume when the stored uid changes. getTopData fills the carousel and the first section,
 * then calls getEliteData, which calls getFreeData. Each stage appends to the shared userLists, so
 * they must run in that order, and only the first stage clears the list. The waiting dialog opened
 * by getTopData is closed by getFreeData or by an error in any stage.
 */
package sq.com.aizhuang.fragment.home;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.MainActivity;
import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.activity.MoreGoActivity;
import sq.com.aizhuang.adapter.ECollegeAdapter;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.Board;
import sq.com.aizhuang.bean.User;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.GlideImageLoader;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class ECollegeFragment extends BaseFragment implements View.OnClickListener {
    private View header;
    private Banner banner;
    private RecyclerView rv;
    /**
     * Parsed carousel entries; index i matches the i-th image URL handed to the banner, so a click
     * at position i opens entry i.
     */
    private ArrayList<Board> bannerLists;
    /**
     * Every row below the header: section titles (type "0"), server items and type "4" rows; the
     * click handlers read type and pos from it.
     */
    private ArrayList<User> userLists;
    private BaseQuickAdapter adapter;
    private Gson gson;
    /**
     * Uid last used for loading; onResume compares it with the stored value to decide whether to
     * reload.
     */
    private String uid;
    /**
     * Both flags must be true before onLazy fetches: isPrepare is set at the end of initUI, and
     * isVisible follows setUserVisibleHint.
     */
    private boolean isPrepare;
    private boolean isVisible;

    @Override
    public void initUI() {

        // Must run first, because setBanner and setList use the banner, rv and header assigned
        // here.
        assignViews();
        bannerLists = new ArrayList<>();
        userLists = new ArrayList<>();
        setBanner();
        // Defaults to an empty string when no uid is stored; the value is sent as-is by
        // getTopData.
        uid = (String) SharePreferenceUtils.get(mActivity, "uid", "");

        setList();
        // Set last, so onLazy cannot start a request before the adapter and lists exist.
        isPrepare = true;
    }

    private void setList() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        rv.setLayoutManager(linearLayoutManager);
        adapter = new ECollegeAdapter(userLists);
        rv.setAdapter(adapter);
        // Header at index 0, so the carousel scrolls together with the list.
        adapter.addHeaderView(header, 0);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Rows typed "3" come from the top request's user array and open with a coach id.
                // Types "1" and "2" are never set in this class, so they can only come from the
                // parsed elite or free JSON, and they open as a lesson. Title rows ("0") and type
                // "4" rows fall through and do nothing.
                if ("3".equals(userLists.get(position).getType())) {

                    startActivity(new Intent(mActivity, DemoActivity.class)
                            .putExtra("from", 2)
                            .putExtra("coach_id", userLists.get(position).getId()));

                } else if ("1".equals(userLists.get(position).getType())
                        || "2".equals(userLists.get(position).getType())) {

                    startActivity(new Intent(mActivity, DemoActivity.class)
                            .putExtra("from", 12)
                            .putExtra("type", userLists.get(position).getType())
                            .putExtra("lesson_id", userLists.get(position).getId()));
                }

            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                switch (view.getId()) {
                    case R.id.title_right:

                        // The title row's pos picks the list that the right-hand button opens: 0
                        // gives subscribe, 1 gives elite, and any other value gives free. The
                        // three title rows carry pos 0, 1 and 2.
                        if (0 == userLists.get(position).getPos())
                            startActivity(new Intent(mActivity, MoreGoActivity.class).putExtra("from", "subscribe"));
                        else if (1 == userLists.get(position).getPos())
                            startActivity(new Intent(mActivity, MoreGoActivity.class).putExtra("from", "elite"));
                        else
                            startActivity(new Intent(mActivity, MoreGoActivity.class).putExtra("from", "free"));
                        break;
                }
            }
        });
    }

    private void assignViews() {

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        rv = findView(R.id.rv);
        // Inflated against rv's parent only to get layout params, and not attached (false),
        // because addHeaderView attaches it later.
        header = inflater.inflate(R.layout.layout_banner, (ViewGroup) rv.getParent(), false);
        banner = header.findViewById(R.id.banner);
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        gson = ((MainActivity) mActivity).gson;
    }

    private void setBanner() {

        banner.setIndicatorGravity(6);
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(true);
        banner.setDelayTime(5000);
        banner.setImageLoader(new GlideImageLoader());
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                ((MainActivity) mActivity).openBoard(bannerLists.get(position));
            }
        });
    }

    @Override
    public void initData() {
        // Goes through onLazy so nothing is fetched until both readiness flags are true.
        onLazy();
    }

    public void getTopData() {
        // Closed later by getFreeData on success, or by onError in any of the three stages.
        showWaitingDialog("");
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("page", "1");
        MyStringRequset.post("http://www.api.example/LoveBump/index.php?g=Lesson&m=Index&a=school", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String json) {
                // The response can arrive after the fragment is detached; getString below would
                // then throw, so the callback stops here.
                if (!isAdded()) return;

                try {
                    JSONObject object = new JSONObject(json);
                    if ("1".equals(object.optString("status"))) {

                        JSONArray banners = object.optJSONObject("data").optJSONArray("board");
                        JSONArray users = object.optJSONObject("data").optJSONArray("user");
                        // Cleared before refilling, so repeated loads replace the banners rather
                        // than add to them.
                        bannerLists.clear();

                        ArrayList<String> list = new ArrayList<>();
                        for (int i = 0; i < banners.length(); i++) {
                            bannerLists.add(gson.fromJson(banners.optString(i), Board.class));
                            // Image paths are relative and get the host prefix; get(i) works
                            // because the list was just cleared and grows by one entry per pass.
                            list.add("http://www.api.example/" + bannerLists.get(i).getImg());
                        }

                        banner.setImages(list);
                        banner.start();
                        // Only this stage clears userLists; the elite and free stages append after
                        // it.
                        userLists.clear();
                        // Title row for the first section, with pos 0 and an empty right title.
                        User user = new User();
                        user.setType("0");
                        user.setTitleLeft(getString(R.string.course_subscribe));
                        user.setTitleRight("");
                        user.setPos(0);
                        userLists.add(user);

                        for (int i = 0; i < users.length(); i++) {
                            User u = gson.fromJson(users.optString(i), User.class);
                            // Forced to type "3" so a click opens the coach page.
                            u.setType("3");
                            userLists.add(u);
                        }
                    }
                    // Runs even when status is not "1", and the chain still moves on to
                    // getEliteData.
                    adapter.notifyDataSetChanged();
                    getEliteData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                hideWaitingDialog();
            }
        }, mActivity);
    }

    public void getEliteData() {

        HashMap<String, String> map = new HashMap<>();
        map.put("page", "1");
        MyStringRequset.post("http://www.api.example/LoveBump/index.php?g=Lesson&m=Index&a=course", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String json) {
                if (!isAdded()) return;
                try {
                    JSONObject object = new JSONObject(json);
                    if ("1".equals(object.optString("status"))) {

                        JSONArray datas = object.optJSONArray("data");

                        // Appends a type "4" row, then the elite title (pos 1, with the "more"
                        // label), then each course tagged pos 1.
                        User u = new User();
                        u.setType("4");
                        userLists.add(u);
                        User user = new User();
                        user.setType("0");
                        user.setPos(1);
                        user.setTitleLeft(getString(R.string.elite_course));
                        user.setTitleRight(getString(R.string.more));
                        userLists.add(user);

                        for (int i = 0; i < datas.length(); i++) {

                            User u1 = gson.fromJson(datas.optString(i), User.class);
                            u1.setPos(1);
                            userLists.add(u1);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Next stage of the chain; it keeps appending to the same list.
                    getFreeData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideWaitingDialog();
            }
        }, mActivity);
    }

    public void getFreeData() {

        HashMap<String, String> map = new HashMap<>();
        map.put("page", "1");
        MyStringRequset.post("http://www.api.example/LoveBump/index.php?g=Lesson&m=Index&a=charge", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String json) {
                if (!isAdded()) return;
                try {
                    JSONObject object = new JSONObject(json);
                    if ("1".equals(object.optString("status"))) {


                        // Same layout as the elite stage, but with pos 2 and the free title.
                        JSONArray datas = object.optJSONArray("data");
                        User u = new User();
                        u.setType("4");
                        userLists.add(u);
                        User user = new User();
                        user.setType("0");
                        user.setPos(2);
                        user.setTitleLeft(getString(R.string.free_part));
                        user.setTitleRight(getString(R.string.more));
                        userLists.add(user);
                        for (int i = 0; i < datas.length(); i++) {
                            User u1 = gson.fromJson(datas.optString(i), User.class);
                            u1.setPos(2);
                            userLists.add(u1);
                        }

                        // Ends the list with a type "4" row. Example: 3 users, 2 elite courses and
                        // 1 free course give 4 + 4 + 4 = 12 rows.
                        User user2 = new User();
                        user2.setType("4");
                        userLists.add(user2);
                    }
                    adapter.notifyDataSetChanged();
                    // End of the chain: the dialog opened in getTopData is closed here.
                    hideWaitingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A failure in any stage stops the chain and closes the dialog; rows added by
                // earlier stages stay in place.
                hideWaitingDialog();
            }
        }, mActivity);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        String u = (String) SharePreferenceUtils.get(mActivity, "uid", "");

        // TextUtils.equals also handles null. A changed uid reloads through onLazy, which still
        // waits for visibility.
        if (!TextUtils.equals(uid, u)) {
            uid = u;
            onLazy();

        }
    }

    @Override
    public void addListener() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can be called before the view exists; isPrepare then keeps onLazy from fetching until
        // initUI has run.
        if (getUserVisibleHint()) {
            isVisible = true;
            onLazy();
        } else {
            isVisible = false;
        }
    }

    @Override
    public int setView() {
        return R.layout.fragment_recyclerview;
    }

    public void onLazy() {
        if (isPrepare && isVisible) {
            getTopData();
        }
    }

}
