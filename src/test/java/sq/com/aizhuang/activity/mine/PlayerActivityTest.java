/*
 * Robolectric tests for the player profile editor and its video picker. Media is a ContentProvider
 * created under the "media" authority, which MediaStore content URIs use, and it answers queries
 * with one local video row so that SelectVideoActivity lists it. The tests edit height and weight
 * through popup windows, pick or film a video, and check how permission results are handled. They
 * read what was saved through Backend.rows("players", ...). Popups and dialogs are reached through
 * Robolectric's latest-popup and latest-dialog lookups.
 */
package sq.com.aizhuang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /** The phone's media store, holding one local video. */
    public static class Media extends ContentProvider {
        /**
         * Static, so the test can set the file path before the provider is built. It stays set
         * after the test that assigns it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider was created.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION});
            cursor.addRow(new Object[]{path, 65000L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private PlayerActivity activity;

    @Before
    public void setUp() {
        Wait.backend();
    }

    /** As MyDataActivity starts it: no extras, the user signed in. */
    private void open(String uid) {
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", uid);
        activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
    }

    /**
     * Only the most recently shown popup is read, so each call must come right after the click
     * that opened it.
     */
    private View popupView(int id) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop.getContentView().findViewById(id);
    }

    private void edit(int item, String text) {
        // Clicks the item, types into the popup's content field and confirms, which should leave
        // the new value in the page's matching text.
        activity.findViewById(item).performClick();
        ((EditText) popupView(R.id.content)).setText(text);
        popupView(R.id.sure).performClick();
    }

    @Test
    public void savesTheEditsAndALocalVideo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "break.mp4");
        // A real file with a few bytes, so the path the provider reports exists when the video is
        // sent.
        Files.write(file.toPath(), "a ball video".getBytes());
        Media.path = file.getPath();
        Robolectric.buildContentProvider(Media.class).create("media");
        // Storage read is granted up front, so SelectVideoActivity can query without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open("1");
        TextView height = (TextView) activity.findViewById(R.id.set_height);
        // 175 is user 1's stored height; the edits below are checked against it.
        Wait.until(() -> "175".equals(height.getText().toString()));
        edit(R.id.item_height, "180");
        edit(R.id.item_weight, "72");
        assertEquals("180", height.getText().toString());

        activity.findViewById(R.id.other).performClick();
        popupView(R.id.item2).performClick();
        // The picker is started for result, so the test builds SelectVideoActivity from that same
        // intent and later hands its result back with receiveResult.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        SelectVideoActivity select = Robolectric.buildActivity(SelectVideoActivity.class, pick).setup().get();
        RecyclerView rv = (RecyclerView) select.findViewById(R.id.rv);
        Wait.until(() -> rv.getAdapter().getItemCount() == 1);
        // An explicit measure and layout make RecyclerView bind position 0, so
        // findViewHolderForAdapterPosition returns a holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("00:01:05", ((TextView) row.findViewById(R.id.time)).getText().toString());
        row.performClick();
        assertTrue(select.isFinishing());
        shadowOf(activity).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The wait ends once the latest dialog is no longer showing, so the chosen video has been
        // handled before commit is pressed.
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.commit).performClick();
        Wait.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> player = Backend.rows("players", "uid", "1").get(0);
        assertEquals("180", player.get("height"));
        assertEquals("72", player.get("weight"));
        // sustain is not edited in this test, so it must keep user 1's existing value through the
        // commit.
        assertEquals("5年", player.get("sustain"));
        // The saved path must look like data/upload/12/345.mp4: two digit-only segments and an
        // .mp4 name.
        assertTrue(player.get("ball_video").matches("data/upload/\\d+/\\d+\\.mp4"));
    }

    @Test
    public void unsetFieldsAndFilmingAsksForPermissionsThenOpensTheCamera() {
        open("2");
        TextView style = (TextView) activity.findViewById(R.id.set_style);
        // User 2's fields are unset, so the style text shows the placeholder.
        Wait.until(() -> "未设置".equals(style.getText().toString()));
        activity.findViewById(R.id.other).performClick();
        popupView(R.id.item1).performClick();
        // Filming asks for several permissions with CAMERA third. The answer on request code 1
        // grants all three (0 is PERMISSION_GRANTED) and must start a video capture intent.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[2]);
        activity.onRequestPermissionsResult(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions, new int[]{0, 0, 0});
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void filmingWithoutTheCameraPermissionDoesNotOpenTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open("2");
        activity.findViewById(R.id.other).performClick();
        popupView(R.id.item1).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[2]);
        // Only the third permission, CAMERA, is denied (-1 is PERMISSION_DENIED). The loop then
        // drains every intent started for result and checks that none is a video capture.
        activity.onRequestPermissionsResult(1, asked, new int[]{0, 0, -1});
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
        }
    }

    @Test
    public void refusingStorageToTheVideoPickerEndsItsWaiting() {
        SelectVideoActivity select = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        // Without the storage permission the picker shows a waiting dialog, and a denial on
        // request code 1 must dismiss it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        select.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
