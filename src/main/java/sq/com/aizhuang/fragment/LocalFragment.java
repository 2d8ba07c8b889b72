/*
 * Builds the local home tab: a banner carousel, three counter labels and two lists, all filled
 * from POST requests to the backend. initUI reads the stored coordinates, city and user id, wires
 * the widgets and creates adapters over list fields that later callbacks clear and refill in
 * place. initData then fires the banner/counter, recommendation and hot-post requests. City and
 * uid are shared state: picking a city re-runs the city-based requests, and a changed stored uid
 * on resume re-runs all three. A waiting dialog opened by the banner request is closed only by the
 * hot-post callbacks, and list taps open detail, profile or login screens or post a like.
 */
package sq.com.aizhuang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.MainActivity;
import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.activity.cirlce.PostDetailActivity;
import sq.com.aizhuang.activity.home.CityPickerActivity;
import sq.com.aizhuang.activity.home.SearchActivity;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.adapter.HomeListAdapter;
import sq.com.aizhuang.adapter.OfficialReferAdapter;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.Board;
import sq.com.aizhuang.bean.HomeList;
import sq.com.aizhuang.bean.OfficialRefer;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.GlideImageLoader;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class LocalFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Request code for the city picker; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_LOCATED = 0;
    private TextView tvLocation, tvSearch, tvBallgymNum, tvMatchNum, tvActivity;
    private Banner banner;
    /**
     * Banner entries in the same order as the image URLs given to the banner, so a click position
     * indexes straight into this list.
     */
    private ArrayList<Board> bannerLists;
    /**
     * This list and officeLists are held by the adapters; refreshes clear and refill these same
     * instances rather than replacing them, so the adapters keep seeing the current rows.
     */
    private ArrayList<HomeList> postLists;
    private OfficialReferAdapter officialAdapter;
    private HomeListAdapter postAdapter;
    private ArrayList<OfficialRefer> officeLists;
    private RecyclerView rvOffice, rvNearby;
    /**
     * Read from preferences in initUI; city also changes through the picker and has its suffix
     * stripped before requests, and uid is re-checked in onResume to detect a login change.
     */
    private String lng, lat, city, uid;
    /**
     * Shared instance taken from the hosting MainActivity, so this fragment only works when
     * attached to that activity.
     */
    private Gson gson;

    @Override
    public void initUI() {
        tvLocation = findView(R.id.tv_location);
        tvSearch = findView(R.id.tv_search);
        banner = findView(R.id.banner);
        tvBallgymNum = findView(R.id.tv_ballgym_num);
        tvMatchNum = findView(R.id.tv_match_num);
        tvActivity = findView(R.id.tv_activity_num);
        rvOffice = findView(R.id.rv_office);
        rvNearby = findView(R.id.rv_nearby);
        // Stored location wins; the literal defaults apply only when nothing was saved under these
        // keys.
        lat = (String) SharePreferenceUtils.get(mActivity, "lat", "30.335641");
        lng = (String) SharePreferenceUtils.get(mActivity, "lng", "120.111225");
        city = (String) SharePreferenceUtils.get(mActivity, "city", "杭州");
        bannerLists = new ArrayList<>();
        officeLists = new ArrayList<>();
        postLists = new ArrayList<>();
        // An empty uid means not logged in; the like button and onResume both rely on this.
        uid = (String) SharePreferenceUtils.get(mActivity, "uid", "");
        tvLocation.setText(city);
        gson = ((MainActivity) mActivity).gson;
        // The three list fields must already exist here, because the adapters built next keep
        // references to them.
        setBanner();
        setOfficialList();
        setNearbyList();
    }

    @Override
    public void initData() {
        // Order matters for the waiting dialog: getTopData shows it and getNearbyData's callbacks
        // hide it.
        getTopData();
        getOfficicalData();
        getNearbyData();
    }

    @Override
    public void onResume() {
        // Compares the stored uid with the one this fragment last used; when a login or logout
        // elsewhere changes it, all three sections reload so per-user fields such as the like
        // state match the new user.
        String localUid = (String) SharePreferenceUtils.get(mActivity, "uid", "");
        if (!TextUtils.equals(localUid, uid)) {
            uid = localUid;
            getTopData();
            getOfficicalData();
            getNearbyData();
        }
        super.onResume();
    }

    /**
     * Configures the banner once; it receives images and starts only when getTopData's response
     * arrives.
     */
    private void setBanner() {
//设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
//设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
//设置自动轮播，默认为true
        banner.isAutoPlay(true);
//设置轮播时间
        banner.setDelayTime(5000);
//设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
    }

    public void getTopData() {
        // Opened here and closed only in getNearbyData's callbacks, so this call is meant to be
        // paired with getNearbyData.
        showWaitingDialog("");
        Map<String, String> map = new HashMap<>(1);
        // drop the trailing "市" suffix from the city name
        if (city.contains("市")) {
            city = city.substring(0, city.length() - 1);
        }
        map.put("city", city);
        MyStringRequset.post("http://www.backend.example/LoveBump/index.php?g=Problem&m=Circle&a=local", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any status other than "1" leaves the banner and counters as they were.
                    if ("1".equals(jsonObject.optString("status"))) {
                        JSONArray board = jsonObject.optJSONObject("data").optJSONArray("board");
                        String ballgymNumber = jsonObject.optJSONObject("data").optString("room_num");
                        String matchNumber = jsonObject.optJSONObject("data").optString("game_num");
                        String activityNumber = jsonObject.optJSONObject("data").optString("activity_num");
                        // Each label joins a title with a formatted count string, and setOptions
                        // styles the two parts.
                        tvBallgymNum.setText(setOptions(getString(R.string.ball_gym), String.format(getString(R.string.nearby_ball_gym), ballgymNumber)));
                        tvMatchNum.setText(setOptions(getString(R.string.match), String.format(getString(R.string.nearby_match), matchNumber)));
                        tvActivity.setText(setOptions(getString(R.string.activity), String.format(getString(R.string.nearby_activity), activityNumber)));
                        List<String> urls = new ArrayList<>();
                        urls.clear();
                        bannerLists.clear();
                        // URL i and bannerLists entry i are built in the same pass, so the
                        // position the banner reports on click maps to the same Board; image paths
                        // are relative and get the host prefix.
                        for (int i = 0; i < board.length(); i++) {
                            bannerLists.add(gson.fromJson(board.optString(i), Board.class));
                            urls.add("http://www.backend.example/" + bannerLists.get(i).getImg());
                        }
                        // Setting the images and calling start rebuilds the carousel from the
                        // fresh URL list.
                        banner.setImages(urls);
                        banner.start();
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

    // Title in large dark text; value in small text with the number (from index 5 up to the last char) highlighted
    private SpannableString setOptions(String title, String value) {
        // Spans index into title + value: with a 4-char title and an 8-char value, indices 0–3 get
        // 16dp dark text, 4–11 get 12dp, 4–8 are gray, 9–10 red and 11 gray again. The value needs
        // at least six characters, or the red span's end falls before its start.
        SpannableString spannableString = new SpannableString(title + value);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.color_202020)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new AbsoluteSizeSpan(12, true), title.length(), (title + value).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.color_999999)), title.length(), title.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.color_EB003B)), title.length() + 5, (title + value).length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.color_999999)), (title + value).length() - 1, (title + value).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Nested scrolling is turned off so the outer scrolling container moves this list with the
     * rest of the page.
     */
    private void setOfficialList() {
        rvOffice.setLayoutManager(new LinearLayoutManager(mActivity));
        rvOffice.setNestedScrollingEnabled(false);
        officialAdapter = new OfficialReferAdapter(officeLists);
        rvOffice.setAdapter(officialAdapter);
        officialAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Types "1" and "2" open the same activity with different from codes and extra
                // keys; a row of any other type does nothing when tapped.
                if ("1".equals(officeLists.get(position).getType())) {
                    startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 7).putExtra("id", officeLists.get(position).getId()));
                } else if ("2".equals(officeLists.get(position).getType())) {
                    startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 13).putExtra("action_id", officeLists.get(position).getId()));
                }
            }
        });
        officialAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Any registered child view of a row opens that row's author profile by uid.
                startActivity(new Intent(mActivity, PersonalDetailActivity.class).putExtra("id", officeLists.get(position).getUid()));
            }
        });
    }

    private void setNearbyList() {
        // Set up like the official list, but its rows are posts and the child clicks split between
        // profile and like.
        rvNearby.setLayoutManager(new LinearLayoutManager(mActivity));
        rvNearby.setNestedScrollingEnabled(false);
        postAdapter = new HomeListAdapter(postLists);
        rvNearby.setAdapter(postAdapter);
        postAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mActivity, PostDetailActivity.class);
                intent.putExtra("id", postLists.get(position).getId());
                startActivity(intent);
            }
        });
        postAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The avatar opens the profile without login; any other registered child is
                // handled as the like button, which sends users with an empty uid to the login
                // screen first.
                if (view.getId() == R.id.head) {
                    startActivity(new Intent(mActivity, PersonalDetailActivity.class).putExtra("id", postLists.get(position).getUid()));
                } else {
                    if (TextUtils.isEmpty(uid)) {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else {
                        praise(position);
                    }
                }
            }
        });
    }

    /**
     * Queries by coordinates rather than city, so a city picked in onActivityResult does not
     * reload this list.
     */
    public void getOfficicalData() {
        Map<String, String> map = new HashMap<>();
        map.put("lat", lat);
        map.put("lng", lng);
        MyStringRequset.post("http://www.backend.example/LoveBump/index.php?g=Problem&m=Circle&a=local_recommend", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("status"))) {
                        JSONArray data = jsonObject.optJSONArray("data");
                        officeLists.clear();
                        // An empty result hides the list instead of refreshing the adapter.
                        if (data.length() == 0) {
                            rvOffice.setVisibility(View.GONE);
                        } else {
                            rvOffice.setVisibility(View.VISIBLE);
                            for (int i = 0; i < data.length(); i++) {
                                officeLists.add(gson.fromJson(data.optString(i), OfficialRefer.class));
                            }
                            officialAdapter.notifyDataSetChanged();
                        }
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

    public void getNearbyData() {
        Map<String, String> map = new HashMap<>();
        // Repeated here so the city sent is stripped even when this request runs without
        // getTopData before it.
        if (city.contains("市")) {
            city = city.substring(0, city.length() - 1);
        }
        map.put("city", city);
        map.put("uid", uid);
        MyStringRequset.post("http://www.backend.example/LoveBump/index.php?g=Problem&m=Circle&a=hot_post", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("status", jsonObject.optString("status"));
                    String status = "" + jsonObject.optString("status");
                    if ("1".equals(status)) {
                        JSONArray data = jsonObject.optJSONArray("data");
                        // Cleared before the empty check; with no rows the view is hidden rather
                        // than rebound.
                        postLists.clear();
                        if (data.length() == 0) {
                            rvNearby.setVisibility(View.GONE);
                        } else {
                            rvNearby.setVisibility(View.VISIBLE);
                            for (int i = 0; i < data.length(); i++) {
                                postLists.add(gson.fromJson(data.optString(i), HomeList.class));
                            }
                            postAdapter.notifyDataSetChanged();
                        }

                    }
                    // Reached on every parsed response, including a status other than "1";
                    // together with the catch and onError it closes the dialog getTopData opened.
                    hideWaitingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitingDialog();
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideWaitingDialog();
            }
        }, mActivity);
    }

    @Override
    public void addListener() {
        tvLocation.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        tvBallgymNum.setOnClickListener(this);
        tvMatchNum.setOnClickListener(this);
        tvActivity.setOnClickListener(this);
        // The position is the banner's page index, which matches the bannerLists order built in
        // getTopData.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                ((MainActivity) mActivity).openBoard(bannerLists.get(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // DemoActivity serves several screens; the "from" extra tells it which one to open from
        // each label.
        switch (v.getId()) {
            case R.id.tv_location:
                Intent intent = new Intent(mActivity, CityPickerActivity.class);
                // Started from the fragment so the picked city comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_LOCATED);
                break;
            case R.id.tv_search:
                startActivity(new Intent(mActivity, SearchActivity.class));
                break;
            case R.id.tv_ballgym_num:
                startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 5));
                break;
            case R.id.tv_match_num:
                startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 6));
                break;
            case R.id.tv_activity_num:
                startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 4));
                break;
            default:
                break;
        }
    }

    @Override
    public int setView() {
        return R.layout.fragment_local;
    }

    @Override
    public void onStart() {
        // Auto-play runs only while the fragment is started and is stopped again in onStop.
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that returns data reloads; cancelling keeps the current city. The
        // official list is not reloaded, since it depends on lat and lng, which the picker does
        // not change.
        if (requestCode == REQUEST_LOCATED && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                city = data.getStringExtra("picked_city");
                tvLocation.setText(city);
                getTopData();
                getNearbyData();
            }
        }
    }

    /**
     * Posts a like for the row at position; the server's status decides whether the row is patched
     * locally.
     */
    private void praise(final int position) {
        Map<String, String> map = new HashMap<>(3);
        map.put("type_id", postLists.get(position).getId());
        map.put("uid", uid);
        map.put("type", "posts");
        MyStringRequset.post("http://www.backend.example/LoveBump/index.php?g=Forpublic&m=Index&a=like_comment", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("status"))) {
                        // The like count is kept as a string, so "12" is parsed, becomes 13 and is
                        // stored back as "13"; user_like "1" marks the row liked and only that row
                        // is rebound.
                        int likeNum = Integer.parseInt(postLists.get(position).getLike()) + 1;
                        postLists.get(position).setLike(String.valueOf(likeNum));
                        postLists.get(position).setUser_like("1");
                        postAdapter.notifyItemChanged(position);
                    } else {
                        // When the server refuses, its "data" field is shown as the toast text.
                        Toast.makeText(mActivity, new JSONObject(result).optString("data"), Toast.LENGTH_SHORT).show();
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

}
