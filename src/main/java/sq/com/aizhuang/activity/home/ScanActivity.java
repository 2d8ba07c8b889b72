/*
 * Scans QR codes with the camera. The camera and scanning start only once the camera permission is
 * granted, either at once in initUI or later in the permission callback. A decoded code is passed
 * back to the caller when the activity was opened with from="register". Otherwise it opens
 * RegisterActivity carrying the code. The camera is stopped in onStop and restarted in onRestart,
 * so it runs only while the screen is shown.
 */
package sq.com.aizhuang.activity.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.RegisterActivity;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.view.CustomDialog;
import sq.com.aizhuang.view.scan.QRCodeView;
import sq.com.aizhuang.view.scan.ZXingView;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {
    private ZXingView mQRCodeView;
    private Toolbar toolbar;
    /**
     * Tags both permission requests so onRequestPermissionsResult can recognise the reply.
     */
    private static final int REQUEST_CODE_CAMERA = 999;

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public int setView() {
        return R.layout.activity_scan;
    }

    @Override
    public void handleClick(View v) {

    }

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_80000000));
        }
        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        mQRCodeView.setDelegate(this);
        toolbar.setTitle("");

        // Without the permission, starting the camera is left to the permission callback.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}
                    , REQUEST_CODE_CAMERA);
        } else {
            mQRCodeView.startCamera();
            mQRCodeView.showScanRect();
            mQRCodeView.startSpot();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA) {  // 摄像头权限申请
            // An empty result array, as returned when the request is interrupted, counts as a
            // denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {// 被禁止授权
                final CustomDialog dialog = CustomDialog.getInstance(this);
                dialog.setsTitle(getString(R.string.tip3));
                dialog.setsContent("应用缺少请求相机的权限，请设置！");
                dialog.setListener(new CustomDialog.CustomDialogListener() {

                    @Override
                    public void onSure() {
                        dialog.relieve();

                        // 引导用户到应用设置页
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI holding this app's name opens this app's own details
                        // page in system settings.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);

                        // The screen closes in both dialog branches, so after granting the
                        // permission in settings the user has to open the scanner again.
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        dialog.relieve();
                        finish();
                    }
                }, "去设置", "取消");
                dialog.display();
            } else {// 允许授权
                mQRCodeView.startCamera();
                mQRCodeView.startSpot();
                mQRCodeView.showScanRect();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts what onStop stopped. The scan rectangle is not shown again here because the
        // view already showed it in initUI or in the permission callback.
        mQRCodeView.startCamera();
        mQRCodeView.startSpot();
    }

    @Override
    protected void onStop() {
        // The camera is released before the superclass stops the activity.
        mQRCodeView.stopCamera();
        mQRCodeView.stopSpot();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            // A 100 ms buzz confirms the scan. Devices without a vibrator service are skipped.
            vibrator.vibrate(100);
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        // Stops decoding at once so a second result cannot arrive before finish.
        mQRCodeView.stopSpot();
        // When the caller is the register flow, the code goes back as the "CODE" result extra.
        // Otherwise a new RegisterActivity is started with the code and marked as coming from
        // register.
        if (TextUtils.equals("register", getIntent().getStringExtra("from"))) {
            setResult(RESULT_OK, new Intent().putExtra("CODE", result));
        } else {
            startActivity(getIntent(RegisterActivity.class).putExtra("CODE", result).putExtra("from", "register"));
        }
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Any camera open failure is treated as a permission problem and asks again, so the reply
        // goes through the same denial or start path.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}
                , REQUEST_CODE_CAMERA);
    }
}
