/*
 * Lower part of the home screen: a list of posts from followed users, an advert image, and a paged
 * "more" list whose footer view loads further pages when tapped. Each list is backed by an
 * ArrayList shared with its adapter, so server replies refill the list and then notify the
 * adapter. The logged-in uid, read from preferences, is sent with each request; onResume reloads
 * all three sections when it changes. Tapping the like button calls praise, which posts the like
 * and bumps the shown count locally without reloading.
 */
package sq.com.aizhuang.fragment.home;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.activity.cirlce.InterLocutionDetailActivity;
import sq.com.aizhuang.activity.cirlce.PostDetailActivity;
import sq.com.aizhuang.activity.mine.MyFansAndFollowsActivity;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.adapter.HomeListAdapter;
import sq.com.aizhuang.adapter.HomeMoreAdapter;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.HomeList;
import sq.com.aizhuang.bean.HomeMore;
import sq.com.aizhuang.util.SharePreferenceUtils;

/**
 * 首页底部
 */

public class HomeBottomFragment extends BaseFragment {

    private ImageView ivMyAtten;//我的关注

    /**
     * Footer of the more list; tip's text both informs the user and decides whether a tap loads
     * another page.
     */
    public View view;//加载更多控件
    public TextView tip;
    public ProgressBar pb;

    private ImageView ivAdCover2;//首页底部广告图2

    private HomeListAdapter followAdapter;//我的关注列表适配器
    public HomeMoreAdapter moreAdapter;//更多列表适配器

    public RecyclerView rvMyFollow;//我的关注列表
    public RecyclerView rvMore;//更多列表

    private ArrayList<HomeList> followList;//我的关注列表
    private ArrayList<HomeMore> moreList;//更多列表

    /**
     * Next page number getMore asks for; it rises only after a page loads with status "1" and goes
     * back to 1 when the logged-in user changes.
     */
    public int page = 1;//分页
    /**
     * Empty string when no user is logged in; like taps then open the login screen instead of
     * calling praise.
     */
    private String uid;//用户ID

    @Override
    public int setView() {
        return R.layout.fragment_home_bottom;
    }

    @Override
    public void initUI() {
        rvMyFollow = findView(R.id.rv_my_follow);
        rvMore = findView(R.id.rv_more);

        ivAdCover2 = findView(R.id.iv_ad_cover2);

        ivMyAtten = findView(R.id.my_attention_go);//进入我的关注

        view = findView(R.id.view);
        tip = view.findViewById(R.id.tip);
        pb = view.findViewById(R.id.pb);

        // The lists must exist before the adapters are built on them below, since the adapters and
        // the click handlers index the same list objects.
        followList = new ArrayList<>();
        moreList = new ArrayList<>();
        setMyFollow();
        setMore();

        // Read after the adapters are set up; click handlers read this field at click time, so the
        // later read is seen by them.
        uid = (String) SharePreferenceUtils.get(mActivity, "uid", "");
    }


    //关注列表
    private void setMyFollow() {
        rvMyFollow.setLayoutManager(new LinearLayoutManager(mActivity));
        rvMyFollow.setNestedScrollingEnabled(false);
        followAdapter = new HomeListAdapter(followList);
        rvMyFollow.setAdapter(followAdapter);
        followAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //进入动态详情
                Intent intent = new Intent(mActivity, PostDetailActivity.class);
                // position indexes followList directly, which is valid because the adapter was
                // built on this same list.
                intent.putExtra("id", followList.get(position).getId());
                startActivity(intent);
            }
        });
        followAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The avatar opens the author's profile; any other child view with a click
                // listener is treated as the like button.
                if (view.getId() == R.id.head) {
                    //进入个人详情
                    startActivity(new Intent(mActivity, PersonalDetailActivity.class).putExtra("id", followList.get(position).getUid()));
                } else {//点赞
                    if (TextUtils.isEmpty(uid))
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    else
                        praise(position, 0);
                }
            }
        });
    }

    //更多列表
    private void setMore() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        rvMore.setLayoutManager(layoutManager);
        rvMore.setNestedScrollingEnabled(false);
        moreAdapter = new HomeMoreAdapter(moreList);
        rvMore.setAdapter(moreAdapter);
        moreAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = null;
                //进入详情
                switch (moreList.get(position).getType()) {
                    case "1":
                        intent = new Intent(mActivity, DemoActivity.class);
                        intent.putExtra("from", 7).putExtra("id", moreList.get(position).getId());
                        break;
                    case "2"://活动
                        intent = new Intent(mActivity, DemoActivity.class);
                        intent.putExtra("from", 13).putExtra("action_id", moreList.get(position).getId());
                        break;
                    case "3":
                        intent = new Intent(mActivity, PostDetailActivity.class);
                        intent.putExtra("id", moreList.get(position).getId());
                        break;
                    case "4":
                        intent = new Intent(mActivity, InterLocutionDetailActivity.class);
                        intent.putExtra("id", moreList.get(position).getId());
                        break;
                    case "5":
                        intent = new Intent(mActivity, DemoActivity.class);
                        intent.putExtra("from", 12).putExtra("lesson_id", moreList.get(position).getId());
                        break;
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        moreAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Same split as the follow list: avatar to profile, anything else is a like, here
                // with listType 1.
                if (view.getId() == R.id.head) {
                    //进入个人详情
                    startActivity(new Intent(mActivity, PersonalDetailActivity.class).putExtra("id", moreList.get(position).getUid()));
                } else {//点赞
                    if (TextUtils.isEmpty(uid))
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    else
                        praise(position, 1);
                }
            }
        });
    }

    @Override
    public void initData() {
        //关注列表
        getMyFollow();
        //首页底部广告图2
        getAd2();
        //更多列表
        getMore(false);
    }

    @Override
    public void onResume() {
        // Compares the stored uid with the cached one so that logging in or out is noticed on
        // return; e.g. "" changing to "42" resets page to 1 and reloads all three sections, while
        // an unchanged uid reloads nothing.
        String uid = (String) SharePreferenceUtils.get(mActivity, "uid", "");
        if (!TextUtils.equals(uid,this.uid)){
            page = 1;
            this.uid = uid;
            //关注列表
            getMyFollow();
            //首页底部广告图2
            getAd2();
            //更多列表
            getMore(false);
        }
        super.onResume();
    }

    //关注列表
    private void getMyFollow() {
        HashMap<String, String> params = new HashMap<>();
        // Sent even when empty, i.e. when no user is logged in.
        params.put("uid", uid);
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Index&m=Index&a=myAttention", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.optString("status");
                    if ("1".equals(status)) {
                        JSONArray array = object.optJSONArray("data");
                        // Cleared before refilling so repeated loads replace rather than duplicate
                        // the rows.
                        followList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            followList.add(new Gson().fromJson(array.optString(i), HomeList.class));
                        }
                        followAdapter.notifyDataSetChanged();
                    } else {
                        // Any status other than "1" empties the follow list on screen.
                        followList.clear();
                        followAdapter.notifyDataSetChanged();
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

    /**
     * Filled from the advert reply; ad1_img is a path appended to the server host to form the
     * image URL.
     */
    private String ad1_id, ad1_img;

    //首页底部广告图2
    private void getAd2() {
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Index&m=Index&a=downAd", new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.optString("status");
                    if ("1".equals(status)) {
                        JSONObject adObj = object.optJSONObject("data");
                        ad1_id = adObj.optString("id");
                        ad1_img = adObj.optString("img");
                        // Loading through the application context keeps Glide's request from being
                        // tied to the activity's lifecycle.
                        Glide.with(mActivity.getApplicationContext())
                                .load("http://www.app-server.example/" + ad1_img)
                                .into(ivAdCover2);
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

    //更多列表
    public void getMore(final boolean isLoadMore) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("uid", uid);
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Index&m=Index&a=indexDown", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                // The reply can arrive after the fragment is detached, and getString would then
                // throw, so it is ignored.
                if (!isAdded()) return;
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.optString("status");
                    if ("1".equals(status)) {//有数据
                        JSONArray array = object.optJSONArray("data");
                        if (isLoadMore) {//加载更多
                            for (int i = 0; i < array.length(); i++) {
                                moreList.add(new Gson().fromJson(array.optString(i), HomeMore.class));
                            }
                            moreAdapter.notifyDataSetChanged();
                        } else {//全部刷新
                            moreList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                moreList.add(new Gson().fromJson(array.optString(i), HomeMore.class));
                            }
                            moreAdapter.notifyDataSetChanged();
                        }
                        // On success the spinner is hidden and the footer offers another load.
                        pb.setVisibility(View.GONE);
                        tip.setText(getString(R.string.load_more));

                        page++;
                    } else {//没有数据
                        // An empty first load leaves the list and footer untouched; only a failed
                        // load-more shows the no-more text.
                        if (isLoadMore) {
                            pb.setVisibility(View.GONE);
                            tip.setText(getString(R.string.more_empty_tip));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Same detached-fragment guard as onSuccess; on error the footer shows the failure
                // text, and a tap on it retries the same page.
                if (!isAdded()) return;
                pb.setVisibility(View.GONE);
                tip.setText(getString(R.string.load_failed));
            }
        }, mActivity);
    }

    @Override
    public void addListener() {
        //进入我的关注
        ivMyAtten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyFansAndFollowsActivity.class);
                // "from" set to "0" tells MyFansAndFollowsActivity which view to open.
                intent.putExtra("from", "0");
                startActivity(intent);
            }
        });

        //首页底部广告图2
        ivAdCover2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mActivity, "敬请期待！", Toast.LENGTH_SHORT).show();
            }
        });

        //加载更多
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the footer shows this fixed no-more text, taps do nothing; otherwise it
                // shows the loading state and asks for the next page after 1500 ms.
                if (!"暂时没有更多内容".equals(tip.getText().toString())) {
                    tip.setText(R.string.loading);
                    pb.setVisibility(View.VISIBLE);
                    // Created during a click on the UI thread, so the delayed getMore also runs on
                    // the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getMore(true);
                        }
                    }, 1500);
                }
            }
        });
    }

    //点赞
    private void praise(final int position, final int listType) {
        // listType 0 means followList and 1 means moreList; position indexes that list. Follow
        // rows are always liked as "posts", while more rows map type "3", "4", "5" to "posts",
        // "problem", "lesson". For more types "1" and "2" no type parameter is sent.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("uid", uid);
        if (listType == 0) {//我的关注列表点赞
            params.put("type_id", followList.get(position).getId());
            params.put("type", "posts");
        } else {//更多列表点赞
            params.put("type_id", moreList.get(position).getId());
            String moretype = moreList.get(position).getType();
            if (TextUtils.equals("3", moretype))
                params.put("type", "posts");
            else if (TextUtils.equals("4", moretype))
                params.put("type", "problem");
            else if (TextUtils.equals("5", moretype))
                params.put("type", "lesson");
        }
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Forpublic&m=Index&a=like_comment", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    if ("1".equals(status)) {//点赞成功
                        // The count is updated locally instead of reloaded: a like string "7"
                        // becomes 8, stored back as "8", and user_like is set to "1".
                        int likeCount;
                        if (listType == 0) {//我的关注列表点赞
                            likeCount = Integer.parseInt(followList.get(position).getLike()) + 1;
                            followList.get(position).setLike(String.valueOf(likeCount));
                            followList.get(position).setUser_like("1");
                            // Only this row is redrawn, so scroll position and the other rows are
                            // left as they are.
                            followAdapter.notifyItemChanged(position);
                        } else {//更多列表点赞
                            likeCount = Integer.parseInt(moreList.get(position).getLike_num()) + 1;
                            moreList.get(position).setLike_num(String.valueOf(likeCount));
                            moreList.get(position).setUser_like("1");
                            moreAdapter.notifyItemChanged(position);
                        }
                    } else
                        Toast.makeText(mActivity, new JSONObject(response).optString("data"), Toast.LENGTH_SHORT).show();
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
