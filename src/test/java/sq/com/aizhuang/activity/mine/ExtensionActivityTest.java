/*
 * Robolectric tests open ExtensionActivity for a uid stored in shared preferences and check what
 * it shows: the name and ID line, the QR image (decoded with ZXing), the referred-user rows with
 * their amounts, and the share popup. Helpers open the screen, lay out a RecyclerView so its view
 * holders exist, read TextView text, and decode a QR image from an address. Each test must call
 * open before any lookup, because that is the only place the activity field is set.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class ExtensionActivityTest {

    /**
     * Set only by open; null until a test calls it.
     */
    private ExtensionActivity activity;

    @Before
    public void setUp() {
        // Runs before each test, ahead of any open call.
        Wait.backend();
    }

    /** As the Mine tab's qrcode opens it: no extras, signed in. */
    private void open(String uid) {
        // The uid is stored before the activity is built. The refresh test shows the screen reads
        // it again on each initData.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", uid);
        // setup() takes the activity through create, start and resume; the Intent carries no
        // extras.
        activity = Robolectric.buildActivity(ExtensionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExtensionActivity.class)).setup().get();
        // populCode is read by reflection, so the wait ends once that field is no longer null. The
        // assertions that follow open rely on the load having reached this point.
        Wait.until(() -> ReflectionHelpers.getField(activity, "populCode") != null);
    }

    private static View row(RecyclerView rv, int position) {
        // A MeasureSpec of 0 is UNSPECIFIED. Measuring and then laying out at 1080x1920 makes the
        // RecyclerView bind rows, and without that findViewHolderForAdapterPosition returns null.
        // A position that falls outside the laid-out area also gives null, and itemView then
        // throws.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is absent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** What a scanner reads from the image at that address (the app's own scanner puts it into the invite field). */
    private static String qrText(String url) throws Exception {
        // The image is fetched and decoded on the test JVM. getRGB with a scansize equal to the
        // width gives row-major ARGB ints, which is the layout RGBLuminanceSource expects.
        // QRCodeReader throws NotFoundException if it finds no code.
        BufferedImage img = ImageIO.read(new URL(url));
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels)))).getText();
    }

    @Test
    public void showsPromoIdQrCodeAndReferredUsers() throws Exception {
        open("1");
        // Searching the decor view covers the whole window.
        assertEquals("球友小王", text(activity.getWindow().getDecorView(), R.id.name));
        assertEquals("我的ID：1", text(activity.getWindow().getDecorView(), R.id.sign));
        // The code view's tag holds the image request object. Its model field is read by
        // reflection and used here as the image address.
        Object qrRequest = activity.findViewById(R.id.code).getTag();
        // The QR must hold the bare uid, the same value shown in the ID line.
        assertEquals("1", qrText(ReflectionHelpers.getField(qrRequest, "model")));

        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        assertEquals("中袋王", text(row(rv, 0), R.id.name));
        // Amounts are shown with a yen sign and two decimals, e.g. 12.5 becomes ¥12.50.
        assertEquals("¥12.50", text(row(rv, 0), R.id.price));
        assertEquals("九球迷", text(row(rv, 1), R.id.name));
        assertEquals("¥3.00", text(row(rv, 1), R.id.price));

        // Tapping the avatar in the second row opens that user's profile, with the id passed as
        // the string extra "id".
        row(rv, 1).findViewById(R.id.head).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals("sq.com.aizhuang.activity.mine.PersonalDetailActivity", profile.getComponent().getClassName());
        assertEquals("22", profile.getStringExtra("id"));
    }

    @Test
    public void aRefreshThatFindsNoReferralsClearsTheRows() {
        open("1");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        assertEquals("中袋王", text(row(rv, 0), R.id.name));
        // Switching to uid 21, who has no referrals (see the next test), and calling initData
        // directly reloads the same activity. A stale row list would survive if the reload only
        // added rows.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "21");
        activity.initData();
        TextView tip = ReflectionHelpers.getField(activity, "tip");
        // Waits on the tip field itself. After that, position 0 must be the tip row, so the
        // earlier referral rows are gone.
        Wait.until(() -> "暂时没有更多内容".equals(tip.getText().toString()));
        assertEquals("暂时没有更多内容", text(row(rv, 0), R.id.tip));
    }

    @Test
    public void userWithoutReferralsSeesTheEmptyTip() {
        open("21");
        assertEquals("我的ID：21", text(activity.getWindow().getDecorView(), R.id.sign));
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        assertEquals("暂时没有更多内容", text(row(rv, 0), R.id.tip));
    }

    @Test
    public void eachShareTargetAnswersAsItsAppIsAbsent() {
        open("1");
        // names and toasts are index-aligned with the popup's five rows. A null entry means the
        // latest toast must be null, i.e. no toast appeared for that target.
        String[] names = {"朋友圈", "微信", "QQ", "QQ空间", "微博"};
        String[] toasts = {null, null, "未安装QQ客户端", "未安装QQ客户端", "未安装微博客户端"};
        for (int i = 0; i < toasts.length; i++) {
            // Clears toasts from the previous pass so that a null expectation cannot pick up an
            // earlier message.
            ShadowToast.reset();
            // The popup is reopened on each pass because tapping a target closes it, as the
            // isShowing check confirms.
            activity.findViewById(R.id.share).performClick();
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            RecyclerView targets = (RecyclerView) pop.getContentView().findViewById(R.id.rv);
            assertEquals(5, targets.getAdapter().getItemCount());
            TextView target = (TextView) row(targets, i);
            assertEquals(names[i], target.getText().toString());
            target.performClick();
            assertFalse(pop.isShowing());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // No target starts an activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
