/*
 * Builds a home-screen fragment with three lists (headlines, recommended users, and Q&A items),
 * each filled from a server request. initUI creates the lists and wires each one to an adapter and
 * click handlers. initData then sends four independent requests. Each success callback clears and
 * refills its list, then notifies the adapter. onResume refetches three lists when the stored uid
 * has changed, and onDestroy nulls the lists and adapters so that responses arriving late return
 * early. A separate status request can show a dialog whose buttons both end the process.
 */
package sq.com.aizhuang.fragment.home;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.activity.cirlce.InterLocutionDetailActivity;
import sq.com.aizhuang.activity.cirlce.PostDetailActivity;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.adapter.HeadLineAdapter;
import sq.com.aizhuang.adapter.InterlocutionAdapter;
import sq.com.aizhuang.adapter.RecommandAdapter;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.HeadLine;
import sq.com.aizhuang.bean.Interlocation;
import sq.com.aizhuang.bean.User;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.view.CustomDialog;

public class HomeMidFragment extends BaseFragment{

    /**
     * Cached login id read from SharePreferenceUtils with "" as default; an empty value is treated
     * as logged out by the like handler, and onResume compares against it to detect a login
     * change.
     */
    private String uid;
    private RecyclerView rvInterlocution;
    private RecyclerView rvRecommand;
    private RecyclerView rvHeadline;
    private InterlocutionAdapter interlocutionAdapter;
    /**
     * The three lists below are the data behind the adapters; callbacks mutate them in place
     * rather than reassigning, and onDestroy sets them to null.
     */
    private ArrayList<Interlocation> interlocutionList;
    private ArrayList<User> userList;
    private ArrayList<HeadLine> headLineList;
    private HeadLineAdapter headLineAdapter;
    private RecommandAdapter recommandAdapter;

    @Override
    public int setView() {
        return R.layout.fragment_home_mid;
    }

    @Override
    public void initUI() {
        rvInterlocution=findView(R.id.rv_interlocution);
        rvRecommand=findView(R.id.rv_recommand);
        rvHeadline=findView(R.id.rv_headline);
        // Lists must exist before the set* calls below, because each adapter is constructed with
        // its list.
        interlocutionList=new ArrayList<Interlocation>();
        userList=new ArrayList<>();
        headLineList=new ArrayList<>();
        // Stored here so onResume can later tell whether a different user has logged in or out.
        uid= (String) SharePreferenceUtils.get(mActivity,"uid","");
        setRecommand();
        setHeadLine();
        setInterlocutionAdapter();
    }

    @Override
    public void initData() {
        // The four requests run independently and their callbacks may arrive in any order; getBad
        // runs only here, never from onResume.
        getInterlocution();
        getRecommand();
        getHeadLine();
        getBad();
    }

    @Override
    public void onResume() {
        // Re-read on every resume; TextUtils.equals is null-tolerant, so a change such as "" to
        // "42" after logging in triggers the three refetches and updates the cached uid.
        String id= (String) SharePreferenceUtils.get(mActivity,"uid","");
        if(!TextUtils.equals(id,uid)){
            uid=id;
            getInterlocution();
            getRecommand();
            getHeadLine();
        }
        // The refetch check runs before super.onResume.
        super.onResume();
    }


    /**
     * Intentionally empty; all listeners are attached inside the set* methods called from initUI.
     */
    @Override
    public void addListener() {

    }

    private void setHeadLine() {
        rvHeadline.setLayoutManager(new LinearLayoutManager(mActivity));
        // Turns off the list's own nested scrolling so it scrolls together with its parent.
        rvHeadline.setNestedScrollingEnabled(false);
        headLineAdapter=new HeadLineAdapter(headLineList);
        rvHeadline.setAdapter(headLineAdapter);
        headLineAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent;
                // Chooses the target screen from the item's tables value, e.g. "game" opens
                // DemoActivity with from=7 and the post id under "id", while "lesson" and
                // "activity" use from=12/13 and the keys "lesson_id"/"action_id".
                switch (headLineList.get(position).getTables()){
                    case "invit":
                        intent=new Intent(mActivity, PostDetailActivity.class);
                        intent.putExtra("id",headLineList.get(position).getPost_id());
                        break;
                    case "game":
                        intent=new Intent(mActivity,DemoActivity.class);
                        intent.putExtra("from",7).putExtra("id",headLineList.get(position).getPost_id());
                        break;
                    case "lesson":
                        intent=new Intent(mActivity,DemoActivity.class);
                        intent.putExtra("from",12).putExtra("lesson_id",headLineList.get(position).getPost_id());
                        break;
                    case "activity":
                        intent=new Intent(mActivity,DemoActivity.class);
                        intent.putExtra("from",13).putExtra("action_id",headLineList.get(position).getPost_id());
                        break;
                        default:
                            // Unrecognised tables values leave intent null, so the click does
                            // nothing.
                            intent=null;
                            break;
                }
                if(intent!=null){
                    startActivity(intent);
                }
            }
        });
        headLineAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the avatar view opens the author's profile; every other child click of a
                // headline row is handled as a like.
                if(view.getId()==R.id.head){//点击头像
                    startActivity(new Intent(mActivity, PersonalDetailActivity.class).putExtra("id",headLineList.get(position).getUid()));
                }else{//点赞
                        // Reads the field that onResume keeps current, so a user who just logged
                        // in can like without recreating the fragment.
                        if(TextUtils.isEmpty(uid)){//未登录
                            startActivity(new Intent(mActivity,LoginActivity.class));
                        }else{
                            praise(position);
                        }
                }
            }
        });
    }

    /**
     * 设置推荐用户view
     */
    private void setRecommand() {
        LinearLayoutManager manager=new LinearLayoutManager(mActivity);
        // Horizontal strip of recommended users.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvRecommand.setLayoutManager(manager);
        rvRecommand.setNestedScrollingEnabled(false);
        recommandAdapter=new RecommandAdapter(userList);
        rvRecommand.setAdapter(recommandAdapter);
        recommandAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(mActivity, PersonalDetailActivity.class);
                intent.putExtra("id",userList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    private void setInterlocutionAdapter() {
        // Horizontal, non-reversed layout for the Q&A cards.
        rvInterlocution.setLayoutManager(new LinearLayoutManager(mActivity,LinearLayoutManager.HORIZONTAL,false));
        rvInterlocution.setNestedScrollingEnabled(false);
        interlocutionAdapter=new InterlocutionAdapter(R.layout.layout_interlocution_home,interlocutionList);
        rvInterlocution.setAdapter(interlocutionAdapter);
        interlocutionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(mActivity,InterLocutionDetailActivity.class);
                intent.putExtra("id",interlocutionList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 获取头条列表
     */
    public void getHeadLine() {
        Map<String, String> params = new HashMap<>();
        // Sent even when empty, i.e. when no user is logged in.
        params.put("uid",uid);
        MyStringRequset.post("http://app-server.example/LoveBump/index.php?g=Index&m=Index&a=headline", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                // onDestroy nulls the list, so a response arriving after destruction is dropped
                // here.
                if(headLineList==null) return;
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // optString yields "" when status is absent, so only an explicit "1" counts as
                    // success.
                    if("1".equals(jsonObject.optString("status"))){
                        JSONArray array=jsonObject.optJSONArray("data");
                        // Cleared before refilling so repeated loads from initData and onResume do
                        // not append duplicates.
                        headLineList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is taken back as a JSON string and parsed by Gson
                            // into a HeadLine.
                            HeadLine line=new Gson().fromJson(array.optString(i),HeadLine.class);
                            headLineList.add(line);
                        }
                        headLineAdapter.notifyDataSetChanged();
                    }else{
                        // Unlike the other loaders, a non-success status empties the headline list
                        // rather than keeping the previous rows.
                        headLineList.clear();
                        headLineAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        },mActivity);

    }

    /**
     * 获取推荐的大咖
     */
    public void getRecommand() {
        // Uses the overload without a parameter map; no uid is sent.
        MyStringRequset.post("http://app-server.example/LoveBump/index.php?g=Index&m=Index&a=res",new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                if(userList==null) return;
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    if("1".equals(jsonObject.optString("status"))){
                        JSONArray array=jsonObject.optJSONArray("data");
                        userList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            User user=new Gson().fromJson(array.optString(i),User.class);
                            userList.add(user);
                        }
                        recommandAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        },mActivity);
    }

    /**
     * 查询服务端通知，有则弹窗，关闭弹窗后退出应用
     */
    private void getBad() {
        // Uses a GET to a different host from the other requests.
        MyStringRequset.get("http://203.0.113.10/huai/index.php?g=Api&m=Home&a=lovebump",new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // On status "1", the dialog shows a title from resources and the server's data
                    // string as its content.
                    if("1".equals(jsonObject.optString("status"))){
                        CustomDialog dialog=CustomDialog.getInstance(mActivity);
                        dialog.setsTitle(getString(R.string.tip3));
                        dialog.setsContent(jsonObject.optString("data"));
                        // Both buttons dismiss the dialog and end the process, so once it is shown
                        // the app does not continue.
                        dialog.setListener(new CustomDialog.CustomDialogListener() {
                            @Override
                            public void onSure() {
                                dialog.relieve();
                               // System.exit(0) terminates the whole process, not just this
                               // fragment.
                               System.exit(0);
                            }

                            @Override
                            public void onCancel() {
                                dialog.relieve();
                                System.exit(0);
                            }
                        });
                        dialog.display();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        },mActivity);
    }

    /**
     * 获取问答列表
     */
    private void getInterlocution() {
        MyStringRequset.post("http://app-server.example/LoveBump/index.php?g=Index&m=Index&a=problem",new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                if(interlocutionList==null) return;
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    if("1".equals(jsonObject.optString("status"))){
                        JSONArray array=jsonObject.optJSONArray("data");
                        // Same clear-then-refill pattern as the headline loader; a non-success
                        // status leaves the old items in place.
                        interlocutionList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            Interlocation interlocation=new Gson().fromJson(array.optString(i),Interlocation.class);
                            interlocutionList.add(interlocation);
                        }
                        interlocutionAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        },mActivity);

    }

    /**
     * 点赞
     * @param position
     */
    private void praise(final int position){
        // Sized for the three parameters added below.
        Map<String,String> params=new HashMap<>(3);
        params.put("type_id",headLineList.get(position).getPost_id());
        params.put("uid",uid);
        // Captured as a final local so the callback applies the count rule for this item's type
        // even if the list changes later.
        final String tables=headLineList.get(position).getTables();
        // Only "invit" maps to type "posts"; every other tables value, including "game" and
        // "activity", is sent as "lesson".
        if(TextUtils.equals("invit",tables)){
            params.put("type","posts");
        }else{
            params.put("type","lesson");
        }
        MyStringRequset.post("http://app-server.example/LoveBump/index.php?g=Forpublic&m=Index&a=like_comment",params,new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                // Guards against a response arriving after onDestroy.
                if(headLineList==null) return;
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    if("1".equals(jsonObject.optString("status"))){
                        int likesNum;
                        // The two types keep their count in differently named fields; e.g. an
                        // "invit" row with likeNum "5" becomes "6" and user_like "1", while other
                        // rows increment like_num instead.
                        if(TextUtils.equals("invit",tables)){
                            likesNum=Integer.parseInt(headLineList.get(position).getLikeNum())+1;
                            headLineList.get(position).setLikeNum(String.valueOf(likesNum));
                            headLineList.get(position).setUser_like("1");
                        }else{
                            likesNum=Integer.parseInt(headLineList.get(position).getLike_num())+1;
                            headLineList.get(position).setLike_num(String.valueOf(likesNum));
                            headLineList.get(position).setUser_like("1");
                        }
                        // Rebinds only the liked row instead of the whole list.
                        headLineAdapter.notifyItemChanged(position);
                    }else{
                        // On failure, the response is parsed again and its data string is shown as
                        // a toast.
                        Toast.makeText(mActivity,new JSONObject(result).optString("data"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are silent; the row keeps its previous like state.
            @Override
            public void onError(VolleyError error) {

            }
        },mActivity);
    }

    @Override
    public void onDestroy() {
        // super runs first, then references are cleared so that pending callbacks hit their null
        // checks and return.
        super.onDestroy();
        recommandAdapter=null;
        interlocutionAdapter=null;
        headLineAdapter=null;
        userList=null;
        headLineList=null;
        interlocutionList=null;
    }
}
