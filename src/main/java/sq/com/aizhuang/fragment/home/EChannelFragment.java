/*
 * Builds one scrolling list for a home tab by chaining four POST requests: hot screens, hot live
 * rooms, teaching videos and game videos. Each request's success handler appends its section to
 * mData and then starts the next request. Rows are told apart by an integer type, and the click
 * listeners send each type to a detail, profile, live-room or "more" screen. The teaching and game
 * sections each end in a footer row that loads further pages in place, and once the server stops
 * reporting success it folds the extra rows away again. Index fields record where each footer
 * sits, so that inserts and removals in the teaching section can shift the game section's indices.
 */
package sq.com.aizhuang.fragment.home;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.MainActivity;
import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.MoreGoActivity;
import sq.com.aizhuang.activity.home.VideoDetailActivity;
import sq.com.aizhuang.activity.live.LiveRoomActivity;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.adapter.EChannelAdapter;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.EChannel;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;

public class EChannelFragment extends BaseFragment {
    /**
     * Rows in display order, handed to the adapter; each change below is followed by a matching
     * notify call so the list and the RecyclerView stay in step.
     */
    private ArrayList<EChannel> mData;
    /**
     * Parsed screen entries, all wrapped together in the single type 1 row.
     */
    private ArrayList<EChannel.Screen> screens;
    private EChannelAdapter adapter;
    /**
     * Next page to request for each section; page 1 comes with the initial load, so load-more
     * starts at 2 and collapsing resets the counter to 2.
     */
    private int teachingPage = 1;
    private int gamePage = 1;
    /**
     * Index of each section's footer (type 6) while folded; extra pages are inserted at this
     * index, which pushes the footer down.
     */
    private int teachingFoldedPos = 0;
    private int gameFoldedPos = 0;
    /**
     * Index of each footer after its section has run out of pages; the difference from the folded
     * index is the number of extra rows to remove on collapse.
     */
    private int teachingUnfoldedPos = 0;
    private int gameUnfoldedPos = 0;
    private Gson gson;

    @Override
    public int setView() {
        return R.layout.fragment_echannel;
    }

    @Override
    public void initUI() {
        RecyclerView rv = findView(R.id.rv);
        mData = new ArrayList<>();
        screens = new ArrayList<>();
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        gson = ((MainActivity) mActivity).gson;
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new EChannelAdapter(mData);
        rv.setAdapter(adapter);
        // Set last so onLazy cannot start the requests before the adapter exists.
        isPrepare = true;
    }

    @Override
    public void initData() {
        // onLazy returns early unless the tab is also visible; whichever of this call and
        // setUserVisibleHint first finds both flags set starts the load.
        onLazy();
    }

    @Override
    public void addListener() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Routing depends on the row type and, for teaching and game rows, on which child
                // view was tapped; rows of any other type ignore child clicks.
                switch (mData.get(position).getType()) {
                    // Section header row: opens the list of live rooms.
                    case 0:
                        startActivity(new Intent(mActivity, MoreGoActivity.class)
                                .putExtra("from", "live"));
                        break;
                    // Live room row: a child click opens the host's profile, while a tap on the
                    // row itself enters the room.
                    case 3:
                        startActivity(new Intent(mActivity, PersonalDetailActivity.class)
                                .putExtra("id", mData.get(position).getUid()));
                        break;
                    case 4:
                        if (view.getId() == R.id.head) {
                            startActivity(new Intent(mActivity, PersonalDetailActivity.class)
                                    .putExtra("id", mData.get(position).getUid()));
                        } else if (view.getId() == R.id.more) {
                            startActivity(new Intent(mActivity, MoreGoActivity.class)
                                    .putExtra("from", "video_teaching")
                                    .putExtra("id", mData.get(position).getUid())
                                    .putExtra("user", mData.get(position).getUser_name()));
                        } else if (view.getId() == R.id.title1 || (view.getId() == R.id.cover1)) {
                            startActivity(new Intent(mActivity, VideoDetailActivity.class)
                                    .putExtra("id", mData.get(position).getTeaching().get(0).getId())
                                    .putExtra("from", "teaching"));
                        } else {
                            // Any other child of a teaching row is treated as the second card, so
                            // the row's teaching list needs at least two entries or get(1) throws.
                            startActivity(new Intent(mActivity, VideoDetailActivity.class)
                                    .putExtra("id", mData.get(position).getTeaching().get(1).getId())
                                    .putExtra("from", "teaching"));
                        }
                        break;
                    case 5:
                        if (view.getId() == R.id.more) {
                            // Game rows pass their own id and title, where teaching rows pass the
                            // uploader's uid and name.
                            startActivity(new Intent(mActivity, MoreGoActivity.class)
                                    .putExtra("from", "video_game")
                                    .putExtra("id", mData.get(position).getId())
                                    .putExtra("user", mData.get(position).getTitle()));
                        } else if (view.getId() == R.id.title1 || (view.getId() == R.id.cover1)) {
                            startActivity(new Intent(mActivity, VideoDetailActivity.class)
                                    .putExtra("id", mData.get(position).getList().get(0).getVideo_id())
                                    .putExtra("from", "game"));
                        } else {
                            startActivity(new Intent(mActivity, VideoDetailActivity.class)
                                    .putExtra("id", mData.get(position).getList().get(1).getVideo_id())
                                    .putExtra("from", "game"));
                        }
                        break;
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter adapter, View view, int position) {
                // Type 6 rows are the section footers; pos 0 marks the teaching footer and pos 1
                // the game footer.
                if (mData.get(position).getType() == 3) {
                    LiveRoomActivity.startAudience(mActivity, mData.get(position).getRoom_number(), mData.get(position).getPullurl(),true);
                } else if (mData.get(position).getType() == 6) {
                    // isLoad true means the section has run out of pages and is showing its extra
                    // rows, so a tap collapses it; false means a tap fetches the next page.
                    if (mData.get(position).isLoad()) {
                        if (mData.get(position).getPos() == 0) {
                            // Removing at the same index repeatedly deletes the extra rows and
                            // leaves the footer back at teachingFoldedPos. Example: footer folded
                            // at 10, three rows loaded, footer now at 13; three removals at index
                            // 10 bring it back to 10.
                            for (int i = 0; i < teachingUnfoldedPos - teachingFoldedPos; i++) {
                                mData.remove(teachingFoldedPos);
                            }
                            adapter.notifyItemRangeRemoved(teachingFoldedPos, teachingUnfoldedPos - teachingFoldedPos);
                            mData.get(teachingFoldedPos).setLoad(false);
                            adapter.notifyItemChanged(teachingFoldedPos);
                            // The game section lies below the teaching section, so its indices
                            // move up by the number of rows removed (3 in the example above).
                            gameFoldedPos = gameFoldedPos - (teachingUnfoldedPos - teachingFoldedPos);
                            gameUnfoldedPos = gameUnfoldedPos - (teachingUnfoldedPos - teachingFoldedPos);
                            // The next load-more fetches page 2 again, because the removed pages
                            // are no longer in the list.
                            teachingPage = 2;
                        } else {
                            // The game section comes last, so collapsing it shifts no other
                            // section's indices.
                            for (int i = 0; i < gameUnfoldedPos - gameFoldedPos; i++) {
                                mData.remove(gameFoldedPos);
                            }
                            adapter.notifyItemRangeRemoved(gameFoldedPos, gameUnfoldedPos - gameFoldedPos);
                            mData.get(gameFoldedPos).setLoad(false);
                            adapter.notifyItemChanged(gameFoldedPos);
                            gamePage = 2;
                        }
                    } else {
                        if (mData.get(position).getPos() == 0) {
                            // Argument 1 selects the load-more path, which inserts rows instead of
                            // building the section.
                            getTeaching(1);
                        } else {
                            getGame(1);
                        }
                    }
                }
            }
        });
    }

    /**
     * First link of the load chain: it clears mData and rebuilds it from the top, so it must run
     * before getHot, getTeaching(0) and getGame(0) append their sections.
     */
    private void getScreen() {
        // The dialog is hidden only in getGame, at the end of the chain or when that request
        // fails.
        showWaitingDialog("");
        MyStringRequset.post("http://api.example/app/index.php?g=Live&m=Yunxin&a=hot", new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // optString also turns a numeric 1 into "1", so either form of status passes.
                    if ("1".equals(obj.optString("status"))) {
                        JSONArray data = obj.optJSONArray("data");
                        mData.clear();
                        mData.add(new EChannel("热门桌球节目", "", 0));
                        screens.clear();
                        for (int i = 0; i < data.length(); i++) {
                            screens.add(gson.fromJson(data.optString(i),
                                    EChannel.Screen.class));
                        }
                        mData.add(new EChannel(1, screens));
                        adapter.notifyDataSetChanged();
                    }
                    // Called whatever the status, so a refused screen request still lets the rest
                    // of the chain run; only a JSON parse error stops it here.
                    getHot();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, mActivity);
    }

    private void getHot() {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("type", "1");
        MyStringRequset.post("http://api.example/app/index.php?g=Live&m=Yunxin&a=hotLive", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    if ("1".equals(obj.optString("status"))) {
                        JSONArray data = obj.optJSONArray("data");
                        // Blank row with only its type set, placed between sections.
                        EChannel first = new EChannel();
                        first.setType(2);
                        mData.add(first);
                        mData.add(new EChannel("热门直播", "更多", 0));
                        for (int i = 0; i < data.length(); i++) {
                            EChannel channel = gson.fromJson(data.optString(i), EChannel.class);
                            // Type 3 is what the click listeners treat as a live room row.
                            channel.setType(3);
                            mData.add(channel);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Argument 0 selects the initial build of the teaching section.
                    getTeaching(0);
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
     * Loads one page of teaching videos. With method 0 it appends the whole section and continues
     * the chain to getGame(0). With any other value it inserts the page above the teaching footer,
     * or marks that footer fully loaded when the server does not report success.
     */
    private void getTeaching(final int method) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("page", String.valueOf(teachingPage));
        MyStringRequset.post("http://api.example/app/index.php?g=Live&m=Yunxin&a=teaching", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    if ("1".equals(obj.optString("status"))) {
                        JSONArray data = obj.optJSONArray("data");
                        if (method == 0) {
                            EChannel first = new EChannel();
                            first.setType(2);
                            mData.add(first);
                            mData.add(new EChannel("经典教学", "", 0));
                            for (int i = 0; i < data.length(); i++) {
                                EChannel echannel = gson.fromJson(data.optString(i), EChannel.class);
                                echannel.setType(4);
                                mData.add(echannel);
                            }
                            EChannel foot = new EChannel();
                            foot.setType(6);
                            foot.setLoad(false);
                            foot.setPos(0);
                            mData.add(foot);
                            adapter.notifyDataSetChanged();
                            // The footer was just appended, so it is the last row; later pages
                            // will be inserted at this index.
                            teachingFoldedPos = mData.size() - 1;
                            // Started only now, so the game section lands after the teaching rows.
                            getGame(0);
                        } else {
                            for (int i = 0; i < data.length(); i++) {
                                EChannel echannel = gson.fromJson(data.optString(i), EChannel.class);
                                echannel.setType(4);
                                // Inserting at teachingFoldedPos + i keeps the page in server
                                // order above the footer, so teachingFoldedPos itself stays put.
                                mData.add(teachingFoldedPos + i, echannel);
                            }
                            // Every game index lies below this insertion and moves down by the
                            // page size.
                            gameFoldedPos = gameFoldedPos + data.length();
                            gameUnfoldedPos = gameUnfoldedPos + data.length();
                            adapter.notifyItemRangeInserted(teachingFoldedPos, data.length());
                        }
                        // Advanced only when a page arrived; a refused reply leaves the counter as
                        // it was.
                        teachingPage++;
                    } else if (method == 0) {
                        getGame(0);
                    } else {
                        // A non-success reply to load-more means no further pages; the footer's
                        // current index is found by scanning for the type 6 row with pos 0.
                        // Example: folded at 10 with three rows loaded, the scan stops at 13.
                        teachingUnfoldedPos = 0;
                        for (EChannel echannel : mData) {
                            if (echannel.getType() == 6 && echannel.getPos() == 0) {
                                break;
                            } else {
                                teachingUnfoldedPos++;
                            }
                        }
                        // Setting isLoad makes the next tap on this footer collapse the section.
                        mData.get(teachingUnfoldedPos).setLoad(true);
                        adapter.notifyItemChanged(teachingUnfoldedPos);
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
     * Loads one page of game videos, mirroring getTeaching. Method 0 appends the section and a
     * trailing blank row, then ends the chain by hiding the dialog. Any other value inserts the
     * page above the game footer, or marks that footer fully loaded.
     */
    private void getGame(final int method) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("page", String.valueOf(gamePage));
        MyStringRequset.post("http://api.example/app/index.php?g=Live&m=Yunxin&a=gameTitle", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    if ("1".equals(obj.optString("status"))) {
                        JSONArray data = obj.optJSONArray("data");
                        if (method == 0) {
                            EChannel first = new EChannel();
                            first.setType(2);
                            mData.add(first);
                            mData.add(new EChannel("经典赛事", "", 0));
                            for (int i = 0; i < data.length(); i++) {
                                EChannel echannel = gson.fromJson(data.optString(i), EChannel.class);
                                echannel.setType(5);
                                mData.add(echannel);
                            }
                            EChannel foot = new EChannel();
                            foot.setType(6);
                            foot.setLoad(false);
                            foot.setPos(1);
                            mData.add(foot);
                            // onLazy reset gameFoldedPos to zero, so the sum is simply the
                            // footer's index, which is the last row at this point.
                            gameFoldedPos = gameFoldedPos + (mData.size() - 1);
                            EChannel space = new EChannel();
                            space.setType(2);
                            mData.add(space);
                            adapter.notifyDataSetChanged();
                            hideWaitingDialog();
                        } else {
                            for (int i = 0; i < data.length(); i++) {
                                EChannel echannel = gson.fromJson(data.optString(i), EChannel.class);
                                echannel.setType(5);
                                // Only the trailing blank row lies below the game section, so no
                                // other index needs shifting.
                                mData.add(gameFoldedPos + i, echannel);
                            }
                            adapter.notifyItemRangeInserted(gameFoldedPos, data.length());
                        }
                        gamePage++;
                    } else if (method == 0) {
                        // With no rows to add, the chain still ends here and the dialog must be
                        // closed.
                        hideWaitingDialog();
                    } else {
                        // Same scan as in getTeaching, for the footer with pos 1; the result
                        // counts every row above it, including any teaching extras.
                        gameUnfoldedPos = 0;
                        for (EChannel echannel : mData) {
                            if (echannel.getType() == 6 && echannel.getPos() == 1) {
                                break;
                            } else {
                                gameUnfoldedPos++;
                            }
                        }
                        mData.get(gameUnfoldedPos).setLoad(true);
                        adapter.notifyItemChanged(gameUnfoldedPos);
                    }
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

    /**
     * Lazy-load flags: isVisible comes from setUserVisibleHint, isPrepare from initUI, and isFirst
     * is cleared after the first load.
     */
    public boolean isVisible = false;
    public boolean isPrepare = false;
    public boolean isFirst = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back through getUserVisibleHint after super has stored it.
        if (getUserVisibleHint()) {
            isVisible = true;
            onLazy();
        } else {
            isVisible = false;
        }
    }

    public void onLazy() {
        // Loads only once per fragment instance, and only after the view exists and the tab is
        // shown.
        if (!isPrepare || !isVisible || !isFirst) {
            return;
        }
        // Resetting the counters before getScreen makes the index arithmetic in getTeaching and
        // getGame, which adds to gameFoldedPos, start from zero.
        gamePage = 1;
        teachingPage = 1;
        gameUnfoldedPos = 0;
        teachingUnfoldedPos = 0;
        gameFoldedPos = 0;
        teachingFoldedPos = 0;
        getScreen();
        isFirst = false;
    }
}
