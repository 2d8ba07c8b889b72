/*
 * Stacks a full-size camera preview under a hidden 240dp square frame and passes each preview
 * frame to the subclass's processData while spotting is on. The order is startCamera, then
 * startSpot to install the preview callback; stopSpot removes it, and stopCamera stops spotting
 * before releasing the camera. Results and camera failures go to the Delegate, which onDestroy
 * clears.
 */
package sq.com.aizhuang.view.scan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 相机预览 + 扫描框；预览帧交给子类识别
 */
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback {

    protected Camera mCamera;
    protected Delegate mDelegate;
    private SurfaceView mPreview;
    private View mScanRect;
    private boolean mSpotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreview = new SurfaceView(context);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 240dp converted to pixels and truncated: at density 3 the frame is 720px a side.
        int side = (int) (240 * getResources().getDisplayMetrics().density);
        mScanRect = new View(context);
        GradientDrawable box = new GradientDrawable();
        box.setStroke(4, Color.WHITE);
        mScanRect.setBackground(box);
        mScanRect.setVisibility(GONE);
        addView(mScanRect, new LayoutParams(side, side, Gravity.CENTER));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            // With no argument Camera.open takes the first back-facing camera and returns null if
            // there is none; that null, or any exception, ends with the camera released and
            // reported as an open error.
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
            }
            mCamera = null;
        }
        // Reported only when a delegate is set; a second startCamera while a camera is open
        // returns early without reporting.
        if (mCamera == null && mDelegate != null) {
            mDelegate.onScanQRCodeOpenCameraError();
        }
    }

    public void stopCamera() {
        stopSpot();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void showScanRect() {
        mScanRect.setVisibility(VISIBLE);
    }

    /**
     * startCamera installs no callback, so startSpot must follow it; called before startCamera, it
     * only sets the flag.
     */
    public void startSpot() {
        mSpotting = true;
        if (mCamera != null) {
            mCamera.setPreviewCallback(this);
        }
    }

    public void stopSpot() {
        mSpotting = false;
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
        }
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames still arriving after stopSpot, or after onDestroy nulls the delegate, are dropped
        // here.
        if (!mSpotting || mDelegate == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        String result = processData(data, size.width, size.height);
        // Null or empty results are ignored, and a readable code reports success on every frame
        // until stopSpot is called.
        if (!TextUtils.isEmpty(result)) {
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    /**
     * 识别一帧 NV21 预览数据，识别不到时返回 null
     */
    protected abstract String processData(byte[] data, int width, int height);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
