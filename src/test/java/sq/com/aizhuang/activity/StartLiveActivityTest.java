/*
 * Tests StartLiveActivity, the form that creates a live room, and then the room itself opened as
 * anchor. Camera and storage permissions decide whether a camera is opened when the preview
 * surface appears. showSurface plays the device's part by calling every surface callback, then
 * returns the screen's private camera field. setUp stores uid "1" and that account's phone before
 * the screen opens. Created rooms are checked through the backend's lives table as their state
 * moves from ready to living to ended.
 */
package sq.com.aizhuang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.live.LiveRoomActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class StartLiveActivityTest {

    /**
     * The four permissions the screen asks for; tests grant them on the application before or
     * after opening the screen.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Wait.backend();
        SharePreferenceUtils.put(app, "uid", "1");
        SharePreferenceUtils.put(app, "phone", "13800000001");
    }

    /** As MyLivingsActivity starts it. */
    private StartLiveActivity open() {
        // Opens the screen with a bare intent carrying no extras.
        return Robolectric.buildActivity(StartLiveActivity.class, new Intent(app, StartLiveActivity.class)).setup().get();
    }

    /** The device makes the preview surface; returns the camera the screen previews on. */
    private static Camera showSurface(Activity activity) {
        // The callbacks are copied first, so a callback that changes the registered list cannot
        // break the loop. The returned field is null when no camera was opened.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return ReflectionHelpers.getField(activity, "camera");
    }

    private static Map<String, String> live(String id) {
        // The first lives row with this id; it throws if none exists.
        return Backend.rows("lives", "id", id).get(0);
    }

    @Test
    public void createsTheRoomWithAnUploadedCoverAndGoesLiveAsAnchor() throws Exception {
        // Permissions are granted before the screen opens, so a camera is opened when the surface
        // is created.
        shadowOf(app).grantPermissions(PERMISSIONS);
        StartLiveActivity activity = open();
        assertTrue(shadowOf(showSurface(activity)).isPreviewing());
        ((EditText) activity.findViewById(R.id.et_name)).setText("晚间九球练习");
        ((EditText) activity.findViewById(R.id.et_description)).setText("今晚练开球");
        activity.findViewById(R.id.photo).performClick();
        // The popup's second item picks a cover from the gallery, which is expected to start an
        // ACTION_PICK intent.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item2).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A real 40x30 PNG is written to the cache, so the returned URI points at a readable
        // image.
        File image = new File(app.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The cover is shown asynchronously, so the test waits until the photo view has a
        // background.
        Wait.until(() -> activity.findViewById(R.id.photo).getBackground() != null);

        activity.findViewById(R.id.start).performClick();
        // Starting a live closes this form and opens the room.
        Wait.until(activity::isFinishing);
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        // The last matching row is taken, in case an earlier row has the same name and uid.
        List<Map<String, String>> lives = Backend.rows("lives", "live_name", "晚间九球练习", "uid", "1");
        Map<String, String> created = lives.get(lives.size() - 1);
        assertEquals(created.get("room_number"), room.getStringExtra("roomId"));
        assertEquals("今晚练开球", created.get("live_text"));
        assertEquals("1", created.get("live_type"));
        // The cover must have been uploaded; its stored path starts with the server's upload
        // folder.
        assertTrue(created.get("live_cover").startsWith("data/upload/"));
        // The room is created in the "ready" state and only goes live once the anchor screen runs.
        assertEquals("ready", created.get("state"));

        // The room screen is built from the very intent the form started.
        LiveRoomActivity anchor = Robolectric.buildActivity(LiveRoomActivity.class, room).setup().get();
        assertTrue(shadowOf(showSurface(anchor)).isPreviewing());
        // The anchor's status text and the backend row both switch to living.
        Wait.until(() -> "直播中".equals(((TextView) anchor.findViewById(R.id.state)).getText().toString()));
        assertEquals("living", live(created.get("id")).get("state"));
        anchor.findViewById(R.id.close).performClick();
        Wait.until(anchor::isFinishing);
        assertEquals("ended", live(created.get("id")).get("state"));
        // Closing ends the live and stores a duration of under a minute in hh:mm:ss form, such as
        // "00:00:07".
        assertTrue(live(created.get("id")).get("duration").matches("00:00:\\d\\d"));
    }

    @Test
    public void withoutTheCameraPermissionNoCameraIsOpened() {
        StartLiveActivity activity = open();
        // Without granted permissions no camera is opened, so the field stays null.
        assertEquals(null, showSurface(activity));
        // Switching cameras with no camera open must not throw.
        activity.findViewById(R.id.carema).performClick();
    }

    @Test
    public void afterLeavingAndComingBackTheSwitchedCameraPreviewsOnTheSurface() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front-facing camera at index 0, so the switch has a camera to move to.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        StartLiveActivity activity = open();
        showSurface(activity);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            // The surface is destroyed and then created again, as when the user leaves the screen
            // and comes back.
            callback.surfaceDestroyed(holder);
        }
        showSurface(activity);
        activity.findViewById(R.id.carema).performClick();
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        // After the switch, the camera now held in the field must preview on the same holder and
        // be running.
        assertEquals(holder, shadowOf(camera).getPreviewDisplay());
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void asksForThePermissionsAndTheFullInfoFirst() {
        StartLiveActivity activity = open();
        // Opening the screen asks for all four permissions at once.
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        activity.findViewById(R.id.start).performClick();
        // Without the permissions, starting shows a toast and a dialog, and nothing else happens.
        assertEquals("请先允许app所需要的权限", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(app).grantPermissions(PERMISSIONS);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The grant is delivered by hand with request code 100 and a granted result for each of
        // the four permissions.
        activity.onRequestPermissionsResult(100, PERMISSIONS, granted);
        ((EditText) activity.findViewById(R.id.et_name)).setText("没有封面的直播");
        ((EditText) activity.findViewById(R.id.et_description)).setText("简介");
        activity.findViewById(R.id.start).performClick();
        // A name and description without a cover are still incomplete, so no live row is created.
        assertEquals("请将信息填写完整！", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.rows("lives", "live_name", "没有封面的直播").isEmpty());
    }
}
