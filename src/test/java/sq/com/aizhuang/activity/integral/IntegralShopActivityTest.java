/*
 * Tests the points shop screen, whose header sits above a WebView that is the first child of
 * web_layout. setUp stores uid 1 before building the activity. The tests then drive the WebView's
 * registered client and its JavaScript bridge directly through Robolectric's shadow. Page-finished
 * events switch the header, URL overrides decide which links stay in the page, and the bridge's
 * payIntegral call adds a postage order.
 */
package sq.com.aizhuang.activity.integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.JSInterface;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class IntegralShopActivityTest {
    private IntegralShopActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        Wait.backend();
        // The shop URLs are built from this uid, which is why the expected URLs end in uid=1.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
        activity = Robolectric.buildActivity(IntegralShopActivity.class).setup().get();
        webView = (WebView) ((LinearLayout) activity.findViewById(R.id.web_layout)).getChildAt(0);
        // the header's answer lands in this test, not in the next one (its Glide call then fails there)
        Wait.until(() -> !text(R.id.integral).isEmpty());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Makes the WebView look as though a page finished loading at the given text. It sets the
     * shadow's private originalUrl field by reflection, then passes the same text to the client's
     * onPageFinished.
     */
    private void finish(String title) {
        ReflectionHelpers.setField(shadowOf(webView), "originalUrl", title);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, title);
    }

    @Test
    public void showsMyPointsOverTheShopPage() {
        // The header's points text is the number with 积分 appended, and 15 is uid 1's total.
        Wait.until(() -> "15积分".equals(text(R.id.integral)));
        assertEquals("球友小王", text(R.id.name));
        assertEquals("Lv5", text(R.id.grade));
        assertEquals("http://app.example/web/scorestore.html?uid=1", shadowOf(webView).getLastLoadedUrl());
        activity.findViewById(R.id.record).performClick();
        assertEquals("http://app.example/web/recordOc.html?uid=1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageTitlesSwitchTheHeader() {
        // 积分商城 shows the points header and hides the second toolbar. 收货地址 reverses that and puts
        // the title in the toolbar. 商品详情 hides the toolbar too.
        finish("积分商城");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar2).getVisibility());
        finish("收货地址");
        assertEquals(View.GONE, activity.findViewById(R.id.layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar2).getVisibility());
        assertEquals("收货地址", text(R.id.title));
        finish("商品详情");
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar2).getVisibility());
    }

    @Test
    public void onlyTheShopsOwnLinksOpenInTheShop() {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://app.example/web/goods.html?id=3");
        assertEquals("http://app.example/web/goods.html?id=3", shadowOf(webView).getLastLoadedUrl());
        // A link to another host is swallowed: the override returns true and nothing loads, so the
        // last loaded URL is still the goods page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://ads.example/a.html"));
        assertEquals("http://app.example/web/goods.html?id=3", shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void thePagePaysThePostageThroughTheBridge() {
        JSInterface bridge = (JSInterface) shadowOf(webView).getJavascriptInterface("Android");
        // Counting before the call makes the check relative, so rows already stored for this order
        // number don't matter.
        int before = Backend.rows("orders", "uid", "1", "kind", "postage", "order", "JF20261210").size();
        bridge.payIntegral("2", "JF20261210", "6.00");
        // The test expects the call to end in the 支付失败 toast and still add exactly one postage row
        // for uid 1 and this order number.
        Wait.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        List<?> after = Backend.rows("orders", "uid", "1", "kind", "postage", "order", "JF20261210");
        assertEquals(before + 1, after.size());
    }

    @Test
    public void backGoesBackInThePageThenLeaves() {
        // When the page has history, back calls goBack once and the activity stays; without
        // history, back finishes the activity.
        shadowOf(webView).setCanGoBack(true);
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
