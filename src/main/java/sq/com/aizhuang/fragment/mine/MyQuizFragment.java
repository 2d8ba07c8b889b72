/*
 * Lists the questions a user asked as a paged, lazily loaded list. onLazy fetches page 1 only
 * after initUI has built the list and the fragment is visible. Reaching the end of the list
 * appends later pages through getData(true). Each row shows the question, its content turned from
 * HTML into plain text, and a solved or pending label, and tapping a row opens that question's
 * detail screen. mData is the adapter's backing list, so fetches edit it and then notify the
 * adapter.
 */
package sq.com.aizhuang.fragment.mine;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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
import sq.com.aizhuang.activity.cirlce.InterLocutionDetailActivity;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.PersonalQuiz;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SomeUtils;

//我的提问
public class MyQuizFragment extends BaseFragment {
    private static final String ASK_OR_ANSWER_URL = "http://www.host.example/api/index.php?g=Forpublic&m=Index&a=home_problem";
    private RecyclerView rv;
    private BaseQuickAdapter<PersonalQuiz, BaseViewHolder> adapter;
    private ArrayList<PersonalQuiz> mData;
    /**
     * Id of the user whose questions are shown, from the "id" fragment argument.
     */
    private String uid;
    /**
     * Next page to request: a refresh sends 1, and each fetch that brings items bumps it, so the
     * first load-more asks for page 2.
     */
    private int page = 1;

    private boolean isVisible = false;
    /**
     * Set only after setList has created rv and the adapter, so an earlier visibility callback
     * returns from onLazy without touching them.
     */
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
        isPrepare = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible again, the list is reloaded from page 1.
        if (getUserVisibleHint()) {
            isVisible = true;
            onLazy();
        } else {
            isVisible = false;
        }
    }

    public void onLazy() {
        if (!isPrepare || !isVisible) {
            return;
        }
        // Reset before fetching so the refresh asks for the first page.
        page = 1;
        getData(false);
    }

    @Override
    public void addListener() {

    }

    @Override
    public void initData() {
        onLazy();
    }

    private void setList() {
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new BaseQuickAdapter<PersonalQuiz, BaseViewHolder>
                (R.layout.rv_personal_quiz, mData) {
            @Override
            protected void convert(BaseViewHolder helper, PersonalQuiz item) {
                renderQuiz(helper, item);
            }

            protected void renderQuiz(BaseViewHolder helper, PersonalQuiz item) {
                // Content arrives as HTML and goes through SomeUtils.htmlIntoText before it is
                // shown.
                helper.setText(R.id.problem, item.getProblem()).setText(R.id.content,
                        SomeUtils.htmlIntoText(item.getContent()));
                // An accept value of "1" marks the question as solved; any other value, null
                // included, shows it as pending.
                if ("1".equals(item.getAccept())) {
                    helper.setText(R.id.state, "已解决");
                } else {
                    helper.setText(R.id.state, "待解决");
                }
            }
        };
        rv.setAdapter(adapter);
        adapter.setEmptyView(R.layout.layout_empty, (ViewGroup) rv.getParent());
        adapter.disableLoadMoreIfNotFullPage(rv);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The fetch waits 1500 ms, so the load-more footer stays visible before the next
                // page is requested.
                rv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(true);
                    }
                }, 1500);
            }
        }, rv);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mData to get the question id passed to
                // InterLocutionDetailActivity.
                startActivity(new Intent(mActivity, InterLocutionDetailActivity.class).
                        putExtra("id", mData.get(position).getId()));
            }
        });
    }

    /**
     * Fetches one page for uid and either appends it to mData (load-more) or replaces mData with
     * it (refresh). Status "2" ends paging during load-more, while other statuses and bad JSON
     * change nothing.
     */
    private void getData(final boolean isLoadMore) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("page", String.valueOf(page));
        MyStringRequset.post(ASK_OR_ANSWER_URL, params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    if ("1".equals(res.optString("status"))) {
                        JSONArray data = res.optJSONArray("data");
                        if (isLoadMore) {
                            // An empty page during load-more ends paging without bumping page.
                            if (data.length() == 0) {
                                adapter.loadMoreEnd(true);
                            } else {
                                for (int i = 0; i < data.length(); i++) {
                                    mData.add(new Gson().fromJson(data.optString(i), PersonalQuiz.class));
                                }
                                // Only the new range is announced: 10 old items plus 5 new make
                                // 15, so the insert starts at index 10 with a count of 5.
                                adapter.notifyItemRangeInserted(mData.size() - data.length(), data.length());
                                adapter.notifyLoadMoreToLoading();
                                adapter.loadMoreComplete();
                                // Bumped only after a page has arrived, so a failed request
                                // retries the same page number.
                                page++;
                            }
                        } else {
                            // A refresh discards the old rows and refills from page 1, after which
                            // page becomes 2.
                            mData.clear();
                            for (int i = 0; i < data.length(); i++) {
                                mData.add(new Gson().fromJson(data.optString(i), PersonalQuiz.class));
                            }
                            adapter.notifyDataSetChanged();
                            page++;
                        }
                    } else if ("2".equals(res.optString("status"))) {
                        // On a refresh, status "2" leaves the rows already shown as they are.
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
}
