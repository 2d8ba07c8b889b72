/*
 * Calls the JavaScript bridge directly, on the UI thread or from a separate thread as a page
 * would, and checks the native side. It covers which screen each pageJump code starts and with
 * which extras, the result handed back when a room is chosen, the share and upload popups, and
 * payments. Payment tests read backend rows to see which orders, subscriptions and balances a call
 * left behind. They wait on toasts, loaded URLs or goBack counts because the answers arrive
 * asynchronously.
 */
package sq.com.aizhuang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.Pick;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.home.BallGymCommentActivity;
import sq.com.aizhuang.activity.home.CommentActivity;
import sq.com.aizhuang.activity.home.ReleaseActionActivity;
import sq.com.aizhuang.activity.home.ReleaseBallGymActivity;
import sq.com.aizhuang.activity.home.ReleaseGameActivity;
import sq.com.aizhuang.activity.home.ReturnActivity;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

/** The bridge as a page calls it: the very object DemoActivity registered under "Android". */
@RunWith(RobolectricTestRunner.class)
public class JSInterfaceTest {
    private DemoActivity activity;
    private WebView webView;
    private JSInterface bridge;

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
        // From 19 loads the order-list page, giving the bridge a WebView whose back count and
        // loaded URL the payment tests watch.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemoActivity.class).putExtra("from", 19);
        activity = Robolectric.buildActivity(DemoActivity.class, intent).setup().get();
        webView = DemoActivityTest.web(activity);
        bridge = (JSInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    private Intent next() {
        // Each call removes one intent from the started-activity queue, so calls must follow the
        // order of the starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStarts(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private List<Map<String, String>> orders(String kind, String pay) {
        // Rows of uid 1's orders, filtered by kind and by pay channel; the channel is "alipay" or
        // "wxpay" in these tests.
        return Backend.rows("orders", "uid", "1", "kind", kind, "pay", pay);
    }

    @Test
    public void pageJumpOpensTheNativeScreensWithTheirExtras() {
        // Each code picks a screen. A plain argument becomes one extra, while a JSON argument is
        // split into its fields under new names, such as orderId becoming order_id and poolid
        // becoming room_id.
        bridge.pageJump(1, "2");
        Intent intent = next();
        assertStarts(PersonalDetailActivity.class, intent);
        assertEquals("2", intent.getStringExtra("id"));
        bridge.pageJump(4, "300");
        intent = next();
        assertStarts(MapModifyActivity.class, intent);
        assertEquals("300", intent.getStringExtra("id"));
        // Code 6 uses its argument to choose the from text; for "1" only that text is checked.
        bridge.pageJump(6, "1");
        assertEquals("添加球房", next().getStringExtra("from"));
        bridge.pageJump(6, "0");
        intent = next();
        assertStarts(ReleaseBallGymActivity.class, intent);
        assertEquals("认领球房", intent.getStringExtra("from"));
        bridge.pageJump(7, "");
        assertStarts(ReleaseActionActivity.class, next());
        bridge.pageJump(9, "");
        assertStarts(ReleaseGameActivity.class, next());
        bridge.pageJump(10, "300");
        intent = next();
        assertStarts(ReturnActivity.class, intent);
        assertEquals("300", intent.getStringExtra("order_id"));
        bridge.pageJump(11, "{\"orderN\":\"LB2026112030001\",\"orderId\":\"300\"}");
        intent = next();
        assertStarts(CommentActivity.class, intent);
        assertEquals("LB2026112030001", intent.getStringExtra("orderN"));
        assertEquals("300", intent.getStringExtra("order_id"));
        bridge.pageJump(12, "{\"poolid\":\"300\",\"room_name\":\"星牌台球俱乐部\"}");
        intent = next();
        assertStarts(BallGymCommentActivity.class, intent);
        assertEquals("300", intent.getStringExtra("room_id"));
        assertEquals("星牌台球俱乐部", intent.getStringExtra("room_name"));
        // Code 13 takes a comma-separated string. With no map app present it shows the install
        // toast and starts nothing, since the next intent taken is the one code 3 starts.
        bridge.pageJump(13, "120.15,30.3,星牌台球俱乐部");
        assertEquals("请安装高德地图", ShadowToast.getTextOfLatestToast());
        // Code 3 runs last because it also finishes the activity.
        bridge.pageJump(3, "");
        assertStarts(BallGymMapActivity.class, next());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingARoomAnswersThePublishGameScreen() {
        // Code 8 starts no screen. It sets RESULT_OK with the room's id and name as result extras
        // and finishes.
        bridge.pageJump(8, "{\"poolid\":\"301\",\"room_name\":\"乔氏台球会所\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("301", shadowOf(activity).getResultIntent().getStringExtra("room_id"));
        assertEquals("乔氏台球会所", shadowOf(activity).getResultIntent().getStringExtra("room_name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareShowsFiveTargetsAndCollectsAnItemOnTheSixth() {
        // The last two arguments are the item type and id that collecting stores.
        bridge.share("台球课", "好课", "http://www.web-host.example/loveZhuang/courceDetail.html", "", "lesson", "3");
        RecyclerView rv = (RecyclerView) Pick.popup().getContentView().findViewById(R.id.rv);
        assertEquals(6, rv.getAdapter().getItemCount());
        // Laid out at 1000 by 1000 so view holders exist; the sixth entry's text view is the
        // collect action.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1000);
        rv.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.tv).performClick();
        Wait.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Backend.rows("collects", "uid", "1", "type", "lesson", "type_id", "3").size());
    }

    /** Runs a bridge call as a page makes it: on the WebView's JavaScript thread, not the UI thread. */
    private static void fromPage(Runnable call) throws InterruptedException {
        Throwable[] thrown = new Throwable[1];
        // A throwable on this thread would not fail the test, so it is kept and rethrown after
        // join.
        Thread js = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        js.start();
        js.join();
        if (thrown[0] != null) throw new AssertionError(thrown[0]);
    }

    @Test
    public void aPageSharesAndUploadsFromItsOwnThread() throws InterruptedException {
        fromPage(() -> bridge.share("台球课", "好课", "http://www.web-host.example/loveZhuang/courceDetail.html", "", "lesson", "3"));
        Wait.until(() -> Pick.popup() != null && Pick.popup().isShowing());
        // Dismissed so the next wait sees the upload popup, which is recognised by its item2 view.
        Pick.popup().dismiss();
        fromPage(() -> bridge.upload("304"));
        Wait.until(() -> Pick.popup() != null && Pick.popup().isShowing()
                && Pick.popup().getContentView().findViewById(R.id.item2) != null);
        fromPage(() -> bridge.pageJump(13, "120.15,30.3,星牌台球俱乐部"));
        Wait.until(() -> "请安装高德地图".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alipayShopPaymentCreatesAnUnpaidOrderAndShowsTheFailedState() {
        // Channel "2" records an "alipay" order, and the answer loads the pay-state page with
        // state=2 on a host other than DemoActivityTest's WEB base.
        bridge.pay("2", "LB2026112530002", "88.00");
        Wait.until(() -> shadowOf(webView).getLastLoadedUrl().contains("payState"));
        assertEquals("http://www.backend.example/loveZhuang/payState.html?state=2&order=LB2026112530002&price=88.00&uid=1",
                shadowOf(webView).getLastLoadedUrl());
        Map<String, String> order = Backend.rows("orders", "kind", "shop_pay", "order", "LB2026112530002", "pay", "alipay").get(0);
        assertEquals("88.00", order.get("price"));
        // The order is stored unpaid, as state "0", at the given price.
        assertEquals("0", order.get("state"));
    }

    @Test
    public void wechatShopPaymentCreatesAnUnpaidOrderAndGoesBack() {
        int before = orders("shop_pay", "wxpay").size();
        shadowOf(webView).setCanGoBack(true);
        // Channel "1" records a "wxpay" order and then goes back once in the WebView, which needs
        // setCanGoBack first.
        bridge.pay("1", "LB2026112530002", "88.00");
        Wait.until(() -> shadowOf(webView).getGoBackInvocations() == 1);
        assertEquals(before + 1, orders("shop_pay", "wxpay").size());
    }

    @Test
    public void aCourseAtAWrongPriceIsRefusedAndACoachFromTheWalletBalanceIsRecorded() {
        String money = Backend.userByPhone("13800000001").get("money");
        // The arguments are price, type, item id and pay channel. Type 4 is a course and type 1 a
        // coach, and channel 3 pays from the wallet balance, as the money and subscription checks
        // show.
        bridge.subscribe("0.01", "4", "1", "3"); // course 1 costs this member 79.00
        Wait.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused price leaves the balance and the course subscriptions untouched.
        assertEquals(money, Backend.userByPhone("13800000001").get("money"));
        assertTrue(Backend.rows("subscriptions", "uid", "1", "type", "lesson", "type_id", "1").isEmpty());

        int coaches = Backend.rows("subscriptions", "uid", "1", "type", "coach", "type_id", "2").size();
        bridge.subscribe("19.90", "1", "2", "3");
        Wait.until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // BigDecimal subtracts 19.90 exactly; the result must also match the stored string's
        // format.
        assertEquals(new java.math.BigDecimal(money).subtract(new java.math.BigDecimal("19.90")).toPlainString(),
                Backend.userByPhone("13800000001").get("money"));
        assertEquals(coaches + 1, Backend.rows("subscriptions", "uid", "1", "type", "coach", "type_id", "2").size());
    }

    @Test
    public void subscriptionByAlipayAndWechatCreateUnpaidOrders() {
        int alipay = orders("course", "alipay").size(), wechat = orders("course", "wxpay").size();
        bridge.pay("2", "LB2026112530002", "88.00"); // an earlier shop payment: its answer loads the pay-state page
        Wait.until(() -> shadowOf(webView).getLastLoadedUrl().contains("payState"));
        bridge.subscribe("79.00", "4", "1", "2"); // course 1 at its member price
        Wait.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(alipay + 1, orders("course", "alipay").size());
        // Channel "1" records a "wxpay" course order, which is waited for by count since no toast
        // is checked.
        bridge.subscribe("79.00", "4", "1", "1");
        Wait.until(() -> orders("course", "wxpay").size() == wechat + 1);
    }

    @Test
    public void postageOfAPointsOrderByAlipayIsUnpaid() {
        int before = orders("postage", "alipay").size();
        // payIntegral takes the same channel values, and its orders are filed under kind
        // "postage".
        bridge.payIntegral("2", "JF20261201", "8.00");
        Wait.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, orders("postage", "alipay").size());
        shadowOf(webView).setCanGoBack(true);
        bridge.payIntegral("1", "JF20261201", "8.00");
        Wait.until(() -> orders("postage", "wxpay").size() >= 1 && shadowOf(webView).getGoBackInvocations() == 1);
    }

    @Test
    public void uploadAddsThePickedPhotosToTheRoom() {
        bridge.upload("304");
        // After item2 of the upload popup is tapped and Pick.gallery runs against the activity,
        // success shows as the toast and a stored path under data/upload/.
        Pick.tap(R.id.item2);
        Pick.gallery(activity);
        Wait.until(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        String imgs = Backend.rows("rooms", "id", "304").get(0).get("imgs");
        assertTrue(imgs, imgs.startsWith("data/upload/"));
    }
}
