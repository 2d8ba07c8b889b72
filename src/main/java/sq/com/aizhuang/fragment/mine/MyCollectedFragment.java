/*
 * Shows one category of the user's saved items (posts and questions, ball gyms, matches, videos,
 * coaches or shop goods) in a swipe-menu list, and lets the user open or remove each item. The
 * host calls setPosition with a tab index. That method builds a fresh adapter over the category's
 * list, then fetches the items with getData, whose reply fills that list and refreshes the
 * adapter. A delete tap calls cancelCollect, which posts the item id and kind. On success it
 * removes the row and asks MyCollectionActivity to update its count. The six lists, the current
 * adapter and one request map are shared by all of these steps.
 */
package sq.com.aizhuang.fragment.mine;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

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
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.activity.cirlce.InterLocutionDetailActivity;
import sq.com.aizhuang.activity.cirlce.PostDetailActivity;
import sq.com.aizhuang.activity.home.VideoDetailActivity;
import sq.com.aizhuang.activity.mine.MyCollectionActivity;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.BallGym;
import sq.com.aizhuang.bean.Coach;
import sq.com.aizhuang.bean.HomeList;
import sq.com.aizhuang.bean.Match;
import sq.com.aizhuang.bean.Shop;
import sq.com.aizhuang.bean.Videos;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.SomeUtils;
import sq.com.aizhuang.view.swipelist.SwipeMenuRecyclerView;

/**
 * mActivity and findView come from BaseFragment. setPosition depends on initUI having run first,
 * because rv, empty, the lists and the map are only created there.
 */
public class MyCollectedFragment extends BaseFragment {
    /**
     * rv and empty are shown in turn: after each load or removal, one of the two is visible and
     * the other is gone.
     */
    private SwipeMenuRecyclerView rv;
    private View empty;
    /**
     * Read once in initUI and sent as the uid parameter of every fetch and delete request.
     */
    private String uid;
    /**
     * One list per category. Each adapter is built directly over its list, so adding to or
     * removing from a list is what changes the rows, followed by a notify call on the adapter.
     */
    private ArrayList<HomeList> postList;
    private ArrayList<BallGym> ballGymList;
    private ArrayList<Match> matchList;
    private ArrayList<Videos> videoList;
    private ArrayList<Coach> coachList;
    private ArrayList<Shop> shopList;
    /**
     * Request parameters shared by getData and cancelCollect. Each method clears the map before
     * filling it, so keys from one request do not carry into the next.
     */
    private HashMap<String, String> map;
    /**
     * Replaced by every set* method. Reply handlers notify whichever adapter is current at the
     * time the reply arrives.
     */
    private BaseQuickAdapter adapter;

    @Override
    public void initUI() {
        rv = findView(R.id.rv);
        empty = findView(R.id.empty);
        // The stored value is cast to String, so the preference must have been saved as a string
        // under "uid".
        uid = (String) SharePreferenceUtils.get(mActivity.getApplicationContext(), "uid", "");
        postList = new ArrayList<>();
        ballGymList = new ArrayList<>();
        matchList = new ArrayList<>();
        videoList = new ArrayList<>();
        coachList = new ArrayList<>();
        shopList = new ArrayList<>();
        map = new HashMap<>();
    }

    @Override
    public void initData() {
        // A plain vertical list. Every category adapter reuses this same layout manager.
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    @Override
    public void addListener() {

    }

    @Override
    public int setView() {
        return R.layout.fragment_my_collected;
    }

    /**
     * Maps a tab index to a category: 0 posts, 1 ball gyms, 2 matches, 3 videos, 4 coaches, 5 shop
     * goods. Any other index falls back to posts, both for the adapter and in getData. The adapter
     * is swapped before getData runs, so the reply notifies the adapter that wraps the list it
     * fills.
     */
    public void setPosition(int position) {
        switch (position) {
            case 0:
                setPost();
                break;
            case 1:
                setBallGym();
                break;
            case 2:
                setMatch();
                break;
            case 3:
                setVideo();
                break;
            case 4:
                setCoach();
                break;
            case 5:
                setShop();
                break;
            default:
                setPost();
                break;
        }
        getData(position);
    }

    /**
     * Builds the shop-goods adapter. Its delete button sends delete kind 6, and tapping a row
     * opens DemoActivity with from 15 and the shop id.
     */
    private void setShop() {
        adapter = new BaseQuickAdapter<Shop, BaseViewHolder>(R.layout.rv_collected_shopping, shopList) {
            @Override
            protected void convert(BaseViewHolder helper, Shop item) {
                bindShop(helper, item);
            }

            protected void bindShop(BaseViewHolder holder, Shop shop) {
                // The price is shown with a yen sign in front, so a shop_price of 99 reads ¥99.
                // Registering the delete child is what lets the child-click listener below receive
                // its taps.
                holder.setText(R.id.title, shop.getShop_name())
                        .setText(R.id.content, "¥" + shop.getShop_price())
                        .addOnClickListener(R.id.delete);
                // The bean's image path is appended to the server's base address, so master_img is
                // treated as a relative path.
                Glide.with(mActivity.getApplicationContext()).load("http://www.sports-app.example/" + shop.getMaster_img()).into((ImageView) holder.getView(R.id.cover));
            }
        };
        rv.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the delete view triggers a removal here. Any other registered child id is
                // ignored.
                switch (view.getId()) {
                    case R.id.delete:
                        cancelCollect(6, position);
                        break;
                    default:
                        break;
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 15).putExtra("shop_id", shopList.get(position).getId()));
            }
        });
    }

    /**
     * Builds the coach adapter. Each row shows nickname, signature after a fixed label, rank name
     * and avatar. Delete sends kind 5, and a tap opens DemoActivity with from 2 and coach_id.
     */
    private void setCoach() {
        adapter = new BaseQuickAdapter<Coach, BaseViewHolder>(R.layout.rv_collected_interlocution, coachList) {
            @Override
            protected void convert(BaseViewHolder helper, Coach item) {
                bindCoach(helper, item);
            }

            protected void bindCoach(BaseViewHolder holder, Coach coach) {
                holder.setText(R.id.name, coach.getUser_nicename())
                        .setText(R.id.sign, "爱撞认证：" + coach.getSignature())
                        .addOnClickListener(R.id.delete)
                        .setText(R.id.label, coach.getRank_name());
                SomeUtils.imageStyle(mActivity.getApplicationContext(), coach.getAvatar(), holder.getView(R.id.head));
            }
        };
        rv.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.delete:
                        cancelCollect(5, position);
                        break;
                    default:
                        break;
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 2).putExtra("coach_id", coachList.get(position).getId()));
            }
        });
    }

    /**
     * Builds the video adapter. Unlike the other categories, both the delete kind and the tap
     * target depend on the item's own mold value.
     */
    private void setVideo() {
        adapter = new BaseQuickAdapter<Videos, BaseViewHolder>(R.layout.rv_collected_video, videoList) {
            @Override
            protected void convert(BaseViewHolder helper, Videos item) {
                bindVideo(helper, item);
            }

            protected void bindVideo(BaseViewHolder holder, Videos videos) {
                holder.setText(R.id.title, videos.getClass_name())
                        .setText(R.id.content, SomeUtils.htmlIntoText(videos.getClass_info()))
                        .setText(R.id.time, videos.getTime())
                        .addOnClickListener(R.id.delete);
                // The cover load is skipped while the host activity is finishing, and a failed
                // load shows icon_empty. class_cover is loaded as given, not joined to the base
                // address.
                if (!mActivity.isFinishing())
                    Glide.with(mActivity.getApplicationContext()).load(videos.getClass_cover()).error(R.drawable.icon_empty).into((ImageView) holder.getView(R.id.cover));
            }
        };
        rv.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Every child click counts as a delete here, since delete is the only child
                // bindVideo registers.
                cancelCollect(4, position);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Chooses the screen by mold. "lesson" opens DemoActivity with from 12, type "2"
                // and lesson_id. "game_video" and "teach" open VideoDetailActivity with from
                // "game" or "teaching". Any other value, null included, opens it with from
                // "screen" and an empty title.
                if ("lesson".equals(videoList.get(position).getMold())) {
                    startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 12).putExtra("type", "2").putExtra("lesson_id", videoList.get(position).getId()));
                } else if ("game_video".equals(videoList.get(position).getMold())) {
                    startActivity(new Intent(mActivity, VideoDetailActivity.class).putExtra("id", videoList.get(position).getId()).putExtra("from", "game"));
                } else if ("teach".equals(videoList.get(position).getMold())) {
                    startActivity(new Intent(mActivity, VideoDetailActivity.class).putExtra("id", videoList.get(position).getId()).putExtra("from", "teaching"));
                } else {
                    startActivity(new Intent(mActivity, VideoDetailActivity.class).putExtra("from", "screen").putExtra("title", "").putExtra("id", videoList.get(position).getId()));
                }
            }
        });
    }

    /**
     * Builds the match adapter. Delete sends kind 3, and a tap opens DemoActivity with from 7 and
     * the match id.
     */
    private void setMatch() {
        adapter = new BaseQuickAdapter<Match, BaseViewHolder>(R.layout.rv_collected_match, matchList) {
            @Override
            protected void convert(BaseViewHolder helper, Match item) {
                bindMatch(helper, item);
            }

            protected void bindMatch(BaseViewHolder holder, Match match) {
                holder.setText(R.id.title, match.getTitle())
                        .setText(R.id.content, SomeUtils.htmlIntoText(match.getContent()))
                        .setText(R.id.time, match.getGame_date())
                        .addOnClickListener(R.id.delete);
                // The match cover is a relative path joined to the server's base address. Loading
                // is skipped while the activity is finishing.
                if (!mActivity.isFinishing())
                    Glide.with(mActivity.getApplicationContext()).load("http://www.sports-app.example/" + match.getCover()).error(R.drawable.icon_empty).into((ImageView) holder.getView(R.id.cover));
            }
        };
        rv.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // As with videos, delete is the only registered child, so any child click removes
                // the row.
                cancelCollect(3, position);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 7).putExtra("id", matchList.get(position).getId()));
            }
        });

    }

    /**
     * Builds the ball-gym adapter. Delete sends kind 2, and a tap opens DemoActivity with from 22
     * and the gym id. The cover is joined to the base address like the match cover.
     */
    private void setBallGym() {
        adapter = new BaseQuickAdapter<BallGym, BaseViewHolder>(R.layout.rv_collected_ball_gym, ballGymList) {
            @Override
            protected void convert(BaseViewHolder helper, BallGym item) {
                bindBallGym(helper, item);
            }

            protected void bindBallGym(BaseViewHolder holder, BallGym ballGym) {
                holder.setText(R.id.title, ballGym.getRoom_name())
                        .setText(R.id.content, SomeUtils.htmlIntoText(ballGym.getInfo()))
                        .addOnClickListener(R.id.delete);
                if (!mActivity.isFinishing())
                    Glide.with(mActivity.getApplicationContext()).load("http://www.sports-app.example/" + ballGym.getRoom_cover()).error(R.drawable.icon_empty).into((ImageView) holder.getView(R.id.cover));
            }
        };
        rv.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                cancelCollect(2, position);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 22).putExtra("id", ballGymList.get(position).getId()));
            }
        });
    }

    /**
     * Posts and questions share postList. Each item's type field decides both the detail screen
     * and the delete kind: "1" is a post, and anything else is a question.
     */
    private void setPost() {
        adapter = new BaseQuickAdapter<HomeList, BaseViewHolder>(R.layout.rv_collected_post, postList) {
            @Override
            protected void convert(BaseViewHolder helper, HomeList item) {
                bindPost(helper, item);
            }

            protected void bindPost(BaseViewHolder holder, HomeList item) {
                holder.setText(R.id.name, item.getUser_nicename())
                        .setText(R.id.grade, item.getLevel())
                        .setText(R.id.content, item.getPost_title())
                        .addOnClickListener(R.id.delete);
                SomeUtils.imageStyle(mActivity.getApplicationContext(), item.getAvatar(), holder.getView(R.id.head));
                // Only the first image found in the post's HTML body becomes the cover. With no
                // image, or a null result, the cover view is removed from the row.
                List<String> postImg = SomeUtils.htmlIntoImgs(item.getPost_info());
                if (postImg != null && postImg.size() != 0) {
                    // BaseViewHolder.setGone takes a visibility flag: true makes the cover
                    // visible, and false sets it to GONE.
                    holder.setGone(R.id.cover, true);
                    Glide.with(mActivity.getApplicationContext()).load(postImg.get(0)).error(R.drawable.icon_empty).into((ImageView) holder.getView(R.id.cover));
                } else {
                    holder.setGone(R.id.cover, false);
                }
            }
        };
        rv.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // TextUtils.equals accepts a null type, which then counts as a question and sends
                // delete kind 0 ("problem").
                if (TextUtils.equals("1", postList.get(position).getType())) {
                    cancelCollect(1, position);
                } else {
                    cancelCollect(0, position);
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent;
                if (TextUtils.equals("1", postList.get(position).getType())) {
                    intent = new Intent(mActivity, PostDetailActivity.class);
                } else {
                    intent = new Intent(mActivity, InterLocutionDetailActivity.class);
                }
                intent.putExtra("id", postList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * type here is a delete kind, not a tab index. Kind 0 (question) and kind 1 (post) both read
     * postList. Kinds 2 to 6 follow the tab order shifted up by one. position must still index the
     * same row when the reply arrives, because it is used again to remove that row.
     */
    private void cancelCollect(final int type, final int position) {
        map.clear();
        map.put("uid", uid);
        switch (type) {
            case 0:
                map.put("id", postList.get(position).getId());
                map.put("type", "problem");
                break;
            case 1:
                map.put("id", postList.get(position).getId());
                map.put("type", "posts");
                break;
            case 2:
                map.put("id", ballGymList.get(position).getId());
                map.put("type", "room");
                break;
            case 3:
                map.put("id", matchList.get(position).getId());
                map.put("type", "games");
                break;
            case 4:
                map.put("id", videoList.get(position).getId());
                // The video kind sent to the server is the item's own mold value, not a fixed
                // string, so lessons, game videos and teaching videos each delete under their own
                // kind.
                map.put("type", videoList.get(position).getMold());
                break;
            case 5:
                map.put("id", coachList.get(position).getId());
                map.put("type", "coach");
                break;
            case 6:
                map.put("id", shopList.get(position).getId());
                map.put("type", "shop");
                break;
            default:

                break;
        }
        // The request completes later. The callback uses type and position as captured in this
        // call, not whatever tab is shown by then.
        MyStringRequset.post("http://www.sports-app.example/LoveBump/index.php?g=Forpublic&m=Index&a=delete", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A status other than "1" leaves the lists and views unchanged.
                    if ("1".equals(object.optString("status"))) {
                        int size = 0;
                        // The matching list drops the row, and size becomes its new length.
                        // Afterwards the delete kind is turned back into a tab index for
                        // refreshNum: kinds 0 and 1 both give tab 0, and kind 4 gives 4 - 1 = 3,
                        // the video tab.
                        switch (type) {
                            case 0:
                                postList.remove(position);
                                size = postList.size();
                                break;
                            case 1:
                                postList.remove(position);
                                size = postList.size();
                                break;
                            case 2:
                                ballGymList.remove(position);
                                size = ballGymList.size();
                                break;
                            case 3:
                                matchList.remove(position);
                                size = matchList.size();
                                break;
                            case 4:
                                videoList.remove(position);
                                size = videoList.size();
                                break;
                            case 5:
                                coachList.remove(position);
                                size = coachList.size();
                                break;
                            case 6:
                                shopList.remove(position);
                                size = shopList.size();
                                break;
                            default:

                                break;
                        }
                        ((MyCollectionActivity) mActivity).refreshNum(type == 0 ? 0 : type - 1);
                        // When the last row goes, the list is hidden in favour of the empty view
                        // without a notify call. Otherwise only the removed row is notified, so
                        // the remaining rows keep their views.
                        if (size == 0) {
                            rv.setVisibility(View.GONE);
                            empty.setVisibility(View.VISIBLE);
                        } else {
                            rv.setVisibility(View.VISIBLE);
                            empty.setVisibility(View.GONE);
                            adapter.notifyItemRemoved(position);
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

    /**
     * 获取数据
     */
    public void getData(final int type) {
        // type here is a tab index from 0 to 5, matching setPosition. Any other value requests
        // posts, and the parsed items go into postList.
        map.clear();
        map.put("uid", uid);
        switch (type) {
            case 0:
                map.put("type", "posts");
                break;
            case 1:
                map.put("type", "room");
                break;
            case 2:
                map.put("type", "game");
                break;
            case 3:
                map.put("type", "lesson");
                break;
            case 4:
                map.put("type", "coach");
                break;
            case 5:
                map.put("type", "shop");
                break;
            default:
                map.put("type", "posts");
                break;
        }
        // The reply's status and data array decide what is shown. The parsed items go into the
        // list for this tab.
        MyStringRequset.post("http://www.sports-app.example/LoveBump/index.php?g=Myinfo&m=Index&a=myCollect", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if ("1".equals(object.optString("status"))) {
                        JSONArray array = object.optJSONArray("data");
                        // All six lists are cleared, not just this tab's. After any successful
                        // load, only the requested category holds items, and the current adapter
                        // wraps that category's list.
                        postList.clear();
                        ballGymList.clear();
                        matchList.clear();
                        videoList.clear();
                        coachList.clear();
                        shopList.clear();
                        // An empty array switches to the empty view and leaves the adapter
                        // un-notified.
                        if (array.length() == 0) {
                            empty.setVisibility(View.VISIBLE);
                            rv.setVisibility(View.GONE);
                        } else {
                            empty.setVisibility(View.GONE);
                            rv.setVisibility(View.VISIBLE);
                            // Each element is read back as a JSON string and mapped by Gson onto
                            // the bean class for this tab. For example, tab 3 turns every entry
                            // into a Videos added to videoList.
                            for (int i = 0; i < array.length(); i++) {
                                switch (type) {
                                    case 0:
                                        postList.add(new Gson().fromJson(array.optString(i), HomeList.class));
                                        break;
                                    case 1:
                                        ballGymList.add(new Gson().fromJson(array.optString(i), BallGym.class));
                                        break;
                                    case 2:
                                        matchList.add(new Gson().fromJson(array.optString(i), Match.class));
                                        break;
                                    case 3:
                                        videoList.add(new Gson().fromJson(array.optString(i), Videos.class));
                                        break;
                                    case 4:
                                        coachList.add(new Gson().fromJson(array.optString(i), Coach.class));
                                        break;
                                    case 5:
                                        shopList.add(new Gson().fromJson(array.optString(i), Shop.class));
                                        break;
                                    default:
                                        postList.add(new Gson().fromJson(array.optString(i), HomeList.class));
                                        break;
                                }
                            }
                            // One full refresh after the loop, instead of one notification per
                            // inserted item.
                            adapter.notifyDataSetChanged();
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

    @Override
    public void onDestroy() {
        // Releases the shared request map before the base class tears the fragment down.
        map = null;
        super.onDestroy();
    }
}
