/*
 * Runs a keyword search screen that queries three server endpoints in parallel and shows
 * SearchBallGym, Videos and HomeList results in their own lists, each with a header and a count
 * footer. Past queries are kept as one comma-joined string in a disk cache opened through
 * GlideCacheUtil. initData splits that string into historyList for the tag layout, and each new
 * query is appended to a StringBuffer that is written back whole. Submitting from the keyboard or
 * tapping a tag resets the three page counters, clears the lists and fires search1, search2 and
 * search3; tapping a footer loads the next page of that section only. When the screen is started
 * with the boolean extra "Web", a query is handed to DemoActivity instead.
 */
package sq.com.aizhuang.activity.home;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.activity.cirlce.PostDetailActivity;
import sq.com.aizhuang.adapter.HomeListAdapter;
import sq.com.aizhuang.adapter.SearchBallGymAdapter;
import sq.com.aizhuang.adapter.SearchVideoAdapter;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.HomeList;
import sq.com.aizhuang.bean.SearchBallGym;
import sq.com.aizhuang.bean.Videos;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.GlideCacheUtil;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.view.CustomDialog;
import sq.com.aizhuang.view.flowlayout.FlowLayout;
import sq.com.aizhuang.view.flowlayout.TagAdapter;
import sq.com.aizhuang.view.flowlayout.TagFlowLayout;

/**
 * Setup is split across initUI, initData and addListener, and all registered clicks arrive through
 * handleClick.
 */
public class SearchActivity extends BaseActivity {
    private EditText et;
    private ImageView ivClear;
    private TextView cancel;
    private ImageView iv;
    private TagFlowLayout list;
    private LinearLayout history;
    private RecyclerView rv1, rv2, rv3;

    /**
     * Key under which the whole history string is stored in the disk cache; initData reads it,
     * each new query writes it, and the delete dialog removes it.
     */
    private static final String SEARCH_HISTORY = "search_history";
    private GlideCacheUtil util;
    /**
     * Raw stored history as read in initData, for example "a,b,"; it can be null when nothing has
     * been saved, which initData checks before using it.
     */
    private String cache = "";
    /**
     * Mirror of the stored string that new queries are appended to; it is written back whole on
     * every addition and emptied after a successful delete so deleted entries are not saved again.
     */
    private StringBuffer buffer;
    /**
     * Entries shown as tags; the list is handed to the TagAdapter and afterwards changed in place,
     * followed by notifyDataChanged, rather than replaced.
     */
    private ArrayList<String> historyList;
    private TagAdapter<String> adapter;
    private ArrayList<SearchBallGym> mData1;
    private ArrayList<Videos> mData2;
    private ArrayList<HomeList> mData3;
    private SearchBallGymAdapter adapter1;
    private SearchVideoAdapter adapter2;
    private HomeListAdapter adapter3;
    /**
     * Next page to request for each section. Each starts at 1 and is reset to 1 on every new
     * query; the first request omits the page parameter and each successful response increments
     * the counter, so the first footer tap asks for page 2.
     */
    private int page1 = 1, page2 = 1, page3 = 1;

    /**
     * Shared empty-state view for all three sections; any successful first-page response hides it.
     */
    private View empty;
    private TextView header1, header2, header3;
    private TextView footer1, footer2, footer3;

    @Override
    public int setView() {
        return R.layout.activity_search;
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_clear:
                et.setText("");
                break;
            case R.id.cancel:
                // Cancel works in two steps: from the results it returns to the history view, and
                // only when history is already showing does it close the screen.
                if (history.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    header1.setVisibility(View.GONE);
                    header2.setVisibility(View.GONE);
                    header3.setVisibility(View.GONE);
                    footer1.setVisibility(View.GONE);
                    footer2.setVisibility(View.GONE);
                    footer3.setVisibility(View.GONE);
                    rv1.setVisibility(View.GONE);
                    rv2.setVisibility(View.GONE);
                    rv3.setVisibility(View.GONE);
                    empty.setVisibility(View.GONE);
                    history.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv:
                // Asks for confirmation before the stored history is wiped.
                final CustomDialog dialog = CustomDialog.getInstance(this);
                dialog.setsTitle(getString(R.string.tip3));
                dialog.setsContent("确定删除历史记录吗？");
                dialog.setListener(new CustomDialog.CustomDialogListener() {
                    @Override
                    public void onSure() {
                        dialog.relieve();
                        // The in-memory list and buffer are cleared only if the cache removal
                        // reports success, so a failed removal leaves both matching what is still
                        // on disk.
                        if (util.remove(SEARCH_HISTORY)) {
                            historyList.clear();
                            // Emptying the buffer matters: later appends then start from an empty
                            // string instead of saving the deleted entries again.
                            buffer.setLength(0);
                            adapter.notifyDataChanged();
                            showShort("删除成功！");
                        }
                    }

                    @Override
                    public void onCancel() {
                        dialog.relieve();
                    }
                });
                dialog.display();
                break;
            // Footer taps fetch the next page of one section and append it, leaving the other two
            // sections untouched.
            case R.id.footer1:
                search1(true);
                break;
            case R.id.footer2:
                search2(true);
                break;
            case R.id.footer3:
                search3(true);
                break;
        }
    }

    @Override
    public void initUI() {
        // When the light-mode call returns 0 the status bar is made translucent with alpha 50;
        // otherwise it is set to opaque white.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat
                    .getColor(this, R.color.color_FFFFFF));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        et = (EditText) findViewById(R.id.et_search);
        ivClear = (ImageView) findViewById(R.id.iv_search_clear);
        cancel = (TextView) findViewById(R.id.cancel);
        iv = (ImageView) findViewById(R.id.iv);
        list = (TagFlowLayout) findViewById(R.id.list);
        history = (LinearLayout) findViewById(R.id.history);
        rv1 = (RecyclerView) findViewById(R.id.rv1);
        rv2 = (RecyclerView) findViewById(R.id.rv2);
        rv3 = (RecyclerView) findViewById(R.id.rv3);
        empty = findViewById(R.id.empty);
        header1 = (TextView) findViewById(R.id.header1);
        header2 = (TextView) findViewById(R.id.header2);
        header3 = (TextView) findViewById(R.id.header3);
        footer1 = (TextView) findViewById(R.id.footer1);
        footer2 = (TextView) findViewById(R.id.footer2);
        footer3 = (TextView) findViewById(R.id.footer3);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The lists are created before setList and setRecyclerView because both hand these same
        // instances to their adapters.
        historyList = new ArrayList<>();
        mData1 = new ArrayList<>();
        mData2 = new ArrayList<>();
        mData3 = new ArrayList<>();

        setList();
        setRecyclerView();

        // The cache must be open before initData reads the history string and before any save,
        // flush or close call on util.
        util = GlideCacheUtil.getInstance();
        util.open(this, "disklrucache");
    }

    private void setRecyclerView() {
        rv1.setLayoutManager(new LinearLayoutManager(this));
        rv2.setLayoutManager(new LinearLayoutManager(this));
        rv3.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off on all three lists so they do not take part in nested
        // scrolling with a scrolling parent.
        rv1.setNestedScrollingEnabled(false);
        rv2.setNestedScrollingEnabled(false);
        rv3.setNestedScrollingEnabled(false);

        // Each adapter is built over its data list; the search callbacks fill those lists in place
        // and then call notifyDataSetChanged.
        adapter1 = new SearchBallGymAdapter(mData1);
        adapter2 = new SearchVideoAdapter(mData2);
        adapter3 = new HomeListAdapter(mData3);
        rv1.setAdapter(adapter1);
        rv2.setAdapter(adapter2);
        rv3.setAdapter(adapter3);

        // Item clicks open a detail screen keyed by the tapped item's id; the position indexes
        // straight into the backing list, so that list must match what the adapter shows.
        adapter1.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startActivity(getIntent(DemoActivity.class).putExtra("from", 22).putExtra("id", mData1.get(position).getId()));
            }
        });
        adapter2.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Video items also pass their type, with the id sent under the "lesson_id" key.
                startActivity(getIntent(DemoActivity.class).putExtra("from", 12).putExtra("lesson_id", mData2.get(position).getId()).putExtra("type", mData2.get(position).getType()));
            }
        });
        adapter3.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startActivity(getIntent(PostDetailActivity.class).putExtra("id", mData3.get(position).getId()));
            }
        });
    }

    private void setList() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        // The adapter is stored in the field as it is set, so later code can call
        // notifyDataChanged after changing historyList.
        list.setAdapter(adapter = new TagAdapter<String>(historyList) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                View view = inflater.inflate(R.layout.rv_flow_history, list, false);
                TextView label = view.findViewById(R.id.label);
                // An empty or null entry leaves the label with whatever text the layout gives it.
                if (!TextUtils.isEmpty(o)) {
                    label.setText(o);
                }
                return view;
            }
        });
        list.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tapping a tag reruns that query; it is already in history, so nothing is
                // appended or saved here.
                et.setText(historyList.get(position));
                // With the "Web" extra the query is handed to DemoActivity and no local search
                // runs.
                if (getIntent().getBooleanExtra("Web", false)) {
                    startActivity(getIntent(DemoActivity.class).putExtra("from", 26).putExtra("search", et.getText().toString()));
                } else {
                    if (history.getVisibility() == View.VISIBLE) history.setVisibility(View.GONE);
                    // Counters go back to 1 and all lists are cleared before the three requests
                    // start, so results from an earlier query are not mixed in.
                    page1 = page2 = page3 = 1;
                    mData1.clear();
                    mData2.clear();
                    mData3.clear();
                    search1(false);
                    search2(false);
                    search3(false);
                }
                return true;
            }
        });
    }

    @Override
    public void initData() {
        // Reads the stored string; null or empty means there is no history.
        cache = util.getString(SEARCH_HISTORY);
        // new entries are appended to the stored history
        buffer = new StringBuffer(cache == null ? "" : cache);
        historyList.clear();
        if (!TextUtils.isEmpty(cache)) {
            // Splitting drops trailing empty strings, so the stored form "a,b," yields the two
            // tags a and b; a single saved entry "a," also contains a comma and yields one tag.
            if (cache.contains(",")) {
                Collections.addAll(historyList, cache.split(","));
            } else {
                // Only reached when the stored text has no comma at all, in which case the whole
                // string is one entry.
                historyList.add(cache);
            }
            adapter.notifyDataChanged();
        }
    }

    @Override
    public void addListener() {
        ivClear.setOnClickListener(this);
        cancel.setOnClickListener(this);
        iv.setOnClickListener(this);
        footer1.setOnClickListener(this);
        footer2.setOnClickListener(this);
        footer3.setOnClickListener(this);
        // Single-line mode with the search IME action makes the keyboard show a search key, which
        // reports IME_ACTION_SEARCH to the listener below.
        et.setSingleLine(true);
        et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (getIntent().getBooleanExtra("Web", false)) {
                        // This path passes the untrimmed text and does not record the query in
                        // history.
                        startActivity(getIntent(DemoActivity.class).putExtra("from", 26).putExtra("search", et.getText().toString()));
                    } else {
                        if (history.getVisibility() == View.VISIBLE) history.setVisibility(View.GONE);
                        // Only a non-empty trimmed query that is not already listed is recorded;
                        // for example, buffer "a,b," plus query " c " becomes "a,b,c," and is
                        // saved whole.
                        if (!TextUtils.isEmpty(et.getText().toString().trim()) && !historyList.contains(et.getText().toString().trim())) {
                            buffer.append(et.getText().toString().trim()).append(",");
                            util.saveString(SEARCH_HISTORY, buffer.toString());
                            historyList.add(et.getText().toString().trim());
                            adapter.notifyDataChanged();
                        }
                        // The searches run even when nothing was recorded, including for an empty
                        // query.
                        page1 = page2 = page3 = 1;
                        mData1.clear();
                        mData2.clear();
                        mData3.clear();
                        search1(false);
                        search2(false);
                        search3(false);
                    }
                    return true;
                }
                // Other editor actions return false so their default handling still applies.
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        // Flushes pending cache writes whenever the screen leaves the foreground, so saved history
        // reaches disk before the process may be stopped.
        util.flush();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closes the cache opened in initUI; the fields are nulled afterwards, so no code may use
        // util or buffer past this point.
        util.close();
        util = null;
        buffer = null;
        super.onDestroy();
    }

    /**
     * Searches SearchBallGym results for the trimmed query and also sends the saved location;
     * isMore chooses between appending the next page and replacing the first page.
     */
    private void search1(final boolean isMore) {
        HashMap<String, String> params = new HashMap<>();
        // First-page requests leave out the page parameter entirely.
        if (isMore) {
            params.put("page", String.valueOf(page1));
        }
        params.put("keyword", et.getText().toString().trim());
        // Location falls back to fixed default coordinates when none is stored; stored values must
        // be Strings for these casts to succeed.
        params.put("lng", (String) SharePreferenceUtils.get(this, "lng", "120.111225"));
        params.put("lat", (String) SharePreferenceUtils.get(this, "lat", "30.335641"));
        MyStringRequset.post("http://www.api.example/app/index.php?g=Index&m=Index&a=indexSearch", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only a status of "1" counts as success; any other status is handled as no
                    // results.
                    if ("1".equals(json.optString("status"))) {
                        JSONObject data = json.optJSONObject("data");
                        JSONArray array = data.optJSONArray("list");
                        // Paging appends to the existing list and leaves the header, footer and
                        // empty view as they are.
                        if (isMore) {
                            for (int k = 0; k < array.length(); k++) {
                                mData1.add(new Gson().fromJson(array.optString(k), SearchBallGym.class));
                            }
                            adapter1.notifyDataSetChanged();
                        } else {
                            header1.setVisibility(View.VISIBLE);
                            footer1.setVisibility(View.VISIBLE);
                            rv1.setVisibility(View.VISIBLE);
                            empty.setVisibility(View.GONE);
                            // The footer shows the total count reported by the server, not the
                            // number of items in this response.
                            footer1.setText("相关球房" + data.optString("count") + "个");
                            // Clearing again here limits the list to this response even if another
                            // first-page response for the same section arrived earlier.
                            mData1.clear();
                            for (int k = 0; k < array.length(); k++) {
                                mData1.add(new Gson().fromJson(array.optString(k), SearchBallGym.class));
                            }
                            adapter1.notifyDataSetChanged();
                        }
                        // Advances after every success, so the next footer tap requests the
                        // following page.
                        page1++;
                    } else {
                        if (isMore) {
                            showShort(getString(R.string.more_empty_tip));
                        } else {
                            rv1.setVisibility(View.GONE);
                            header1.setVisibility(View.GONE);
                            footer1.setVisibility(View.GONE);
                            // The empty view appears only if none of the three lists holds data
                            // when this failure arrives; because the three requests finish in any
                            // order, a later success from another section hides it again.
                            if (mData1.size() == 0 && mData2.size() == 0 && mData3.size() == 0 && View.GONE == empty.getVisibility()) {
                                empty.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is logged and leaves the screen as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, this);
    }

    /**
     * Follows the same flow as search1 for Videos results, without location parameters, advancing
     * page2 and filling the video section.
     */
    private void search2(final boolean isMore) {
        HashMap<String, String> params = new HashMap<>();
        if (isMore) {
            params.put("page", String.valueOf(page2));
        }
        params.put("keyword", et.getText().toString().trim());
        MyStringRequset.post("http://www.api.example/app/index.php?g=Index&m=Index&a=videoSearch", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if ("1".equals(json.optString("status"))) {
                        JSONObject data = json.optJSONObject("data");
                        JSONArray array = data.optJSONArray("list");
                        if (isMore) {
                            for (int k = 0; k < array.length(); k++) {
                                mData2.add(new Gson().fromJson(array.optString(k), Videos.class));
                            }
                            adapter2.notifyDataSetChanged();
                        } else {
                            rv2.setVisibility(View.VISIBLE);
                            header2.setVisibility(View.VISIBLE);
                            footer2.setVisibility(View.VISIBLE);
                            empty.setVisibility(View.GONE);
                            // The footer carries the server's video count.
                            footer2.setText("相关视频" + data.optString("count") + "个");
                            mData2.clear();
                            for (int k = 0; k < array.length(); k++) {
                                mData2.add(new Gson().fromJson(array.optString(k), Videos.class));
                            }
                            adapter2.notifyDataSetChanged();
                        }
                        page2++;
                    } else {
                        if (isMore) {
                            showShort(getString(R.string.more_empty_tip));
                        } else {
                            rv2.setVisibility(View.GONE);
                            header2.setVisibility(View.GONE);
                            footer2.setVisibility(View.GONE);
                            // Same shared empty-state rule as in search1.
                            if (mData1.size() == 0 && mData2.size() == 0 && mData3.size() == 0 && View.GONE == empty.getVisibility()) {
                                empty.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, this);
    }

    /**
     * Follows the same flow for HomeList results, whose items open PostDetailActivity when tapped,
     * advancing page3.
     */
    private void search3(final boolean isMore) {
        HashMap<String, String> params = new HashMap<>();
        if (isMore) {
            params.put("page", String.valueOf(page3));
        }
        params.put("keyword", et.getText().toString().trim());
        MyStringRequset.post("http://www.api.example/app/index.php?g=Index&m=Index&a=invitSearch", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if ("1".equals(json.optString("status"))) {
                        JSONObject data = json.optJSONObject("data");
                        JSONArray array = data.optJSONArray("list");
                        if (isMore) {
                            for (int k = 0; k < array.length(); k++) {
                                mData3.add(new Gson().fromJson(array.optString(k), HomeList.class));
                            }
                            adapter3.notifyDataSetChanged();
                        } else {
                            rv3.setVisibility(View.VISIBLE);
                            header3.setVisibility(View.VISIBLE);
                            footer3.setVisibility(View.VISIBLE);
                            empty.setVisibility(View.GONE);
                            // The footer carries the server's post count.
                            footer3.setText("相关帖子" + data.optString("count") + "个");
                            mData3.clear();
                            for (int k = 0; k < array.length(); k++) {
                                mData3.add(new Gson().fromJson(array.optString(k), HomeList.class));
                            }
                            adapter3.notifyDataSetChanged();
                        }
                        // The counter advances only on success, so a failed page request is asked
                        // for again with the same page on the next tap.
                        page3++;
                    } else {
                        if (isMore) {
                            showShort(getString(R.string.more_empty_tip));
                        } else {
                            rv3.setVisibility(View.GONE);
                            header3.setVisibility(View.GONE);
                            footer3.setVisibility(View.GONE);
                            // Same shared empty-state rule as in search1.
                            if (mData1.size() == 0 && mData2.size() == 0 && mData3.size() == 0 && View.GONE == empty.getVisibility()) {
                                empty.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, this);
    }
}
