/*
 * Drives the settings screen under Robolectric and checks four of its actions: calling customer
 * service after a confirm dialog and a CALL_PHONE grant, showing and clearing Glide's photo cache,
 * opening the market, agreement and about pages, and logging out. Each test builds its own
 * activity through open(), so the activity field only holds the screen of the test that is
 * running. The test that calls customer service waits for the screen's backend load before it
 * clicks.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity activity;

    @Before
    public void setUp() {
        // Runs before each test, ahead of any activity being built or any preference being
        // written.
        Wait.backend();
    }

    private void open() {
        // setup() drives create, start and resume, so views and click handlers are live when this
        // returns.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void callsCustomerServiceAfterConfirmAndPermission() {
        open();
        // Reads the private phoneNum field by reflection and waits until it is non-null, so the
        // click happens only after the number has loaded.
        Wait.until(() -> ReflectionHelpers.getField(activity, "phoneNum") != null);
        activity.findViewById(R.id.item_customer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要联系客服？", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_sure).performClick();
        // Confirming does not dial at once: it first requests CALL_PHONE, which the shadow records
        // as the last permission request.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric shows no permission dialog, so the grant is given on the application shadow
        // and the result callback is then invoked by hand with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The started intent must be ACTION_CALL with the tel: URI of the service number.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
    }

    @Test
    public void showsAndClearsTheImageCache() throws Exception {
        // The cache file is written before open() so that the size shown when the screen is
        // created already counts it.
        File dir = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cover.0"))) {
            // 2048 zero bytes are written, which the label must show as "2.00KB" (2048 / 1024 =
            // 2.00).
            out.write(new byte[2048]);
        }
        open();
        TextView cache = (TextView) activity.findViewById(R.id.cache);
        assertEquals("2.00KB", cache.getText().toString());
        activity.findViewById(R.id.item_clear).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Clearing goes through a popup, and its item2 entry is the choice that clears.
        pop.getContentView().findViewById(R.id.item2).performClick();
        // The label must read "0Byte" at once, while the file's removal is awaited separately
        // below, so deletion may finish after the label changes.
        assertEquals("0Byte", cache.getText().toString());
        Wait.until(() -> !new File(dir, "cover.0").exists());
        // Choosing an entry must also dismiss the popup.
        assertFalse(pop.isShowing());
    }

    @Test
    public void opensTheMarketTheAgreementAndAbout() {
        open();
        activity.findViewById(R.id.item_score).performClick();
        // Each getNextStartedActivity call takes the next recorded intent in start order, so the
        // three clicks are checked one after another.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("m.pp.cn", market.getData().getHost());

        activity.findViewById(R.id.item_agreement).performClick();
        assertEquals("UserAgreement", shadowOf(activity).getNextStartedActivity().getStringExtra("from"));

        activity.findViewById(R.id.item_about).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutAppActivity.class.getName(), about.getComponent().getClassName());
        // The recorded about intent is fed into a new controller, so AboutAppActivity is built as
        // it would be launched.
        AboutAppActivity page = Robolectric.buildActivity(AboutAppActivity.class, about).setup().get();
        assertEquals("爱撞 V1.0.0", ((TextView) page.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void logoutForgetsTheLogin() {
        // A uid is stored before open() so that there is a login for logout to remove.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "2");
        open();
        activity.findViewById(R.id.logout).performClick();
        assertFalse(SharePreferenceUtils.contains(activity, "uid"));
        // Logout must both drop the stored uid and finish the screen.
        assertTrue(activity.isFinishing());
    }
}
