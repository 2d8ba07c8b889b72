/*
 * Exercises the certification flows: the chooser screen, the big V and coach form, and the live
 * form. The tests fill fields through popups, supply photos from the camera and the gallery, and
 * check the rows stored in the backend's certifications table. The helpers act as both the user
 * and the outside apps. signIn stores uid and phone in preferences, input types into the popup
 * that an item opens, and camera and gallery answer the activity's requests for result with a
 * JPEG. The chooser sends a signed-out user to login, and shows a toast to a user whose request is
 * pending.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InaccessibleObjectException;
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
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    @Before
    public void setUp() {
        Wait.backend();
    }

    private static void signIn(String uid, String phone) {
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", uid);
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "phone", phone);
    }

    /**
     * Looks the view up in the popup window shown last, so it must be called after the click that
     * opened that popup.
     */
    private static View popup(int id) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop.getContentView().findViewById(id);
    }

    /**
     * Writes a 1200 by 900 solid blue JPEG at quality 90 and closes the stream, so the reader gets
     * a complete file.
     */
    private static void writeImage(OutputStream out) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The user takes a photo: the camera writes the picture where the app asked and answers OK. */
    private static void camera(Activity activity) throws Exception {
        popup(R.id.item1).performClick();
        // The intent taken here is also the one passed back to receiveResult, which matches the
        // result to this request.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            writeImage(activity.getContentResolver().openOutputStream(out));
        } catch (InaccessibleObjectException jdk17) {
            // the picture is written; only Robolectric's release of the provider's descriptor needs java.io opened on JDK 17
        }
        // The result data is null because the picture is already at the EXTRA_OUTPUT uri the app
        // chose.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** The user picks a picture from the gallery. */
    private static void gallery(Activity activity) throws Exception {
        popup(R.id.item2).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        writeImage(new FileOutputStream(picture));
        // Unlike the camera's answer, the gallery's answer carries the picked file's uri as the
        // result data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static void input(Activity activity, int item, String text) {
        // Clicking the form item opens a popup with an edit field, where the text is set and then
        // confirmed with sure.
        activity.findViewById(item).performClick();
        ((EditText) popup(R.id.content)).setText(text);
        popup(R.id.sure).performClick();
    }

    @Test
    public void bigVApplicationWithPhotosIsStoredAndThenPending() throws Exception {
        signIn("1", "13800000001");
        IWantCerticatedActivity choose = Robolectric.buildActivity(IWantCerticatedActivity.class).setup().get();
        choose.findViewById(R.id.item_big_v).performClick();
        // Waits until an intent is queued and then takes it; isV set to true marks the big V form.
        Wait.until(() -> shadowOf(choose).peekNextStartedActivity() != null);
        Intent form = shadowOf(choose).getNextStartedActivity();
        assertTrue(form.getBooleanExtra("isV", false));

        CoachCertificationActivity activity = Robolectric.buildActivity(CoachCertificationActivity.class, form).setup().get();
        assertEquals("大V认证", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The phone stored by signIn is masked to its first three and last four digits.
        assertEquals("138****0001", ((TextView) activity.findViewById(R.id.contact)).getText().toString());
        input(activity, R.id.item1, "王小球");
        input(activity, R.id.item2, "斯诺克爱好者");
        input(activity, R.id.item4, "110101199001011234");
        activity.findViewById(R.id.item_ps).performClick();
        camera(activity);
        // A stored photo hides its hint text, so tv_ps turning GONE shows that the camera picture
        // was accepted.
        Wait.until(() -> activity.findViewById(R.id.tv_ps).getVisibility() == View.GONE);
        activity.findViewById(R.id.item_ng).performClick();
        gallery(activity);
        Wait.until(() -> activity.findViewById(R.id.tv_ng).getVisibility() == View.GONE);
        activity.findViewById(R.id.commit).performClick();
        Wait.until(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        List<Map<String, String>> pending = Backend.rows("certifications", "uid", "1", "state", "0");
        // Takes the last pending row for uid 1, so rows left pending by earlier runs don't affect
        // the check.
        Map<String, String> row = pending.get(pending.size() - 1);
        assertEquals("1", row.get("type"));
        assertEquals("王小球|斯诺克爱好者|110101199001011234|13800000001",
                row.get("name") + "|" + row.get("sign") + "|" + row.get("card") + "|" + row.get("tel"));
        // Both photos were uploaded, since their stored paths sit under data/upload/.
        assertTrue(row.get("card_z").startsWith("data/upload/") && row.get("card_f").startsWith("data/upload/"));

        choose.findViewById(R.id.item_coach).performClick();
        // While this request is pending, choosing coach certification only shows the
        // review-in-progress toast.
        Wait.until(() -> "您的认证申请正在审核中，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void liveApplicationSendsBothPhotos() throws Exception {
        signIn("2", "13900000002");
        LiveCertificationActivity activity = Robolectric.buildActivity(LiveCertificationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText("李新手");
        ((EditText) activity.findViewById(R.id.contact)).setText("13900000002");
        ((EditText) activity.findViewById(R.id.id_card)).setText("310101199202022345");
        activity.findViewById(R.id.item_ps).performClick();
        camera(activity);
        Wait.until(() -> activity.findViewById(R.id.tv_ps).getVisibility() == View.GONE);
        activity.findViewById(R.id.commit).performClick();
        // With only the item_ps photo set, commit refuses with the fill-everything-in toast and
        // does not finish.
        assertEquals("请将信息填写完整！", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.item_ng).performClick();
        gallery(activity);
        Wait.until(() -> activity.findViewById(R.id.tv_ng).getVisibility() == View.GONE);
        activity.findViewById(R.id.commit).performClick();
        Wait.until(activity::isFinishing);
        assertEquals("认证申请已提交，请耐心等待审核", ShadowToast.getTextOfLatestToast());
        // The live form stores its own columns: mobile and card_code in place of tel and card,
        // with type set to live.
        Map<String, String> row = Backend.rows("certifications", "uid", "2", "type", "live").get(0);
        assertEquals("李新手|13900000002|310101199202022345", row.get("name") + "|" + row.get("mobile") + "|" + row.get("card_code"));
        assertTrue(row.get("card_z").startsWith("data/upload/") && row.get("card_f").startsWith("data/upload/"));
    }

    @Test
    public void formRulesCancelAndSignedOutUser() throws Exception {
        // No uid is stored in this test, so coach certification sends the user to LoginActivity.
        IWantCerticatedActivity choose = Robolectric.buildActivity(IWantCerticatedActivity.class).setup().get();
        choose.findViewById(R.id.item_coach).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());

        CoachCertificationActivity activity = Robolectric.buildActivity(CoachCertificationActivity.class,
                new Intent(choose, CoachCertificationActivity.class).putExtra("isV", false)).setup().get();
        assertEquals("教练认证", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        View commit = activity.findViewById(R.id.commit);
        // Commit checks the fields in a fixed order (name, sign, id number, then photo) and
        // reports the first one missing, so each input moves the toast on by one step.
        commit.performClick();
        assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
        input(activity, R.id.item1, "王小球");
        commit.performClick();
        assertEquals("请输入签名！", ShadowToast.getTextOfLatestToast());
        input(activity, R.id.item2, "教练");
        commit.performClick();
        assertEquals("请输入身份证号！", ShadowToast.getTextOfLatestToast());
        input(activity, R.id.item4, "110101199001011234");
        commit.performClick();
        assertEquals("请选择证件照！", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.other).performClick();
        popup(R.id.item1).performClick();
        // A canceled camera request answers with RESULT_CANCELED and no data, which gives the 操作取消
        // toast.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("操作取消", ShadowToast.getTextOfLatestToast());
    }
}
