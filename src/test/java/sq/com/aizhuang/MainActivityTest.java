/*
 * Robolectric tests that build MainActivity, switch its five bottom tabs and check what each
 * screen loads and which screen a tap opens. Radio buttons rb1 to rb5 select the fragments tagged
 * A to E. Helpers return a tab's view and lay out a RecyclerView so its rows have holders.
 * Expected values come from Backend.rows and Backend.userByPhone, so assertions follow the backend
 * data rather than fixed numbers. setUp stores uid 1 in the shared preferences before each test,
 * and a test needing another user overwrites it before building the activity.
 */
package sq.com.aizhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.activity.cirlce.AllCircleActivity;
import sq.com.aizhuang.activity.cirlce.InterLocutionDetailActivity;
import sq.com.aizhuang.activity.cirlce.PostDetailActivity;
import sq.com.aizhuang.activity.home.CityPickerActivity;
import sq.com.aizhuang.activity.home.VideoDetailActivity;
import sq.com.aizhuang.fragment.TeachingFragment;
import sq.com.aizhuang.activity.mine.CardCouponsActivity;
import sq.com.aizhuang.activity.mine.CustomerActivity;
import sq.com.aizhuang.activity.mine.LookHistoryActivity;
import sq.com.aizhuang.activity.mine.SettingActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

/**
 * Runs under Robolectric so the activity, its fragments and dialogs work on the JVM;
 * getNextStartedActivity pops one recorded Intent per call, so each assertion reads the next start
 * in order.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Wait.backend();
        // Stored before any test builds the activity; tests that use uid 2 or 4 put their own
        // value under the same key, replacing this one before they build it.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
    }

    @Test
    public void startShowsHomeWithItsDataAndTheSwitchRefusal() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView shops = (RecyclerView) activity.findViewById(R.id.rv_shopping);
        RecyclerView more = (RecyclerView) activity.findViewById(R.id.rv_more);
        // Both adapters can still be null right after setup, so each is null-checked before its
        // count; the shops list must match the backend's shops rows exactly, the feed only be
        // non-empty.
        Wait.until(() -> shops.getAdapter() != null && shops.getAdapter().getItemCount() == Backend.rows("shops").size()
                && more.getAdapter() != null && more.getAdapter().getItemCount() > 0);
        // The latest dialog is the one the test name calls the switch refusal; it must be showing
        // while the first tab stays checked.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((RadioButton) activity.findViewById(R.id.rb1)).isChecked());
    }

    @Test
    public void tabsSwitchAndBannerTargetsOpen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.rb5)).setChecked(true);
        // Tab E must exist and be visible while A is only hidden, so switching tabs keeps the
        // earlier fragment in the manager.
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("E") != null
                && activity.getSupportFragmentManager().findFragmentByTag("E").isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("A").isHidden());

        // Boards are decoded from JSON with Gson: infotype 1 opens CustomerActivity carrying the
        // board's own id, infotype 6 opens DemoActivity carrying infoid as shop_id.
        activity.openBoard(new com.google.gson.Gson().fromJson("{\"id\":\"401\",\"infotype\":\"1\",\"infoid\":\"0\"}",
                sq.com.aizhuang.bean.Board.class));
        Intent customer = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerActivity.class.getName(), customer.getComponent().getClassName());
        assertEquals("401", customer.getStringExtra("id"));
        activity.openBoard(new com.google.gson.Gson().fromJson("{\"id\":\"402\",\"infotype\":\"6\",\"infoid\":\"400\"}",
                sq.com.aizhuang.bean.Board.class));
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("400", shop.getStringExtra("shop_id"));

        // A new intent with jump 0 must bring the first tab back.
        activity.onNewIntent(new Intent(activity, MainActivity.class).putExtra("jump", 0));
        assertTrue(((RadioButton) activity.findViewById(R.id.rb1)).isChecked());
    }

    @Test
    public void aRecreatedScreenKeepsOneFragmentPerTab() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioButton) controller.get().findViewById(R.id.rb5)).setChecked(true);
        Wait.until(() -> controller.get().getSupportFragmentManager().findFragmentByTag("E") != null);
        // recreate destroys and rebuilds the activity, so the fragment manager restores its
        // fragments; each later step requires exactly one visible tag.
        MainActivity activity = controller.recreate().get();
        Wait.until(() -> visibleTags(activity).equals("E"));
        ((RadioButton) activity.findViewById(R.id.rb1)).setChecked(true);
        Wait.until(() -> visibleTags(activity).equals("A"));
        ((RadioButton) activity.findViewById(R.id.rb5)).setChecked(true);
        Wait.until(() -> visibleTags(activity).equals("E"));
        // A second fragment created for tab E would leave mMineFragment different from the
        // fragment found by tag.
        assertEquals(activity.getSupportFragmentManager().findFragmentByTag("E"), activity.mMineFragment);
    }

    /**
     * Concatenates the tags of visible fragments in manager order, skipping null entries: A and E
     * both visible give "AE", none gives an empty string.
     */
    private static String visibleTags(MainActivity activity) {
        String tags = "";
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            tags += f != null && f.isVisible() ? f.getTag() : "";
        }
        return tags;
    }

    @Test
    public void mineTabShowsTheSummaryAndOpensItsScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.rb5)).setChecked(true);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("E") != null
                && activity.getSupportFragmentManager().findFragmentByTag("E").getView() != null);
        View mine = activity.getSupportFragmentManager().findFragmentByTag("E").getView();
        // Expected values come from the user record looked up by phone; the money label is that
        // amount followed by 元.
        String money = Backend.userByPhone("13800000001").get("money");
        Wait.until(() -> (money + "元").equals(((TextView) mine.findViewById(R.id.money_num)).getText().toString()));
        assertEquals(Backend.userByPhone("13800000001").get("user_nicename"), ((TextView) mine.findViewById(R.id.name)).getText().toString());
        // The fans label must start with the number of follows rows whose oid is 1, then a
        // newline.
        assertTrue(((TextView) mine.findViewById(R.id.fans_num)).getText().toString()
                .startsWith(Backend.rows("follows", "oid", "1").size() + "\n"));

        RecyclerView grid = (RecyclerView) mine.findViewById(R.id.rv);
        // Measured with spec 0, which is UNSPECIFIED, then laid out at 1000 by 1000 so the grid
        // creates and binds holders; findViewHolderForAdapterPosition returns null for rows never
        // laid out.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(CardCouponsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Each getNextStartedActivity call consumes its Intent, so the read after this click sees
        // only the start this click caused.
        grid.findViewHolderForAdapterPosition(6).itemView.performClick();
        Intent customer = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerActivity.class.getName(), customer.getComponent().getClassName());
        assertEquals(2, customer.getIntExtra("from", 0));
        mine.findViewById(R.id.item_mylooked).performClick();
        assertEquals(LookHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        mine.findViewById(R.id.iv_set).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Every cell must start some activity; this relies on the 1000 by 1000 layout having bound
        // every cell.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertNotNull(shadowOf(activity).getNextStartedActivity());
        }
        // Fourteen more views on the tab, each of which must start an activity when clicked.
        for (int id : new int[] {R.id.head, R.id.iv_news, R.id.item_mywallet, R.id.item_myintegral, R.id.item_mypurchase, R.id.qrcode,
                R.id.wait_1, R.id.wait_2, R.id.wait_3, R.id.wait_4, R.id.my_order, R.id.my_course, R.id.post_num, R.id.follow_num}) {
            mine.findViewById(id).performClick();
            assertNotNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    /**
     * Checks a tab's radio button, waits until the fragment with that tag exists and has created
     * its view, and returns that view.
     */
    private static View tab(MainActivity activity, int rb, String tag) {
        ((RadioButton) activity.findViewById(rb)).setChecked(true);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Finds the RecyclerView by id under parent and returns it through Pick.laidOut, so callers
     * can look up holders by adapter position.
     */
    private static RecyclerView laidOut(View parent, int id) {
        return Pick.laidOut((RecyclerView) parent.findViewById(id));
    }

    @Test
    public void circleTabShowsCirclesAndPostsAndOpensAPost() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View circle = tab(activity, R.id.rb4, "D");
        RecyclerView circles = (RecyclerView) circle.findViewById(R.id.rv_circle);
        RecyclerView picked = (RecyclerView) circle.findViewById(R.id.rv_picked);
        // The circle list must hold exactly the backend's circle rows and the picked list at least
        // one.
        Wait.until(() -> circles.getAdapter().getItemCount() == Backend.rows("circles").size() && picked.getAdapter().getItemCount() > 0);
        laidOut(circle, R.id.rv_picked).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        // get(0) throws when no post has the started id, so an unknown id fails here before the
        // null check.
        assertNotNull(Backend.rows("posts", "id", post.getStringExtra("id")).get(0));
        // The second argument is this test's stored uid, as the home test passes 2 after storing
        // uid 2.
        Pick.likePost((RecyclerView) circle.findViewById(R.id.rv_picked), "1");
    }

    @Test
    public void circleAnswersArrivingAfterTheScreenIsDestroyedAreDropped() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null); // the remote switch has refused
        // cancelAll drops each queued request whose URL lacks m=Circle, leaving the three circle
        // requests the count 3 refers to; the activity then goes through pause, stop and destroy
        // in the same step.
        Wait.answersAfter(() -> {
            tab(activity, R.id.rb4, "D"); // the circle's top and two list requests wait in the stopped queue
            sq.com.aizhuang.net.RequesrQueueInstace.getInstance(activity)
                    .cancelAll(request -> !((com.android.volley.Request<?>) request).getUrl().contains("m=Circle"));
            controller.pause().stop().destroy();
        }, "m=Circle", 3);
    }

    @Test
    public void feedNextPageShowsItsRows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView more = (RecyclerView) activity.findViewById(R.id.rv_more);
        // Item count 5 is page one, and child count 5 means all five rows are attached as views.
        Wait.until(() -> more.getAdapter() != null && more.getAdapter().getItemCount() == 5 && more.getChildCount() == 5);
        activity.findViewById(R.id.tip).performClick();
        // Advances the paused main looper by 1.5 seconds, so work posted with a delay within that
        // span after the tip click runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        // Page two appends five rows, so the adapter reaches 10, and then ten rows must be
        // attached.
        Wait.until(() -> more.getAdapter().getItemCount() == 10);
        Wait.until(() -> more.getChildCount() == 10);
    }

    @Test
    public void localTabCountsTheCityAndReloadsForAPickedCity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View local = tab(activity, R.id.rb2, "B");
        RecyclerView nearby = (RecyclerView) local.findViewById(R.id.rv_nearby);
        RecyclerView office = (RecyclerView) local.findViewById(R.id.rv_office);
        // Nearby must equal the type-1 posts of the starting city, and the gym label's prefix
        // shows its count has been filled in.
        Wait.until(() -> nearby.getAdapter() != null && nearby.getAdapter().getItemCount() == Backend.rows("posts", "type", "1", "city", "杭州").size()
                && office.getAdapter().getItemCount() > 0 && ((TextView) local.findViewById(R.id.tv_ballgym_num)).getText().toString().startsWith(
                activity.getString(R.string.ball_gym) + "\n附近共有"));
        // The match label is the string resource, a newline and the nearby count text for one
        // match.
        assertEquals(activity.getString(R.string.match) + "\n附近共有1场", ((TextView) local.findViewById(R.id.tv_match_num)).getText().toString());
        Pick.likePost((RecyclerView) local.findViewById(R.id.rv_nearby), "1");
        laidOut(local, R.id.rv_office).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent event = shadowOf(activity).getNextStartedActivity();
        // Official recommendations open with from 13 and an action_id naming exactly one
        // activities row.
        assertEquals(13, event.getIntExtra("from", 0));
        assertEquals(1, Backend.rows("activities", "id", event.getStringExtra("action_id")).size());

        local.findViewById(R.id.tv_location).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CityPickerActivity.class.getName(), pick.getComponent().getClassName());
        // Answers the picker's request with RESULT_OK and picked_city; the location label and the
        // nearby list must then follow the new city.
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("picked_city", "上海"));
        assertEquals("上海", ((TextView) local.findViewById(R.id.tv_location)).getText().toString());
        Wait.until(() -> nearby.getAdapter().getItemCount() == Backend.rows("posts", "type", "1", "city", "上海").size());
    }

    /** The Local tab's official recommendations, replaced by copies of the first one with these covers. */
    private static RecyclerView officeWithCovers(MainActivity activity, String... covers) {
        View local = tab(activity, R.id.rb2, "B");
        RecyclerView office = (RecyclerView) local.findViewById(R.id.rv_office);
        Wait.until(() -> office.getAdapter() != null && office.getAdapter().getItemCount() > 0);
        // officeLists is a private field of fragment B, reached through reflection; the list is
        // changed in place, then its adapter is notified.
        java.util.List<Object> rows = ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentByTag("B"), "officeLists");
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Row 0 becomes JSON before the list is cleared; each cover gets an independent copy
        // decoded from that text, so setting one copy's cover leaves the others alone.
        String first = gson.toJson(rows.get(0));
        rows.clear();
        for (String cover : covers) {
            Object row = gson.fromJson(first, sq.com.aizhuang.bean.OfficialRefer.class);
            ReflectionHelpers.setField(row, "cover", cover);
            rows.add(row);
        }
        office.getAdapter().notifyDataSetChanged();
        return office;
    }

    @Test
    public void aRecommendationWithFourPicturesShowsTheFirstThree() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView office = officeWithCovers(activity, "a.png,b.png,c.png,d.png");
        // Four comma-separated covers must give view type 3, the same type the next test expects
        // for a row with exactly three.
        assertEquals(3, Pick.laidOut(office).findViewHolderForAdapterPosition(0).getItemViewType());
    }

    @Test
    public void aRecommendationBindsItsOwnPicturesAfterAnotherRowsTypeWasAsked() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView office = officeWithCovers(activity, "a.png,b.png,c.png", "d.png");
        RecyclerView.ViewHolder three = Pick.laidOut(office).findViewHolderForAdapterPosition(0);
        assertEquals(3, three.getItemViewType());
        // the list asks the next row's type (scrolling, prefetch) before it binds this row again: binds its three pictures
        assertEquals(1, office.getAdapter().getItemViewType(1));
        // Bound directly on the adapter, so nothing asks row 0's type again between
        // getItemViewType(1) and this bind; the test passes when the bind raises nothing.
        office.getAdapter().bindViewHolder(three, 0);
    }

    /** Opens the E-channel page and waits for its game videos (row type 5). */
    private static RecyclerView channel(TeachingFragment teaching) {
        teaching.getView().findViewById(R.id.tab2).performClick();
        Wait.until(() -> teaching.fragment2.getView() != null);
        RecyclerView channel = (RecyclerView) teaching.fragment2.getView().findViewById(R.id.rv);
        // Checks every adapter position on each poll and succeeds at the first row of type 5.
        Wait.until(() -> {
            for (int i = 0; i < channel.getAdapter().getItemCount(); i++) if (channel.getAdapter().getItemViewType(i) == 5) return true;
            return false;
        });
        return channel;
    }

    @Test
    public void channelPagerDotFollowsTheSwipeAfterTheProgramsComeBackFewer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(activity, R.id.rb3, "C");
        TeachingFragment teaching = (TeachingFragment) activity.getSupportFragmentManager().findFragmentByTag("C");
        RecyclerView channel = channel(teaching);
        // mData is fragment2's private row list; row 1 is the program row whose screens fill the
        // pager.
        java.util.List<sq.com.aizhuang.bean.EChannel> rows = ReflectionHelpers.getField(teaching.fragment2, "mData");
        sq.com.aizhuang.bean.EChannel programs = rows.get(1);
        ReflectionHelpers.setField(programs, "screens", java.util.Collections.nCopies(13, programs.getScreens().get(0))); // three pages of six
        // notifyItemChanged makes the list rebind row 1 with the new screens on its next layout,
        // which laidOut below brings about.
        channel.getAdapter().notifyItemChanged(1);
        ((android.support.v4.view.ViewPager) ((com.chad.library.adapter.base.BaseViewHolder) Pick.laidOut(channel).findViewHolderForAdapterPosition(1)).getView(R.id.vPager)).setCurrentItem(2);
        ReflectionHelpers.setField(programs, "screens", java.util.Collections.nCopies(7, programs.getScreens().get(0))); // two pages
        // The pager was left on page index 2, which no longer exists among the two pages this
        // rebind gives.
        channel.getAdapter().notifyItemChanged(1);
        com.chad.library.adapter.base.BaseViewHolder row = (com.chad.library.adapter.base.BaseViewHolder) Pick.laidOut(channel).findViewHolderForAdapterPosition(1);
        ((android.support.v4.view.ViewPager) row.getView(R.id.vPager)).setCurrentItem(1);
        android.widget.LinearLayout dots = row.getView(R.id.ll_cursor);
        // Only the current page's dot is enabled: after moving to page 1, dot 0 is off and dot 1
        // on.
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());
    }

    @Test
    public void homeFeedShowsOpensAndLikesARowOfEachKind() {
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "4"); // a user that no other test likes with
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView more = (RecyclerView) activity.findViewById(R.id.rv_more);
        Wait.until(() -> more.getAdapter() != null && more.getAdapter().getItemCount() == 5);
        // page 1: a game, an activity, a post, a question and a course
        String[][] rows = {{"games", "state", "1"}, {"activities", "state", "1"}, {"posts", "type", "1"}, {"posts", "type", "2"}, {"courses"}};
        String[] likeTypes = {null, null, "posts", "problem", "lesson"};
        for (int i = 0; i < 5; i++) {
            // The expected id is the first row of the matching table filtered by the remaining key
            // and value pairs; for courses the filter is empty.
            String id = Backend.rows(rows[i][0], java.util.Arrays.copyOfRange(rows[i], 1, rows[i].length)).get(0).get("id");
            assertEquals(i + 1, more.getAdapter().getItemViewType(i));
            laidOut((View) more.getParent(), R.id.rv_more).findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(new String[] {DemoActivity.class.getName(), DemoActivity.class.getName(), PostDetailActivity.class.getName(),
                    InterLocutionDetailActivity.class.getName(), DemoActivity.class.getName()}[i], open.getComponent().getClassName());
            // For example i = 2, the post, must open PostDetailActivity with from 0, carry its id
            // under the key id, and then be liked as type posts.
            assertEquals(new int[] {7, 13, 0, 0, 12}[i], open.getIntExtra("from", 0));
            assertEquals(id, open.getStringExtra(new String[] {"id", "action_id", "id", "id", "lesson_id"}[i]));
            // Games and activities have no like type and are not liked; the other three must show
            // one more praise and add exactly one likes row for uid 4.
            if (likeTypes[i] != null) {
                int pos = i;
                TextView praise = (TextView) more.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.praise_num);
                String after = String.valueOf(Integer.parseInt(praise.getText().toString()) + 1);
                praise.performClick();
                // The holder is looked up again on each poll, since the row can be rebound into
                // another holder after the like.
                Wait.until(() -> after.equals(((TextView) laidOut((View) more.getParent(), R.id.rv_more).findViewHolderForAdapterPosition(pos)
                        .itemView.findViewById(R.id.praise_num)).getText().toString()));
                assertEquals(1, Backend.rows("likes", "uid", "4", "type", likeTypes[i], "type_id", id).size());
            }
        }
        assertEquals("00:25:20", ((TextView) more.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.duration)).getText().toString());
    }

    /** The adapter position of the e-channel list's nth expand/collapse footer (view type 6), after a layout pass. */
    private static int footer(RecyclerView channel, int nth) {
        laidOut((View) channel.getParent(), R.id.rv);
        for (int i = 0, seen = 0; i < channel.getAdapter().getItemCount(); i++) {
            // seen++ compares before counting, so nth 0 returns the first type-6 footer and nth 1
            // the second.
            if (channel.getAdapter().getItemViewType(i) == 6 && seen++ == nth) {
                return i;
            }
        }
        // Reached when the list has fewer than nth + 1 footers.
        throw new AssertionError("no footer " + nth);
    }

    /** The e-channel list's rows of that view type and the label of its nth footer, as "3 收起". */
    private static String expandState(RecyclerView channel, int nth, int type) {
        int footer = footer(channel, nth), count = 0;
        for (int i = 0; i < channel.getAdapter().getItemCount(); i++) {
            count += channel.getAdapter().getItemViewType(i) == type ? 1 : 0;
        }
        return count + " " + ((TextView) channel.findViewHolderForAdapterPosition(footer).itemView.findViewById(R.id.title)).getText();
    }

    @Test
    public void teachingTabShowsCollegeAndChannelAndOpensTheSecondGameVideo() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(activity, R.id.rb3, "C");
        TeachingFragment teaching = (TeachingFragment) activity.getSupportFragmentManager().findFragmentByTag("C");
        // The college page is fragment1; its list must hold more rows than the backend has
        // courses.
        Wait.until(() -> teaching.fragment1.getView() != null
                && ((RecyclerView) teaching.fragment1.getView().findViewById(R.id.rv)).getAdapter().getItemCount() > Backend.rows("courses").size());

        RecyclerView channel = channel(teaching);
        laidOut(teaching.fragment2.getView(), R.id.rv);
        for (int i = 0; i < channel.getAdapter().getItemCount(); i++) {
            if (channel.getAdapter().getItemViewType(i) == 5) {
                // Only the first type-5 row is used: its title2 view must open the second game
                // video, index 1 of the game_video rows, with from game.
                channel.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title2).performClick();
                break;
            }
        }
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(Backend.rows("videos", "type", "game_video").get(1).get("id"), video.getStringExtra("id"));
        assertEquals("game", video.getStringExtra("from"));

        for (int which = 0; which < 2; which++) {
            // Each footer is clicked three times, and its row count and label must pass through
            // these three states in order, the first footer counting type 4 rows and the second
            // type 5.
            for (String state : new String[] {"3 展开更多", "3 收起", "2 展开更多"}) {
                int nth = which;
                channel.findViewHolderForAdapterPosition(footer(channel, nth)).itemView.performClick();
                Wait.until(() -> state.equals(expandState(channel, nth, 4 + nth)));
            }
        }
    }

    @Test
    public void feedPagesOnTipRefreshGoesBackToPageOneAndTheFirstBackOnlyWarns() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView more = (RecyclerView) activity.findViewById(R.id.rv_more);
        android.support.v4.view.ViewPager grid = (android.support.v4.view.ViewPager) activity.findViewById(R.id.vPager);
        Wait.until(() -> more.getAdapter() != null && more.getAdapter().getItemCount() == 5 && grid.getAdapter() != null);
        activity.findViewById(R.id.tip).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        Wait.until(() -> more.getAdapter().getItemCount() == 10);
        // a layout pass before the grid's answer is back (the queue holds it): the pager still shows the old pages
        com.android.volley.RequestQueue queue = sq.com.aizhuang.net.RequesrQueueInstace.getInstance(activity);
        queue.stop();
        // onRefresh is called directly; one second of main-looper time lets what it posts run
        // while no answer can arrive.
        activity.onRefresh();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        grid.requestLayout();
        // Exact 1000 by 400 specs force the pager through a full measure and layout with the
        // adapter it has now.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 400);
        // Restarting lets the held requests go, after which the feed must drop back from ten rows
        // to page one's five.
        queue.start();
        Wait.until(() -> more.getAdapter().getItemCount() == 5);

        // Only a key-down is sent, a first press: it must show the exit hint toast and leave the
        // activity running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void popUpAdAndShortcutsOpenTheirTargets() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> Pick.popup() != null && Pick.popup().isShowing());
        // Tapping the cover must close the popup and open the coach named by the first pop board.
        Pick.tap(R.id.cover);
        assertFalse(Pick.popup().isShowing());
        Intent coach = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), coach.getComponent().getClassName());
        assertEquals(Backend.rows("boards", "place", "pop").get(0).get("infoid"), coach.getStringExtra("coach_id"));

        // The channel shortcut must select tab 3 and put the teaching pager on its second page.
        activity.findViewById(R.id.item_channel).performClick();
        TeachingFragment teaching = (TeachingFragment) activity.getSupportFragmentManager().findFragmentByTag("C");
        assertTrue(((RadioButton) activity.findViewById(R.id.rb3)).isChecked());
        Wait.until(teaching::isVisible);
        assertEquals(1, teaching.vPager.getCurrentItem());
        ((RadioButton) activity.findViewById(R.id.rb1)).setChecked(true);
        activity.findViewById(R.id.item_circle).performClick();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb4)).isChecked());
    }

    @Test
    public void homeShowsQuestionsUsersAndHeadlinesOfFollowedUsers() {
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = activity.findViewById(R.id.scroll);
        RecyclerView questions = (RecyclerView) home.findViewById(R.id.rv_interlocution);
        RecyclerView users = (RecyclerView) home.findViewById(R.id.rv_recommand);
        RecyclerView headlines = (RecyclerView) home.findViewById(R.id.rv_headline);
        // Headlines must total user 1's type-1 posts, activities and courses while the viewer is
        // uid 2.
        int followed = Backend.rows("posts", "uid", "1", "type", "1").size() + Backend.rows("activities", "uid", "1").size()
                + Backend.rows("courses", "uid", "1").size();
        Wait.until(() -> questions.getAdapter().getItemCount() == Backend.rows("posts", "type", "2").size()
                && users.getAdapter().getItemCount() > 0 && headlines.getAdapter().getItemCount() == followed);
        assertEquals(View.VISIBLE, headlines.getVisibility());
        assertEquals(1, users.getAdapter().getItemCount()); // the one certified user
        laidOut(home, R.id.rv_recommand).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

        laidOut(home, R.id.rv_interlocution).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent question = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterLocutionDetailActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("2", Backend.rows("posts", "id", question.getStringExtra("id")).get(0).get("type"));

        laidOut(home, R.id.rv_headline).findViewHolderForAdapterPosition(0).itemView.performClick();
        String id = shadowOf(activity).getNextStartedActivity().getStringExtra("id");
        assertEquals("1", Backend.rows("posts", "id", id).get(0).get("uid"));
        Pick.likePost((RecyclerView) home.findViewById(R.id.rv_headline), "2");
    }

    @Test
    public void homeGridAdsCountdownAndFollowedPostsOpenTheirScreens() {
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.support.v4.view.ViewPager grid = (android.support.v4.view.ViewPager) activity.findViewById(R.id.vPager);
        // One dot per grid page: the wait below expects (5 + n + 4) / 5 dots for n goods types,
        // the ceiling of (5 + n) / 5, so 7 goods types give 3.
        android.widget.LinearLayout cursor = (android.widget.LinearLayout) activity.findViewById(R.id.ll_cursor);
        RecyclerView follow = (RecyclerView) activity.findViewById(R.id.rv_my_follow);
        // and both ad answers: the boards the two ad images open
        Wait.until(() -> cursor.getChildCount() == (5 + Backend.rows("goods_types").size() + 4) / 5
                && follow.getAdapter().getItemCount() == Backend.rows("posts", "uid", "1", "type", "1").size()
                && ReflectionHelpers.getField(activity.mHomeFragment, "board1") != null
                && ReflectionHelpers.getField(activity.mHomeFragment, "board2") != null);
        // Exact specs make the pager measure and lay out, attaching the page views that
        // getChildAt(0) and getChildAt(1) read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 400);
        // Cell 2 of the first page opens all circles and cell 0 of the second opens the first
        // goods type, so goods types start after the five cells of page one.
        Pick.row((RecyclerView) grid.getChildAt(0).findViewById(R.id.rv), 2).performClick();
        assertEquals(AllCircleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Pick.row((RecyclerView) grid.getChildAt(1).findViewById(R.id.rv), 0).performClick();
        assertEquals(Backend.rows("goods_types").get(0).get("id"), shadowOf(activity).getNextStartedActivity().getStringExtra("fenleiid"));

        activity.findViewById(R.id.iv_ad_cover).performClick();
        assertEquals(Backend.rows("boards", "place", "mid").get(0).get("infoid"), shadowOf(activity).getNextStartedActivity().getStringExtra("lesson_id"));
        activity.findViewById(R.id.iv_ad_cover2).performClick();
        assertEquals(Backend.rows("boards", "place", "down").get(0).get("infoid"), shadowOf(activity).getNextStartedActivity().getStringExtra("coach_id"));
        // The countdown label must hold digits only.
        assertTrue(((TextView) activity.findViewById(R.id.tv_time)).getText().toString().matches("\\d+"));

        Pick.laidOut(follow).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PostDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.my_attention_go).performClick();
        assertEquals("0", shadowOf(activity).getNextStartedActivity().getStringExtra("from"));
    }
}
