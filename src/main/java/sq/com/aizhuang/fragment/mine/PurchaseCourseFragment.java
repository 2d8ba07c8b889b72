/*
 * Shows the signed-in user's purchased courses as a list and opens a course screen when a row is
 * tapped. initUI reads the stored uid, creates the list and attaches an adapter that binds each
 * Videos row. initData then posts the uid to the server, rebuilds the list from the "data" array
 * and refreshes the adapter. getData uses both uid and adapter, so initUI must have run before
 * initData.
 */
package sq.com.aizhuang.fragment.mine;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.Videos;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.SomeUtils;

public class PurchaseCourseFragment extends BaseFragment {
    private RecyclerView rv;
    /**
     * The adapter, bindVideo and the click listener all read this one list instance, so it is
     * changed in place with clear and add, never replaced.
     */
    private ArrayList<Videos> mData;
    private String uid;
    private BaseQuickAdapter<Videos, BaseViewHolder> adapter;

    @Override
    public void initUI() {
        rv = findView(R.id.rv);
        // Falls back to an empty string when no uid is stored, and that empty value is still sent
        // in the request.
        uid=(String) SharePreferenceUtils.get(mActivity,"uid","");
        mData=new ArrayList<>();
        setList();
    }

    private void setList() {
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter is assigned inside the call so that setEmptyView and notifyDataSetChanged
        // can reach it later.
        rv.setAdapter(adapter = new BaseQuickAdapter<Videos, BaseViewHolder>(R.layout.rv_purchase_video,mData) {
            @Override
            protected void convert(BaseViewHolder helper, Videos item) {
                bindVideo(helper,item);
            }

            protected void bindVideo(BaseViewHolder holder, Videos videos) {
                holder.setText(R.id.title, videos.getClass_name())
                        .setText(R.id.time,videos.getTime());
                // Skips the image load once the activity is finishing, and gives Glide the
                // application context rather than the activity.
                if( !mActivity.isFinishing()) {
                    Glide.with(mActivity.getApplicationContext())
                            .load(videos.getClass_cover())
                            .error(R.drawable.icon_empty)
                            .into((ImageView) holder.getView(R.id.cover));
                }
                // Type "2" rows hide the text body and show the lesson count instead, for example
                // "共5节" when class_num is 5. All other types show class_info converted from HTML.
                if("2".equals(videos.getType())){
                    holder.setGone(R.id.content,false)
                            .setGone(R.id.taoke,true)
                            .setText(R.id.num,"共"+videos.getClass_num()+"节");
                }else{
                    holder.setGone(R.id.content,true)
                            .setGone(R.id.taoke,false)
                            .setText(R.id.content,SomeUtils.htmlIntoText(videos.getClass_info()));
                }
                // hide the divider below the last item
                if (holder.getLayoutPosition() == mData.size() - 1){
                    holder.setGone(R.id.divider, false);
                }else{
                    // Shown explicitly because row holders are recycled, and one reused from the
                    // last position would otherwise keep its divider hidden.
                    holder.setGone(R.id.divider, true);
                }
            }
        });
        // Appears whenever mData is empty, which includes the time before the response arrives and
        // any failed or non-"1" response.
        adapter.setEmptyView(R.layout.layout_empty, (ViewGroup) rv.getParent());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {                //视频条目点击
                // The position indexes mData directly, so the list must match what the adapter
                // shows.
                startActivity(new Intent(mActivity, DemoActivity.class)
                        .putExtra("from",12)
                        .putExtra("type",mData.get(position).getType())
                        .putExtra("lesson_id",mData.get(position).getId()));
            }
        });
    }

    @Override
    public void addListener() {

    }

    @Override
    public int setView() {
        return R.layout.fragment_purchased;
    }

    @Override
    public void initData() {
        getData();
    }

    private void getData(){
        HashMap<String, String> map = new HashMap<>();
        map.put("uid",uid);
        MyStringRequset.post("http://www.api.example/app/index.php?g=Lesson&m=Index&a=MyBuyLeson",
                map, new VolleyCallbackHandler() {
                    @Override
                    public void onSuccess(String o) {
                        try {
                            JSONObject object = new JSONObject(o);
                            String code = object.optString("status");
                            // Only status "1" updates the list. Any other status, or a call to the
                            // empty onError, leaves the previous rows on screen.
                            if ("1".equals(code)) {
                                JSONArray array = object.optJSONArray("data");
                                // Clearing first makes repeated calls replace the rows instead of
                                // appending duplicates.
                                mData.clear();
                                for (int i=0 ;i<array.length();i++){
                                    // Each array element is read back as a JSON string and parsed
                                    // by Gson into a Videos object.
                                    mData.add(new Gson().fromJson(array.optString(i),Videos.class));
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged and the list stays as it was.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {

                    }
                }, mActivity);
    }
}
