/*
 * Shows one user's forum posts as a paged list and lets the logged-in viewer like them. The first
 * fetch happens in onLazy, which runs only when the view is built (isPrepare) and the fragment is
 * visible (isVisible); it resets page to 1 and replaces mData. Scrolling to the end triggers a
 * delayed getData(true) that appends the next page. A like tap posts to the praise endpoint and
 * updates only the tapped item. mData is the list the adapter was built on, so every fetch edits
 * it in place and then notifies the adapter.
 */
package sq.com.aizhuang.fragment.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.activity.cirlce.PostDetailActivity;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.PersonalPost;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.SomeUtils;
import sq.com.aizhuang.util.TimeUtils;

//我的帖子
public class MyPostFragment extends BaseFragment {
    private static final String GET_POSTS = "http://www.host.example/api/index.php?g=Forpublic&m=Index&a=home_invit";
    private static final String PRAISE = "http://www.host.example/api/index.php?g=Forpublic&m=Index&a=like_comment";
    private RecyclerView rv;
    private BaseQuickAdapter<PersonalPost, BaseViewHolder> adapter;
    private ArrayList<PersonalPost> mData;
    /**
     * Id of the user whose posts are listed, taken from the "id" fragment argument and sent as
     * uid.
     */
    private String uid;
    /**
     * Id of the logged-in viewer from SharedPreferences key "uid", empty when nobody is logged in;
     * it decides whether a like tap is sent and goes out as user_id with every list request.
     */
    private String myId;
    /**
     * Next page to request: a refresh sends 1, and each fetch that brings items bumps it, so after
     * the first load the next load-more asks for page 2.
     */
    private int page = 1;

    /**
     * Both this and isPrepare must be true before onLazy fetches, so the first load comes from
     * whichever onLazy call, from initData or from setUserVisibleHint, first finds both set.
     */
    private boolean isVisible = false;
    private boolean isPrepare = false;
    private boolean isFirst = true;

    @Override
    public int setView() {
        return R.layout.fragment_recyclerview;
    }

    @Override
    public void initUI() {
        rv = findView(R.id.rv);
        uid = getArguments().getString("id");
        mData = new ArrayList<>();
        setList();
        myId = (String) SharePreferenceUtils.get(mActivity, "uid", "");
        // Set only after setList has created rv and the adapter, so a visibility callback that
        // arrives earlier returns from onLazy instead of using them.
        isPrepare = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back from the base class, and every time it turns visible the list is
        // reloaded from page 1, not only the first time.
        if (getUserVisibleHint()) {
            isVisible = true;
            onLazy();
        } else {
            isVisible = false;
        }
    }


    @Override
    public void addListener() {

    }

    public void onLazy() {
        if (!isPrepare || !isVisible) {
            return;
        }
        // Reset before fetching so the refresh request asks for the first page again.
        page = 1;
        getData(false);
    }


    @Override
    public void initData() {
        onLazy();
    }

    private void setList() {
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new BaseQuickAdapter<PersonalPost, BaseViewHolder>
                (R.layout.rv_personal_posts, mData) {
            @Override
            protected void convert(BaseViewHolder helper, PersonalPost item) {
                renderPost(helper, item);
            }

            protected void renderPost(BaseViewHolder helper, PersonalPost item) {
                //从html标记中取出第一张图片的路径并用Glide加载
                List<String> imgs = SomeUtils.htmlIntoImgs(item.getPost_info());
                // A post without images, or a null result from the parser, gets the empty
                // placeholder; Glide also falls back to it if loading the first URL fails.
                if (imgs == null || imgs.size() == 0) {
                    helper.setImageResource(R.id.cover, R.drawable.icon_empty);
                } else {
                    Glide.with(mActivity).load(imgs.get(0)).error(R.drawable.icon_empty).into((ImageView) helper.getView(R.id.cover));
                }
                TextView praise = helper.getView(R.id.tv_praise);
                // A user_like value of "1" means the viewer already liked the post and gets the
                // filled icon; any other value, null included, gets the outline icon.
                if ("1".equals(item.getUser_like())) {
                    Drawable drawableR = ContextCompat.getDrawable(mContext, R.drawable.icon_praised_s);
                    //设置图片参数
                    drawableR.setBounds(0, 0, drawableR.getMinimumWidth(), drawableR.getMinimumHeight());
                    praise.setCompoundDrawables(drawableR, null, null, null);
                } else {
                    Drawable drawableR = ContextCompat.getDrawable(mContext, R.drawable.icon_praise_s);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first; with empty bounds the icon would not show.
                    drawableR.setBounds(0, 0, drawableR.getMinimumWidth(), drawableR.getMinimumHeight());
                    praise.setCompoundDrawables(drawableR, null, null, null);
                }
                // The second line reads as relative time, a dot, then the city. Registering
                // tv_praise as a child click sends like taps to the item-child listener below and
                // not to the row click.
                helper.setText(R.id.content, item.getPost_title())
                        .setText(R.id.time_and_area, TimeUtils.twoTimeDistance(item.getTime()) + "."
                                + item.getCity()).setText(R.id.tv_praise, item.getLike())
                        .setText(R.id.tv_comment, item.getComment()).addOnClickListener(R.id.tv_praise);
            }
        };
        rv.setAdapter(adapter);
        adapter.setEmptyView(R.layout.layout_empty, (ViewGroup) rv.getParent());
        adapter.disableLoadMoreIfNotFullPage(rv);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The fetch waits 1500 ms, so the load-more footer stays on screen before the next
                // page is requested.
                rv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(true);
                    }
                }, 1500);
            }
        }, rv);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Without a stored viewer id a like cannot be sent, so the tap opens LoginActivity
                // instead.
                if (TextUtils.isEmpty(myId)) {//未登录
                    startActivity(new Intent(mActivity, LoginActivity.class));
                } else {
                    praise(position);
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mData, the adapter's backing list, to pick the post id for the
                // detail screen.
                startActivity(new Intent(mActivity, PostDetailActivity.class).
                        putExtra("id", mData.get(position).getId()));
            }
        });
    }

    /**
     * Fetches one page for uid, and isLoadMore chooses between appending to mData and replacing
     * it. Status "1" carries a data array. Status "2" ends paging during load-more. Other statuses
     * and unparsable JSON leave the list unchanged.
     */
    private void getData(final boolean isLoadMore) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("user_id", myId);
        params.put("page", String.valueOf(page));
        MyStringRequset.post(GET_POSTS, params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    if ("1".equals(res.optString("status"))) {
                        JSONArray data = res.optJSONArray("data");
                        if (isLoadMore) {
                            // An empty page during load-more ends paging, and page stays as it
                            // was.
                            if (data.length() == 0) {
                                adapter.loadMoreEnd(true);
                            } else {
                                for (int i = 0; i < data.length(); i++) {
                                    mData.add(new Gson().fromJson(data.optString(i), PersonalPost.class));
                                }
                                // Only the appended range is announced: with 10 items and 5 new
                                // ones mData grows to 15, so the insert starts at index 10 with a
                                // count of 5.
                                adapter.notifyItemRangeInserted(mData.size() - data.length(), data.length());
                                adapter.notifyLoadMoreToLoading();
                                adapter.loadMoreComplete();
                                // Bumped only after a page has arrived, so a failed request leads
                                // to the same page being asked for again.
                                page++;
                            }
                        } else {
                            // A refresh throws away the old rows and refills from the first page,
                            // after which page becomes 2.
                            mData.clear();
                            for (int i = 0; i < data.length(); i++) {
                                mData.add(new Gson().fromJson(data.optString(i), PersonalPost.class));
                            }
                            adapter.notifyDataSetChanged();
                            page++;
                        }
                    } else if ("2".equals(res.optString("status"))) {
                        // Status "2" only ends paging during load-more; on a refresh the rows
                        // already shown stay as they are.
                        if (isLoadMore) {
                            adapter.loadMoreEnd(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                //页数不减一
                adapter.loadMoreFail();
            }
        }, mActivity);
    }

    /**
     * Likes the post at position as the viewer. On status "1" the count and icon are updated
     * locally instead of reloading the list; any other status shows the response's data field as a
     * toast.
     */
    private void praise(final int position) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("type_id", mData.get(position).getId());//帖子id
        params.put("uid", myId);
        params.put("type", "posts");
        MyStringRequset.post(PRAISE, params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    if ("1".equals(res.optString("status"))) {//点赞成功
                        // The like count arrives as a string, so "12" becomes "13";
                        // notifyItemChanged then rebinds just that row, and renderPost draws the
                        // filled icon.
                        int likeNum = Integer.parseInt(mData.get(position).getLike()) + 1;
                        mData.get(position).setLike(String.valueOf(likeNum));
                        mData.get(position).setUser_like("1");
                        adapter.notifyItemChanged(position);
                    } else {
                        //弹出提示
                        Toast.makeText(mActivity, new JSONObject(response).optString("data"), Toast.LENGTH_SHORT).show();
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
}
