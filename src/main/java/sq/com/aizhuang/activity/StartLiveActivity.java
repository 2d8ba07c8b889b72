/*
 * Lets a user set up a live broadcast: it shows a camera preview, collects a title, a description,
 * a type and a cover image, then posts them to a server to create a room. Permissions are checked
 * in initUI and again on restart and after the permission result. The camera opens only in
 * surfaceCreated, once CAMERA is granted, and handleClick, createLiveRoom, the surface callbacks
 * and onDestroy all share and release the one camera field. The cover comes from the photo-picker
 * base class through takeSuccess, which uploads it and keeps the server's reply in path. A
 * successful create response builds publishing parameters, opens the live room screen, releases
 * the camera and finishes.
 */
package sq.com.aizhuang.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.jaeger.library.StatusBarUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.TResult;
import com.netease.demo.live.DemoCache;
import com.netease.demo.live.liveStreaming.PublishParam;
import com.netease.demo.live.server.entity.RoomInfoEntity;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.live.LiveRoomActivity;
import sq.com.aizhuang.base.BaseTakePhotoActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.KeyboardUtils;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class StartLiveActivity extends BaseTakePhotoActivity implements SurfaceHolder.Callback {

    /**
     * Request code for the whole permission request, which can cover storage, camera, audio and
     * phone state, not only the write permission; onRequestPermissionsResult matches it.
     */
    private final int WRITE_PERMISSION_REQ_CODE = 100;
    /**
     * Server-side path of the uploaded cover. It stays empty until an upload succeeds, and while
     * it is empty createLiveRoom refuses to send.
     */
    private String path = "";
    /**
     * Set when checkPublishPermission finds nothing missing or when a permission result has no
     * denials; createLiveRoom checks it first.
     */
    private boolean bPermission = false;

    public static final String QUALITY_SD = "SD";
    /**
     * Stream defaults copied unchanged into PublishParam when a room is created.
     */
    private String quality = QUALITY_SD;
    private boolean open_audio = true;
    private boolean open_video = true;
    private boolean useFilter = true;
    private boolean faceBeauty = false;

    private String roomId;
    private String push_url;

    private EditText etName;
    private EditText etDescription;
    private Button start;

    private TextView city;

    private ImageView close;
    private ImageView carema;
    private Uri imageUri;
    private LinearLayout img;
    private RadioButton rb1;
    private TakePhoto takePhoto;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceholder;
    private Camera camera = null;// 定义系统所用的照相机

    Camera.Parameters cameraParameters;
    /**
     * Starts at 1 because surfaceCreated calls Camera.open() with no id, which opens the first
     * back-facing camera.
     */
    private int cameraPosition = 1;// 0代表前置摄像头，1代表后置摄像头
    /**
     * Set only after surfaceCreated starts the preview; surfaceDestroyed releases the camera only
     * when it is true.
     */
    private boolean isPreview = false;




    @Override
    public int setView() {
        return R.layout.activity_start_live;
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.carema:
                if (camera == null) break;//未获相机权限时没有打开的摄像头
                Camera.CameraInfo info = new Camera.CameraInfo();

                // Scans the device cameras for the first one facing the other way from
                // cameraPosition. The inner break leaves the loop after one switch, and if no such
                // camera exists nothing changes.
                int cameraCount = Camera.getNumberOfCameras();
                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, info);
                    if (cameraPosition == 1) {
                        // 现在是后置，变更为前置
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {// 代表摄像头的方位，CAMERA_FACING_FRONT前置
                            // CAMERA_FACING_BACK后置
                            camera.stopPreview();// 停掉原来摄像头的预览
                            // The old camera must be released before another is opened, because
                            // Camera.open throws while the device camera is still held.
                            camera.release();// 释放资源
                            camera = null;// 取消原来摄像头
                            camera = Camera.open(i);// 打开当前选中的摄像头
                            try {
                                // Applies JPEG, continuous focus and the 90-degree rotation to the
                                // newly opened camera before it is bound to the existing surface
                                // holder.
                                initCamera();
                                camera.setPreviewDisplay(surfaceholder);// 通过surfaceview显示取景画面
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            camera.startPreview();// 开始预览
                            // Records the new facing so the next tap switches back.
                            cameraPosition = 0;
                            break;
                        }
                    } else {
                        // 现在是前置， 变更为后置
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {// 代表摄像头的方位，CAMERA_FACING_FRONT前置
                            // CAMERA_FACING_BACK后置
                            camera.stopPreview();// 停掉原来摄像头的预览
                            camera.release();// 释放资源
                            camera = null;// 取消原来摄像头
                            camera = Camera.open(i);// 打开当前选中的摄像头
                            try {
                                initCamera();
                                camera.setPreviewDisplay(surfaceholder);// 通过surfaceview显示取景画面
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            camera.startPreview();// 开始预览
                            cameraPosition = 1;
                            break;
                        }
                    }
                }
                break;



            case R.id.photo:
                // 先收起已弹出的软键盘
                if(KeyboardUtils.isKeybord(this)) {
                    KeyboardUtils.hideInputMethod(this);
                }
                // Shows the camera/album chooser; whichever is picked ends in takeSuccess.
                choose();
                break;
            case R.id.start:
                createLiveRoom();
                break;
            default:
                break;
        }
    }

    @Override
    public void initUI() {
        // Also fires the system permission request for anything missing, so the result is false
        // while that dialog is pending.
        bPermission = checkPublishPermission();
        // When StatusBarLightMode returns 0 the bar is made translucent at alpha 50; otherwise it
        // gets a solid color.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        }else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_80000000));
        }
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        close = (ImageView) findViewById(R.id.close);
        city = (TextView) findViewById(R.id.city);
        carema = (ImageView) findViewById(R.id.carema);

        etName = (EditText) findViewById(R.id.et_name);
        etDescription = (EditText) findViewById(R.id.et_description);
        img = (LinearLayout) findViewById(R.id.photo);
        rb1 = (RadioButton) findViewById(R.id.rb_1);
        start = (Button) findViewById(R.id.start);
        //获取holder
        surfaceholder = surfaceView.getHolder();
        surfaceholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 这个属性在使用摄像头时需要设定
        // Registering the callback is what makes surfaceCreated open the camera once the surface
        // exists.
        surfaceholder.addCallback(this);

    }

    @Override
    public void initData() {

        takePhoto = getTakePhoto();
        // A local variable that hides the cover-path field, so this method never touches the
        // uploaded cover.
        String path = "";
        //判断内存卡是否可用，可用的话使用内存卡
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()){
            File externalCacheDir = this.getExternalCacheDir();
            if (externalCacheDir != null) {
                path = externalCacheDir.getPath();
            }
        }else{
            path = this.getCacheDir().getPath();
        }
        // A millisecond-timestamp file name gives one capture target per initData call; imageUri
        // is later handed to onPickFromCapture.
        File file = new File(path + "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        imageUri = Uri.fromFile(file);

        // Falls back to the given default city when none has been stored.
        String city1 = (String) SharePreferenceUtils.get(this,"city","杭州市");
        city.setText(city1);
    }

    @Override
    public void addListener() {
        // All four views route to handleClick, which switches on the view id.
        close.setOnClickListener(this);
        carema.setOnClickListener(this);
        img.setOnClickListener(this);
        start.setOnClickListener(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-checks after the user comes back, for example from the app settings page that
        // askForPermission opens.
        if (!bPermission) {
            bPermission = checkPublishPermission();
        }
    }

    @Override
    public void takeSuccess(TResult result) {
           // Uploads the original image path returned by the picker.
           File file = new File(result.getImage().getOriginalPath());
        MyStringRequset.upLoad(file, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                // The server's reply is kept as the cover path and later sent as live_cover.
                path = response;
                // Builds the image URL from a fixed base plus the reply. A ViewTarget is used
                // because img is a LinearLayout, so the drawable is set as its background rather
                // than as an image.
                Glide.with(StartLiveActivity.this.getApplicationContext()).load("http://www.live-app.example/" + response)
                        .into(new ViewTarget<View, GlideDrawable>(img) {
                            @Override
                            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                view.setBackground(drawable.getCurrent());
                            }

                        });
            }

            // An upload error is ignored, and path keeps whatever value it had before.
            @Override
            public void onError(VolleyError e) {

            }
        }, this);
    }

    @Override
    public void takeFail(TResult result, String msg) {

    }

    @Override
    public void takeCancel() {
    }

    /**
     * 弹出popwindow选择图片
     */
    private void choose() {
        // Reuses a generic bottom-sheet layout; its title and item texts are overwritten below.
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_set_gender, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //动画设置
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.update();

        TextView title = (TextView) contentView.findViewById(R.id.title);
        TextView item1 = (TextView) contentView.findViewById(R.id.item1);
        TextView item2 = (TextView) contentView.findViewById(R.id.item2);
        TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
        title.setText("选择图片");
        item1.setText("相机");
        item2.setText("相册");
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Camera capture writes into the temp file prepared in initData; the result
                // arrives in takeSuccess.
                takePhoto.onPickFromCapture(imageUri);
            }
        });
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                takePhoto.onPickFromGallery();
            }
        });

        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        //popupWindow从底部弹出
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }





    // 权限请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes, such as the photo library's own, are left to the superclass.
        if (requestCode == WRITE_PERMISSION_REQ_CODE) {
            // If the surface already exists but the camera was not opened for lack of permission,
            // opening is retried now. surfaceCreated checks CAMERA again, so a denial here is
            // harmless.
            if (camera == null && surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                surfaceCreated(surfaceView.getHolder());//授权后在已有的画面上打开摄像头
            }
            // Any single denial returns and leaves bPermission false. An empty result array passes
            // the loop and sets it to true.
            for (int ret : grantResults) {
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            bPermission = true;
        }
    }

    private boolean checkPublishPermission() {
        int per1, per2, per3, per4;
        // Below API 23, permissions are granted at install time, so this returns true without
        // asking.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+ 6.0 以上
            //WRITE_EXTERNAL_STORAGE  RECORD_AUDIO  READ_PHONE_STATE   CAMERA
            List<String> permission = new ArrayList<>();
            per1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (per1 != PackageManager.PERMISSION_GRANTED) {
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            per2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (per2 != PackageManager.PERMISSION_GRANTED) {
                permission.add(Manifest.permission.CAMERA);
            }
            per3 = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (per3 != PackageManager.PERMISSION_GRANTED) {
                permission.add(Manifest.permission.RECORD_AUDIO);
            }
            per4 = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (per4 != PackageManager.PERMISSION_GRANTED) {
                permission.add(Manifest.permission.READ_PHONE_STATE);
            }
            // Asks only for the missing permissions and returns false; the answer comes back in
            // onRequestPermissionsResult.
            if (permission.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permission.toArray(new String[0]),
                        WRITE_PERMISSION_REQ_CODE);
                return false;
            }
        }
        return true;
    }


    private void createLiveRoom() {
        // Without permissions it shows a toast and offers a shortcut to the system settings
        // instead of sending the request.
        if (!bPermission) {
            showShort("请先允许app所需要的权限");
            askForPermission();
            return;
        }

        // The name, the description and an uploaded cover are all required; path is empty until
        // takeSuccess gets a reply.
        if (TextUtils.isEmpty(etName.getText().toString()) || TextUtils.isEmpty(etDescription.getText().toString())
                || TextUtils.isEmpty(path)) {
            showShort( "请将信息填写完整！");
            return;
        }
        // Initial capacity 6 matches the six keys put below.
        HashMap<String, String> params = new HashMap<String, String>(6);
        params.put("live_name", etName.getText().toString());
        params.put("live_text",etDescription.getText().toString());
        params.put("live_cover", path);
        // The checked first radio button sends type "1"; any other choice sends "2".
        if (rb1.isChecked()) {
            params.put("live_type", "1");
        }else {
            params.put("live_type", "2");
        }
        // The user id and phone come from preferences and are sent as empty strings when not
        // stored.
        params.put("uid", (String) SharePreferenceUtils.get(this,"uid",""));
        params.put("mobile", (String) SharePreferenceUtils.get(this,"phone",""));
        MyStringRequset.post("http://www.live-app.example/LoveBump/index.php?g=Live&m=Index&a=channel_add", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.optString("status");
                    // Any status other than "1" is dropped silently, and the user stays on this
                    // screen.
                    if ("1".equals(status)) {
                        JSONObject dataJson = json.optJSONObject("data");

                        // The numeric room id is kept both as an int for RoomInfoEntity and as a
                        // string for startLive.
                        int rId = dataJson.optInt("roomid");
                        roomId = rId +"";
                        push_url = json.optJSONObject("data").optString("pushUrl");
                        String cid = dataJson.optString("cid");
                        RoomInfoEntity entity = new RoomInfoEntity(rId, etName.getText().toString(),
                                push_url);
                        // Stores the room id, name and push URL through
                        // DemoCache.setRoomInfoEntity.
                        DemoCache.setRoomInfoEntity(entity);
                        PublishParam publishParam = new PublishParam();
                        publishParam.pushUrl = push_url;
                        publishParam.definition = quality;
                        publishParam.openVideo = open_video;
                        publishParam.openAudio = open_audio;
                        publishParam.useFilter = useFilter;
                        publishParam.faceBeauty = faceBeauty;

                        // Releasing the camera comes after the live screen is started but before
                        // finish, so this activity does not keep holding the device camera.
                        LiveRoomActivity.startLive(StartLiveActivity.this, roomId, cid, publishParam);
                        if (camera != null) {
                            camera.stopPreview();
                            camera.release();
                            camera = null;
                        }
                        StartLiveActivity.this.finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are ignored and the user can tap start again.
            @Override
            public void onError(VolleyError e) {

            }
        }, this);
    }


    /**
     * 请求授权
     */
    private void askForPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限设置");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's system details page, where permissions can be changed;
                // onRestart then re-checks them.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
        builder.create().show();
    }


    //照相---------------------------------------
    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int width,
                               int height) {
        // The camera is null when CAMERA was not granted, so there is nothing to focus.
        if (camera == null) return;
        // After a successful autofocus, initCamera reapplies the parameters and restarts the
        // preview, and the focus lock is then released.
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    initCamera();//实现相机的参数初始化
                    camera.cancelAutoFocus();
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept even when permission is missing, so a later grant or camera switch
        // can still bind to this surface.
        surfaceholder = holder;
        // Returns quietly when CAMERA is missing; onRequestPermissionsResult calls this again
        // after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
        // 将camera实例化
        camera = Camera.open();// 打开摄像头
        try {
            camera.setPreviewDisplay(holder);// 通过surfaceview显示取景画面
            Camera.Parameters parameters = camera.getParameters();

            // Portrait rotates both the preview and the saved picture by 90 degrees; landscape
            // uses 0.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                parameters.set("orientation", "portrait");
                camera.setDisplayOrientation(90);
                parameters.setRotation(90);
            } else {
                parameters.set("orientation", "landscape");
                camera.setDisplayOrientation(0);
                parameters.setRotation(0);
            }
            camera.setParameters(parameters);  //将参数保存到摄像头
            camera.startPreview();// 开始预览
            isPreview = true;
        } catch (IOException e) {
            e.printStackTrace();
            // On a binding failure the camera is released and the preview is not started.
            camera.release();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Release happens only if the preview was started in surfaceCreated.
            if (isPreview) {
                camera.stopPreview();//停止预览
                camera.release();//释放摄像头资源
                camera = null;
                surfaceholder = null;
            }
        }
    }

    /**
     * Reads the current parameters, sets JPEG output, continuous-picture focus and rotation,
     * writes them back, then restarts the preview. It is used both after a camera switch and after
     * autofocus.
     */
    private void initCamera() {
        cameraParameters = camera.getParameters();
        cameraParameters.setPictureFormat(PixelFormat.JPEG);

        cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        setDispaly(cameraParameters, camera);//旋转90度
        camera.setParameters(cameraParameters);//再次传入参数
        camera.startPreview();
        camera.cancelAutoFocus();
    }


    // 设置预览画面旋转90度
    private void setDispaly(Camera.Parameters parameters, Camera camera) {
        // Build.VERSION.SDK is the API level as a string. From API 8 the preview display is
        // rotated; older levels only rotate the saved picture.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
            setDisplayOrientation(camera, 90);
        } else {
            parameters.setRotation(90);
        }
    }

    /**
     * Calls setDisplayOrientation through reflection. Any failure, such as the method being
     * absent, is printed and otherwise ignored.
     */
    private void setDisplayOrientation(Camera camera, int angle) {
        Method downPolymorphic;
        try {
            downPolymorphic = camera.getClass().getMethod("setDisplayOrientation",
                    new Class[]{int.class});
            if (downPolymorphic != null)
                downPolymorphic.invoke(camera, new Object[]{angle});
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases a camera still held, for example when the activity is destroyed before
        // surfaceDestroyed ran with a started preview.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (surfaceholder != null) {
            // Unregisters this activity so no surface callback reaches it after it is destroyed.
            surfaceholder.removeCallback(this);
        }
    }
}
