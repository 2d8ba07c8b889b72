/*
 * Tests the QR scanner. frame() builds a fake preview frame that contains a real QR code, so the
 * scanner view's decoder has something to read. The tests cover returning a scanned invite code to
 * RegisterActivity, releasing the camera when the preview fails (through the
 * ShadowCameraPreviewFails shadow), a denied permission, scanning after a background round trip,
 * and an empty permission result.
 */
package sq.com.aizhuang.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.RegisterActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /** One NV21 preview frame of the camera's preview size showing a QR code of the text. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luminance plane followed by interleaved chroma at a quarter
        // resolution, so the size is width*height*3/2. At 640x480 that is 307200 + 153600 = 460800
        // bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame has no color; the luminance bytes are all
        // overwritten below.
        Arrays.fill(data, (byte) 128);
        // The code is sized to the shorter side minus 40, which leaves a 20-pixel border on each
        // side of the centred square.
        int side = Math.min(size.width, size.height) - 40;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = (size.width - side) / 2, top = (size.height - side) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean inside = x >= left && x < left + side && y >= top && y < top + side;
                // Only the luminance plane is written: 0 for a dark module inside the square and
                // 255 everywhere else.
                data[y * size.width + x] = (byte) (inside && qr.get(x - left, y - top) ? 0 : 255);
            }
        }
        return data;
    }

    @Test
    public void scannedInviteCodeComesBackIntoTheRegisterForm() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("from", "register"))
                .setup().get();
        register.findViewById(R.id.iv_scan).performClick();
        // The scan icon starts ScanActivity for a result, and that same Intent is used below to
        // build the scanner.
        Intent scanIntent = shadowOf(register).getNextStartedActivityForResult().intent;

        // Granting camera permission before the build lets the scanner open the camera without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        Camera camera = ReflectionHelpers.getField(scan.findViewById(R.id.zxingview), "mCamera");
        // The preview callback runs synchronously, so decoding and finishing have already happened
        // when the next assertion runs.
        shadowOf(camera).invokePreviewCallback(frame(camera, "1"));

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // The result is passed back by hand, because Robolectric does not deliver it from one
        // built activity to another.
        shadowOf(register).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        assertEquals("1", ((EditText) register.findViewById(R.id.et_invite)).getText().toString());
    }

    /** A camera that opens but whose preview cannot start yet (its surface is not ready). */
    @Implements(Camera.class)
    public static class ShadowCameraPreviewFails extends ShadowCamera {
        /**
         * Holds the camera returned by the shadowed open() so the test can check its shadow after
         * the activity has been built.
         */
        static Camera opened;

        @Implementation
        protected static Camera open() {
            opened = ShadowCamera.open();
            return opened;
        }

        @Implementation
        protected void startPreview() {
            // Every preview start fails, so the test can check that the scanner releases the
            // camera it has already opened.
            throw new RuntimeException("startPreview failed");
        }
    }

    @Test
    @Config(shadows = ShadowCameraPreviewFails.class)
    public void aCameraWhosePreviewFailsIsReleased() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.buildActivity(ScanActivity.class).setup();
        assertTrue(((ShadowCamera) Shadow.extract(ShadowCameraPreviewFails.opened)).isReleased());
    }

    @Test
    public void refusedCameraPermissionExplainsAndLeaves() {
        // No permission is granted here, so the scanner requests the camera permission when it
        // starts.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered directly, and the cancel button of the explaining dialog is
        // expected to finish the screen.
        scan.onRequestPermissionsResult(999, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("应用缺少请求相机的权限，请设置！",
                ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void scanningWorksAgainAfterComingBackFromTheBackground() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        // Takes the activity through a full background cycle and back, then checks that a camera
        // is open again.
        controller.pause().stop().restart().resume();
        ScanActivity scan = controller.get();
        Camera camera = ReflectionHelpers.getField(scan.findViewById(R.id.zxingview), "mCamera");
        assertNotNull(camera);
        shadowOf(camera).invokePreviewCallback(frame(camera, "1"));
        // Built without the register Intent, the scanner sends the decoded text out as the CODE
        // extra of a started activity rather than as a result.
        assertEquals("1", shadowOf(scan).getNextStartedActivity().getStringExtra("CODE"));
    }

    @Test
    public void anInterruptedPermissionRequestExplainsInsteadOfCrashing() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Empty arrays stand for an interrupted request; the scanner must still show the
        // explaining dialog.
        scan.onRequestPermissionsResult(999, new String[0], new int[0]);
        assertEquals("应用缺少请求相机的权限，请设置！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
    }
}
