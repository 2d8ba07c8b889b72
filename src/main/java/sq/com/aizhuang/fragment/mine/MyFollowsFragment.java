/*
 * Shows the list of users followed by the profile whose id is passed in the fragment arguments,
 * and lets the signed-in user unfollow or re-follow them from their own list. initUI builds the
 * RecyclerView and adapter over mData before setting isPrepare. onLazy is called on visibility
 * changes and from initData, and fetches only once both isPrepare and isVisible hold. A fetch
 * replaces mData from the reply's data.atten array. Each row's att flag has three handled states:
 * "1" and "0" pick two different followed icons, and any other value picks the plain follow icon.
 * Icon taps post follow or unfollow requests and then move att between "0" and "2" for that row
 * alone.
 */
package sq.com.aizhuang.fragment.mine;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.MyFollow;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.SomeUtils;

public class MyFollowsFragment extends BaseFragment {


    private RecyclerView rv;
    private ArrayList<MyFollow> mData;
    private BaseQuickAdapter<MyFollow, BaseViewHolder> adapter;
    /**
     * Id of the profile whose follow list is shown, from the "id" argument; it is compared with
     * myId to gate icon taps.
     */
    private String uid;
    /**
     * Signed-in user's id, reread from preferences in onResume; it is "" when nothing is stored
     * and null before the first resume.
     */
    private String myId;


    /**
     * onLazy requires isVisible, which follows the user-visible hint, and isPrepare, which is set
     * once the adapter exists.
     */
    private boolean isVisible = false;
    private boolean isPrepare = false;
    private boolean isFirst = true;

    @Override
    public void initUI() {
        rv = findView(R.id.rv);
        // The arguments bundle must be present; a missing "id" entry leaves uid null.
        uid = getArguments().getString("id");
        mData = new ArrayList<>();
        setList();
        // Setting this last ensures the fetch callback never runs against a null adapter.
        isPrepare = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on each resume, so later binds and taps compare against the currently stored id.
        myId = (String) SharePreferenceUtils.get(mActivity, "uid", "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every transition to visible triggers a fresh fetch; an early hint before initUI is
        // skipped by the isPrepare check in onLazy.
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

    /**
     * Posts the profile id and, when status is "1", rebuilds mData from the array under
     * data.atten. For example, an atten array of two objects leaves two MyFollow rows.
     */
    public void onLazy() {
        if (!isPrepare || !isVisible) {
            return;
        }
        HashMap<String, String> map = new HashMap<>(2);
        map.put("uid", uid);

        MyStringRequset.post("http://www.app.example/api/index.php?g=Forpublic&m=Index&a=myattention", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if ("1".equals(object.optString("status"))) {
                        // Here data is an object rather than an array, and the rows sit in its
                        // "atten" member.
                        JSONArray array = object.optJSONObject("data").optJSONArray("atten");
                        // Clearing first prevents repeated visibility changes from appending
                        // duplicate rows.
                        mData.clear();
                        for (int i = 0; i < array.length(); i++) {
                            mData.add(new Gson().fromJson(array.optString(i), MyFollow.class));
                        }
                    }
                    // Called for every parseable reply, so a status other than "1" redraws the
                    // list unchanged.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError e) {

            }
        }, mActivity);
    }

    @Override
    public int setView() {
        return R.layout.fragment_recyclerview;
    }

    private void setList() {
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new BaseQuickAdapter<MyFollow, BaseViewHolder>(R.layout.rv_my_follow_and_fan, mData) {
            @Override
            protected void convert(BaseViewHolder helper, final MyFollow item) {
                bindFollow(helper, item);
            }

            protected void bindFollow(BaseViewHolder helper, MyFollow item) {
                TextView tv = helper.getView(R.id.name);
                tv.setText(item.getUser_nicename());

                // setGone(id, true) shows a view and false hides it. Rank "0" shows the grade and
                // the plain signature; "2" adds the v badge and keeps the grade; anything else
                // hides the grade and shows rank_name in the label. Both non-"0" branches prefix
                // the signature with a fixed label and use their own name color.
                if ("0".equals(item.getRank())) {
                    tv.setTextColor(ContextCompat.getColor(mActivity, R.color.color_202020));
                    helper.setGone(R.id.v, false)
                            .setGone(R.id.grade, true)
                            .setGone(R.id.label, false)
                            .setText(R.id.grade, item.getLevel())
                            .setText(R.id.sign, item.getSign());
                } else if ("2".equals(item.getRank())) {
                    tv.setTextColor(ContextCompat.getColor(mActivity, R.color.color_FF8400));
                    helper.setGone(R.id.v, true)
                            .setGone(R.id.grade, true)
                            .setGone(R.id.label, false)
                            .setText(R.id.grade, item.getLevel())
                            .setText(R.id.sign, "爱撞认证：" + item.getSign());
                } else {
                    tv.setTextColor(ContextCompat.getColor(mActivity, R.color.color_EB003B));
                    helper.setGone(R.id.v, true)
                            .setGone(R.id.grade, false)
                            .setGone(R.id.label, true)
                            .setText(R.id.label, item.getRank_name())
                            .setText(R.id.sign, "爱撞认证：" + item.getSign());
                }

                //没死
                if (!mActivity.isFinishing()) {
                    SomeUtils.imageStyle(mActivity, item.getAvatar(), helper.getView(R.id.head));
                }

                // The signed-in user's own entry has no follow icon. For other rows the image
                // follows att: "1" gives the inter-follow image, "0" the followed image, and any
                // other value (the code writes "2" after an unfollow) the plain follow image.
                if (TextUtils.equals(myId, item.getId())) {
                    helper.setGone(R.id.follow_state, false);
                } else {
                    helper.setGone(R.id.follow_state, true);
                    if ("1".equals(item.getAtt())) {
                        helper.setImageResource(R.id.follow_state, R.drawable.icon_inter_follow);
                    } else if ("0".equals(item.getAtt())) {
                        helper.setImageResource(R.id.follow_state, R.drawable.icon_followed);
                    } else {
                        helper.setImageResource(R.id.follow_state, R.drawable.icon_follow);
                    }
                }

                // The icon is registered as a child view, so its taps reach the child-click
                // listener rather than opening the profile.
                helper.setGone(R.id.divider1, false)
                        .setGone(R.id.divider2, true)
                        .addOnClickListener(R.id.follow_state);
            }
        };
        rv.setAdapter(adapter);
        // Shown while mData is empty, including before the first reply arrives.
        adapter.setEmptyView(R.layout.layout_empty, (ViewGroup) rv.getParent());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mActivity, PersonalDetailActivity.class);
                intent.putExtra("id", mData.get(position).getId());
                startActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, final View view, final int position) {
                // Only the owner of the listed profile can change follow state from this screen;
                // on other profiles the taps do nothing.
                if (!TextUtils.equals(uid, myId)) {
                    return;
                }
                // Only att "2" sends a follow, and "1", "0" or any other value sends an unfollow.
                // Trace: a row at "2" is tapped, the follow succeeds and att becomes "0" with the
                // followed image; tapping again unfollows and att returns to "2".
                if ("2".equals(mData.get(position).getAtt())) {
                    attention(position);
                } else {
                    cancelAtten(position);
                }
            }
        });
    }

    @Override
    public void initData() {
        onLazy();
    }

    /**
     * Posts oid (row user) and uid (signed-in user). On status "1" it shows a toast, sets att to
     * "0" and rebinds only that row. A failed status or error leaves the row untouched.
     */
    private void attention(final int position) {
        HashMap<String, String> map = new HashMap<>(2);
        map.put("oid", mData.get(position).getId());
        map.put("uid", myId);
        MyStringRequset.post("http://www.app.example/api/index.php?g=Forpublic&m=Index&a=attention", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if ("1".equals(object.optString("status"))) {
                        Toast.makeText(mActivity, "关注成功", Toast.LENGTH_SHORT).show();
                        mData.get(position).setAtt("0");
                        adapter.notifyItemChanged(position);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError e) {

            }
        }, mActivity);
    }

    /**
     * Sends the same parameters to the delete endpoint. On status "1", att becomes "2", which
     * makes the row show the plain follow image and routes the next tap to attention. Because att
     * is never set back to "1", the inter-follow image appears only for rows loaded that way.
     */
    private void cancelAtten(final int position) {
        HashMap<String, String> map = new HashMap<>(2);
        map.put("oid", mData.get(position).getId());
        map.put("uid", myId);
        MyStringRequset.post("http://www.app.example/api/index.php?g=Forpublic&m=Index&a=delete_attention", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if ("1".equals(object.optString("status"))) {
                        Toast.makeText(mActivity, "取消关注成功", Toast.LENGTH_SHORT).show();
                        mData.get(position).setAtt("2");
                        adapter.notifyItemChanged(position);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError e) {

            }
        }, mActivity);
    }

}
