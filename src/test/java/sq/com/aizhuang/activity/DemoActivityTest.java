/*
 * Drives DemoActivity end to end. Each test opens it with a "from" extra that picks the page, then
 * inspects the URL its WebView loads, fakes page-finished events by title, or clicks the toolbar
 * and the right icon. Toolbar visibility, the toolbar title, the right icon's action and the back
 * behaviour all follow the title of the last finished page. Tests that reuse one activity
 * therefore depend on the order of their finish calls. The uid stored during setUp is what shows
 * up as uid=1 in the expected URLs.
 */
package sq.com.aizhuang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import sq.com.aizhuang.Pick;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.home.SearchActivity;
import sq.com.aizhuang.activity.mine.UserAgreementActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
    /**
     * Base of every expected page URL.
     */
    private static final String WEB = "http://www.web-host.example/loveZhuang/";
    /**
     * Coordinates appended after the uid on the list and pool-room pages; they are the same point
     * BallGymMapActivityTest expects as the map centre.
     */
    private static final String AT = "&lat=30.335641&lng=120.111225";

    @Before
    public void setUp() {
        Wait.backend();
        // Without a stored uid the URLs would lack uid=1; signingInFromThePageReloadsItWithTheUid
        // shows what an empty uid leads to.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
    }

    /**
     * Runs the full create, start and resume lifecycle, so the first page load has already been
     * issued when this returns.
     */
    private static DemoActivity open(Intent intent) {
        return Robolectric.buildActivity(DemoActivity.class, intent).setup().get();
    }

    private static Intent from(int from) {
        return new Intent(RuntimeEnvironment.getApplication(), DemoActivity.class).putExtra("from", from);
    }

    /**
     * Expects the WebView to be the first child of web_layout. It is public so JSInterfaceTest can
     * reach the same view.
     */
    public static WebView web(DemoActivity activity) {
        return (WebView) ((LinearLayout) activity.findViewById(R.id.web_layout)).getChildAt(0);
    }

    private static String url(Intent intent) {
        // Each call builds a fresh activity, so every from value is checked without state left by
        // another.
        return shadowOf(web(open(intent))).getLastLoadedUrl();
    }

    /** The page finishes loading with that title (no page runs under Robolectric, so the title is set as the page would). */
    private static void finish(DemoActivity activity, String title) {
        WebView webView = web(activity);
        // Set before the callback so the title is already in place when onPageFinished runs; the
        // same string is also passed as the URL argument.
        ReflectionHelpers.setField(shadowOf(webView), "originalUrl", title);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, title);
    }

    private static void back(DemoActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Clicks every ImageButton among the toolbar's children, which reaches the navigation
        // arrow without knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() {
        DemoActivity activity = open(from(0));
        WebView webView = web(activity);
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "browser.example";
        browserApp.activityInfo.name = "Browser";
        // Registers an app that resolves VIEW intents for the outside URL, so such an intent can
        // be resolved under Robolectric.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.other.example/a.html")), browserApp);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // A link under WEB returns false and is left to the WebView. The outside link returns true
        // and is instead started as an ACTION_VIEW intent carrying the same URL.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, WEB + "comDetail.html?comId=400&from=1&uid=1"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.other.example/a.html"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.other.example/a.html", browser.getDataString());
    }

    @Test
    public void eachFromLoadsItsPage() {
        assertEquals(WEB + "storeIndex.html?uid=1", url(from(0)));
        assertEquals(WEB + "flashSale.html?uid=1", url(from(1)));
        // From 2 ends in the fixed fragment #slider2 after the uid.
        assertEquals(WEB + "coachIndex.html?coach=7&uid=1#slider2", url(from(2).putExtra("coach_id", "7")));
        assertEquals(WEB + "newCom.html?types=boutique&uid=1", url(from(3).putExtra("type", "boutique")));
        assertEquals(WEB + "activityList.html?uid=1" + AT, url(from(4)));
        assertEquals(WEB + "poolRoomList.html?uid=1" + AT, url(from(5)));
        assertEquals(WEB + "gamesList.html?uid=1" + AT, url(from(6)));
        assertEquals(WEB + "gamesDetail.html?uid=1&gameId=5&from=1", url(from(7).putExtra("id", "5")));
        assertEquals(WEB + "league.html?uid=1" + AT, url(from(8)));
        assertEquals(WEB + "scorestore.html?uid=1", url(from(9)));
        assertEquals(WEB + "myGames.html?uid=1", url(from(10)));
        assertEquals(WEB + "fenxiaoCom.html?uid=1", url(from(11)));
        assertEquals(WEB + "courceDetail.html?lesson_id=2&uid=1&type_class=2&from=1",
                url(from(12).putExtra("lesson_id", "2").putExtra("type", "2")));
        assertEquals(WEB + "activityDetail.html?acId=300&uid=1&from=1", url(from(13).putExtra("action_id", "300")));
        // From 14, 21 and 25 carry no uid at all, unlike the rest.
        assertEquals(WEB + "goodCom.html", url(from(14)));
        assertEquals(WEB + "comDetail.html?comId=9&from=1&uid=1", url(from(15).putExtra("shop_id", "9")));
        // The city is expected as raw characters, not percent-encoded.
        assertEquals(WEB + "choosePoolRoom.html?city=拱墅区&uid=1", url(from(16).putExtra("city", "拱墅区")));
        assertEquals(WEB + "recordOc.html?uid=1", url(from(17)));
        assertEquals(WEB + "payState.html?state=1&order=LB1&price=9.90&uid=1",
                url(from(18).putExtra("payState", "1").putExtra("order", "LB1").putExtra("price", "9.90")));
        // The slide extra is appended verbatim, hash included, and left off when absent.
        assertEquals(WEB + "myOrder.html?uid=1#slide2", url(from(19).putExtra("slide", "#slide2")));
        assertEquals(WEB + "myOrder.html?uid=1", url(from(19)));
        assertEquals(WEB + "comList.html?fenleiid=3&uid=1", url(from(20).putExtra("fenleiid", "3")));
        assertEquals(WEB + "games.html", url(from(21)));
        assertEquals(WEB + "poolRoomDetail.html?uid=1" + AT + "&poolid=300&from=1", url(from(22).putExtra("id", "300")));
        // From 23 loads the same store page as from 0.
        assertEquals(WEB + "storeIndex.html?uid=1", url(from(23)));
        assertEquals(WEB + "getAddresss.html?uid=1&from=1", url(from(24)));
        assertEquals(WEB + "returnInfo.html?orderN=LB2026112030001", url(from(25).putExtra("order", "LB2026112030001")));
        assertEquals(WEB + "shop.html?keyWord=球杆&uid=1", url(from(26).putExtra("search", "球杆")));
    }

    @Test
    public void pageTitlesSwitchTheToolbarAndItsIcon() {
        // One activity goes through five titles in turn. Each finish call resets the toolbar
        // state, and the icon's click action follows whichever title came last.
        DemoActivity activity = open(from(0));
        View toolbar = activity.findViewById(R.id.toolbar), icon = activity.findViewById(R.id.right_icon);
        finish(activity, "商城首页");
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals("商城首页", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // With the shop-home title, the right icon opens the search screen with the boolean extra
        // Web set to true.
        icon.performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("Web", false));

        finish(activity, "赛事详情");
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.GONE, icon.getVisibility());

        finish(activity, "分销商品");
        icon.performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("Distribution", about.getStringExtra("from"));

        // For a title with a dash, only the part before it is shown as the toolbar title. Here the
        // toolbar stays visible but the icon is hidden.
        finish(activity, "确认订单-没有地址");
        assertEquals("确认订单", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.GONE, icon.getVisibility());

        finish(activity, "购物车");
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    @Test
    public void myShopIconSharesTheShopFromTheServer() {
        DemoActivity activity = open(from(0));
        finish(activity, "我的店铺");
        activity.findViewById(R.id.right_icon).performClick();
        // The popup is waited for by idling the looper rather than checked straight after the
        // click, because it depends on the server's answer.
        Wait.until(() -> Pick.popup() != null && Pick.popup().isShowing());
        assertNotNull(Pick.popup().getContentView().findViewById(R.id.rv));
    }

    @Test
    public void backLeavesTheShopHomeAndAsksBeforeLeavingThePayment() {
        DemoActivity activity = open(from(19));
        WebView webView = web(activity);
        // Gives the WebView history; without it back would finish the activity, as
        // backWithNoHistoryFinishes shows.
        shadowOf(webView).setCanGoBack(true);
        finish(activity, "支付方式");
        // On the payment-method page, back first asks for confirmation; goBack runs only after the
        // dialog's confirm button is pressed.
        back(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定取消支付吗？", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // An order-detail title with a status suffix goes back with no dialog, raising the count
        // to 2.
        finish(activity, "订单详情-待发货");
        back(activity);
        assertEquals(2, shadowOf(webView).getGoBackInvocations());

        // On the shop home, back finishes the activity even though the WebView still reports
        // history.
        finish(activity, "商城首页");
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithNoHistoryFinishes() {
        // setCanGoBack is never called here, so the WebView reports no history and back finishes
        // at once.
        DemoActivity activity = open(from(10));
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signingInFromThePageReloadsItWithTheUid() {
        // An empty uid makes the page's sign-in call start LoginActivity.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "");
        org.robolectric.android.controller.ActivityController<DemoActivity> controller =
                Robolectric.buildActivity(DemoActivity.class, from(11)).setup();
        DemoActivity activity = controller.get();
        JSInterface bridge = (JSInterface) shadowOf(web(activity)).getJavascriptInterface("Android");
        // Code 5 with a page URL is the sign-in request; this URL is the one reloaded afterwards.
        bridge.pageJump(5, WEB + "fenxiaoCom.html?from=2");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming through the controller lets the resume pick up the uid stored in
        // between. The saved URL already has a query, so uid=2 is joined with an ampersand.
        controller.pause();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
        controller.resume();
        assertEquals(WEB + "fenxiaoCom.html?from=2&uid=2", shadowOf(web(activity)).getLastLoadedUrl());
    }
}
