/*
 * Shows a circle home screen: an image banner, horizontal lists of recommended users and circles,
 * and two vertical post lists, all filled from server responses. initUI creates the empty backing
 * lists and their adapters. initData, and onResume when the stored uid has changed, then fire
 * getTopData and two getBottomData calls. Each callback clears its list in place, refills it from
 * JSON with the Gson borrowed from MainActivity, and notifies the adapter. uid gates the like and
 * follow actions. onDestroy nulls the lists, and the callbacks test for null so that a response
 * arriving after destruction is dropped.
 */
package sq.com.aizhuang.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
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
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.activity.MoreGoActivity;
import sq.com.aizhuang.activity.cirlce.AllCircleActivity;
import sq.com.aizhuang.activity.cirlce.PostDetailActivity;
import sq.com.aizhuang.activity.cirlce.SkilledQuizActivity;
import sq.com.aizhuang.activity.mine.MyFansAndFollowsActivity;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.adapter.HomeListAdapter;
import sq.com.aizhuang.adapter.RecommandAdapter;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.AllCircle;
import sq.com.aizhuang.bean.Board;
import sq.com.aizhuang.bean.HomeList;
import sq.com.aizhuang.bean.User;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.GlideImageLoader;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class CircleFragment extends BaseFragment implements View.OnClickListener {
    private Banner banner;
    private TextView myAttentionGo;
    private RecyclerView rvRecommand;
    private RecyclerView rvCicle;
    private TextView morePicked;
    private TextView moreContent;
    private RecyclerView rvPicked;
    private RecyclerView rvMore;
    /**
     * Holds the banner entries in the same order as the image URLs given to the banner, so a
     * banner click position indexes straight into this list.
     */
    private ArrayList<Board> bannerLists;
    /**
     * Backs recommandAdapter. It is cleared and refilled in place so the adapter keeps the same
     * list reference.
     */
    private ArrayList<User> userList;
    private RecommandAdapter recommandAdapter;
    private TextView allCircle;
    private BaseQuickAdapter<AllCircle, BaseViewHolder> circleAdapter;
    /**
     * Backs circleAdapter and is read by index in its click handler to build the extras for the
     * next screen.
     */
    private ArrayList<AllCircle> circleLists;
    /**
     * Filled by getBottomData(1) and also read by praise when its type is 0.
     */
    private ArrayList<HomeList> pickedList;
    /**
     * Filled by getBottomData for any type other than 1, which initData calls with 3. Also read by
     * praise when its type is not 0.
     */
    private ArrayList<HomeList> moreList;
    private HomeListAdapter pickedAdapter;
    private HomeListAdapter moreAdapter;
    /**
     * Empty when no user id is stored. onResume compares this value with the stored one to decide
     * whether to reload.
     */
    private String uid;
    private Gson gson;

    @Override
    public int setView() {
        return R.layout.fragment_circle;
    }

    @Override
    public void initUI() {
        allCircle = findView(R.id.all_cicle);
        banner = findView(R.id.banner);
        myAttentionGo = findView(R.id.my_attention_go);
        rvRecommand = findView(R.id.rv_recommand);
        rvCicle = findView(R.id.rv_circle);
        morePicked = findView(R.id.more_picked);
        moreContent = findView(R.id.more_content);
        rvPicked = findView(R.id.rv_picked);
        rvMore = findView(R.id.rv_more);

        bannerLists = new ArrayList<>();
        userList = new ArrayList<>();
        circleLists = new ArrayList<>();
        pickedList = new ArrayList<>();
        moreList = new ArrayList<>();

        // The default "" makes a missing preference read as logged out instead of null.
        uid = (String) SharePreferenceUtils.get(mActivity, "uid", "");

        // This cast requires the host activity to be MainActivity. The same instance is reused for
        // every JSON-to-bean conversion in this fragment.
        gson = ((MainActivity) mActivity).gson;

        // Each adapter is created here before any request is sent, because every response callback
        // calls notify on these adapter fields.
        setBanner();

        setRecommand();

        setCircleList();

        setPickedList();

        setUpdateList();
    }

    /**
     * Sets up a horizontal user strip. Tapping an item opens PersonalDetailActivity with that
     * user's id.
     */
    private void setRecommand() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvRecommand.setLayoutManager(linearLayoutManager);
        // Turning off nested scrolling lets the enclosing scroll container handle scrolling
        // instead of this inner list.
        rvRecommand.setNestedScrollingEnabled(false);
        recommandAdapter = new RecommandAdapter(userList);
        rvRecommand.setAdapter(recommandAdapter);
        recommandAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mActivity, PersonalDetailActivity.class);
                intent.putExtra("id",userList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * A row tap opens the post detail. A tap on the head view opens the author's profile. Any
     * other child click counts as a like: it sends a logged-out user to LoginActivity, otherwise
     * it calls praise with type 0 so the picked list is updated.
     */
    private void setPickedList() {
        rvPicked.setLayoutManager(new LinearLayoutManager(mActivity));
        rvPicked.setNestedScrollingEnabled(false);
        pickedAdapter = new HomeListAdapter(pickedList);
        rvPicked.setAdapter(pickedAdapter);
        pickedAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mActivity, PostDetailActivity.class);
                intent.putExtra("id", pickedList.get(position).getId());
                startActivity(intent);
            }
        });
        pickedAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                if (view.getId() == R.id.head) {
                    startActivity(new Intent(mActivity, PersonalDetailActivity.class).putExtra("id", pickedList.get(position).getUid()));
                } else {
                    if (TextUtils.isEmpty(uid)) {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else {
                        praise(0, position);
                    }
                }
            }
        });
    }


    /**
     * Mirrors setPickedList for the second post list, but passes type 1 to praise so the like is
     * applied to moreList.
     */
    private void setUpdateList() {
        rvMore.setLayoutManager(new LinearLayoutManager(mActivity));
        rvMore.setNestedScrollingEnabled(false);
        moreAdapter = new HomeListAdapter(moreList);
        rvMore.setAdapter(moreAdapter);
        moreAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mActivity, PostDetailActivity.class);
                intent.putExtra("id", moreList.get(position).getId());
                startActivity(intent);
            }
        });
        moreAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                if (view.getId() == R.id.head) {
                    startActivity(new Intent(mActivity, PersonalDetailActivity.class).putExtra("id",moreList.get(position).getUid()));
                } else {
                    if (TextUtils.isEmpty(uid)) {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else {
                        praise(1, position);
                    }
                }
            }
        });
    }

    /**
     * The circle strip uses an inline adapter. Each cell shows the type name and a cover image
     * loaded by Glide from the host prefix plus the item's relative img path.
     */
    private void setCircleList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCicle.setNestedScrollingEnabled(false);
        rvCicle.setLayoutManager(linearLayoutManager);
        circleAdapter = new BaseQuickAdapter<AllCircle, BaseViewHolder>(R.layout.rv_current_circle, circleLists) {
            @Override
            protected void convert(BaseViewHolder helper, AllCircle item) {
                bindCircle(helper, item);
            }

            // The application context is given to Glide here, so the image load is not tied to
            // this fragment's lifecycle.
            protected void bindCircle(BaseViewHolder holder, AllCircle content) {
                holder.setText(R.id.tv, content.getType_name());
                Glide.with(mActivity.getApplicationContext())
                        .load("http://www.app.example/" + content.getImg())
                        .into((ImageView) holder.getView(R.id.cover));
            }
        };
        // Passes the tapped circle's type, id, name and image path to SkilledQuizActivity.
        circleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mActivity, SkilledQuizActivity.class);
                intent.putExtra("type", circleLists.get(position).getType())
                        .putExtra("type_id", circleLists.get(position).getId())
                        .putExtra("type_name", circleLists.get(position).getType_name())
                        .putExtra("img", circleLists.get(position).getImg());
                startActivity(intent);
            }
        });
        rvCicle.setAdapter(circleAdapter);
    }

    private void setBanner() {
        //设置指示器居中
        banner.setIndicatorGravity(6);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(true);
        // The banner waits 5000 ms, that is five seconds, between slides.
        banner.setDelayTime(5000);
        banner.setImageLoader(new GlideImageLoader());

    }

    /**
     * One top request and two post-list requests. Type 1 fills pickedList and type 3 fills
     * moreList.
     */
    @Override
    public void initData() {
        getTopData();
        getBottomData(1);
        getBottomData(3);
    }

    /**
     * Reloads only when the stored uid differs from the cached one, for example when the user has
     * just logged in from LoginActivity and "" turns into a real id. The post lists are requested
     * with uid, so they are refreshed for the new user.
     */
    @Override
    public void onResume() {
        String uId = (String) SharePreferenceUtils.get(mActivity, "uid", "");
        if (!TextUtils.equals(uId, uid)) {
            uid = uId;
            getTopData();
            getBottomData(1);
            getBottomData(3);
        }
        super.onResume();
    }


    /**
     * Posts uid, type and a fixed page of "1". The result replaces the chosen list instead of
     * adding to it.
     */
    public void getBottomData(final int type) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid", uid);
        hashMap.put("type", String.valueOf(type));
        hashMap.put("page", "1");
        MyStringRequset.post("http://www.app.example/LoveBump/index.php?g=Problem&m=Circle&a=sift", hashMap, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                // pickedList is null only after onDestroy. In that case the late response is
                // ignored.
                if (pickedList == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if ("1".equals(jsonObject.optString("status"))) {
                        JSONArray optJSONArray = jsonObject.optJSONArray("data");
                        // type is captured from the call. 1 selects the picked list and any other
                        // value selects moreList.
                        if (type == 1) {

                            pickedList.clear();
                            for (int i = 0; i < optJSONArray.length(); i++) {
                                pickedList.add(gson.fromJson(optJSONArray.optString(i), HomeList.class));
                            }
                            pickedAdapter.notifyDataSetChanged();
                        } else {
                            moreList.clear();
                            for (int i = 0; i < optJSONArray.length(); i++) {
                                moreList.add(gson.fromJson(optJSONArray.optString(i), HomeList.class));
                            }
                            moreAdapter.notifyDataSetChanged();
                            // On a successful response only this branch hides the waiting dialog.
                            // The status-failure, JSON-error and network-error paths also hide it.
                            hideWaitingDialog();
                        }

                    } else {
                        hideWaitingDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitingDialog();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                hideWaitingDialog();
            }
        }, mActivity);
    }

    /**
     * Shows the waiting dialog, then fetches banner boards, coaches and circle types in one
     * response under data.board, data.coach and data.type.
     */
    public void getTopData() {
        showWaitingDialog("");
        MyStringRequset.post("http://www.app.example/LoveBump/index.php?g=Problem&m=Circle&a=circle_index", new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                // bannerLists is null only after onDestroy, so a response that arrives late is
                // dropped.
                if (bannerLists == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if ("1".equals(jsonObject.optString("status"))) {
                        JSONArray boards = jsonObject.optJSONObject("data").optJSONArray("board");
                        JSONArray coaches = jsonObject.optJSONObject("data").optJSONArray("coach");
                        JSONArray circles = jsonObject.optJSONObject("data").optJSONArray("type");
                        bannerLists.clear();
                        // Each URL is added in the same iteration as its Board, so urls.get(i)
                        // always matches bannerLists.get(i).
                        ArrayList<String> urls = new ArrayList<>();
                        for (int i = 0; i < boards.length(); i++) {
                            bannerLists.add(gson.fromJson(boards.optString(i), Board.class));
                            urls.add("http://www.app.example/" + bannerLists.get(i).getImg());
                        }
                        // The new image list is given first and start() is then called to rebuild
                        // the banner with it.
                        banner.setImages(urls);
                        banner.start();

                        // When the status is not "1", all three lists keep their previous
                        // contents.
                        userList.clear();
                        for (int i = 0; i < coaches.length(); i++) {
                            userList.add(gson.fromJson(coaches.optString(i), User.class));
                        }
                        recommandAdapter.notifyDataSetChanged();

                        circleLists.clear();
                        for (int i = 0; i < circles.length(); i++) {
                            circleLists.add(gson.fromJson(circles.optString(i), AllCircle.class));
                        }
                        circleAdapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure leaves the current banner and lists as they are.
            @Override
            public void onError(VolleyError volleyError) {
            }
        }, mActivity);
    }

    @Override
    public void addListener() {
        allCircle.setOnClickListener(this);
        myAttentionGo.setOnClickListener(this);
        morePicked.setOnClickListener(this);
        moreContent.setOnClickListener(this);
        // The position indexes bannerLists. Handling of the board itself is delegated to
        // MainActivity.openBoard.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // 把点击这个事件在mainActivity中交予处理
                ((MainActivity) mActivity).openBoard(bannerLists.get(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.all_cicle:
                startActivity(new Intent(mActivity, AllCircleActivity.class).putExtra("from", 0));
                break;
            case R.id.my_attention_go:
                // Viewing follows needs a login, so a logged-out user goes to LoginActivity
                // instead.
                if (TextUtils.isEmpty(uid)) {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(mActivity, MyFansAndFollowsActivity.class).putExtra("from", "0"));
                break;

            case R.id.more_picked:
                // Both "more" links open the same MoreGoActivity and tell it which list to show
                // through the "from" extra.
                startActivity(new Intent(mActivity, MoreGoActivity.class).putExtra("from", "everyday"));
                break;
            case R.id.more_content:
                startActivity(new Intent(mActivity, MoreGoActivity.class).putExtra("from", "update"));
                break;
        }
    }

    @Override
    public void onStart() {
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

    /**
     * Likes a post on the server, sending the post id as type_id together with uid and the fixed
     * type "posts". Type 0 takes the post from pickedList and any other value takes it from
     * moreList. The UI updates only after the server confirms.
     */
    private void praise(final int type, final int position) {
        HashMap<String, String> hashMap = new HashMap<>(3);
        if (type == 0) {
            hashMap.put("type_id", (pickedList.get(position).getId()));
        } else {
            hashMap.put("type_id", (moreList.get(position).getId()));
        }
        hashMap.put("uid", (uid));
        hashMap.put("type", "posts");
        MyStringRequset.post("http://www.app.example/LoveBump/index.php?g=Forpublic&m=Index&a=like_comment", hashMap, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                // A null check on pickedList covers both lists, since onDestroy nulls them
                // together.
                if (pickedList == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if ("1".equals(jsonObject.optString("status"))) {
                        if (type == 0) {
                            // The like count is stored as a string. It is parsed, incremented and
                            // written back, so "12" becomes "13". user_like is set to "1", and
                            // only that row is redrawn.
                            int countPraise1 = Integer.parseInt(pickedList.get(position).getLike()) + 1;
                            pickedList.get(position).setLike(String.valueOf(countPraise1));
                            pickedList.get(position).setUser_like("1");
                            pickedAdapter.notifyItemChanged(position);
                        } else {
                            int countPraise2 = Integer.parseInt(moreList.get(position).getLike()) + 1;
                            moreList.get(position).setLike(String.valueOf(countPraise2));
                            moreList.get(position).setUser_like("1");
                            moreAdapter.notifyItemChanged(position);
                        }
                    } else {
                        // On failure the server's data field is shown as the toast text.
                        Toast.makeText(mActivity, new JSONObject(s).optString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        }, mActivity);
    }

    /**
     * Nulling the lists and adapters here is what the callbacks' null checks rely on to skip
     * responses that arrive after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        bannerLists = null;
        circleLists = null;
        pickedList = null;
        moreList = null;
        userList = null;
        recommandAdapter = null;
        circleAdapter = null;
        pickedAdapter = null;
        moreAdapter = null;
    }
}
