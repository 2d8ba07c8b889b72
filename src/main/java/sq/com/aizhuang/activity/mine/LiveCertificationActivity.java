/*
 * Collects a live-streaming certification request: name, contact number, ID card number, and
 * photos of the front and back of the ID card. Tapping a photo row stores which side it is in pos
 * and opens a bottom popup to take a photo or pick one from the gallery. TakePhoto compresses the
 * image and calls takeSuccess, which uploads the file. The path the server returns is then saved
 * as psCover or ngCover according to pos, and shown as a preview. Submitting checks that all five
 * values are filled, posts them with the uid, and closes the screen when the server returns status
 * "1".
 */
package sq.com.aizhuang.activity.mine;

import android.app.ActionBar;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jaeger.library.StatusBarUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseTakePhotoActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.CustomPopupWindow;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class LiveCertificationActivity extends BaseTakePhotoActivity {

    private Toolbar toolbar;
    private EditText name;
    private EditText contact;
    private EditText idCard;
    private RelativeLayout itemPs;
    private ImageView ivPs;
    private TextView tvPs;
    private RelativeLayout itemNg;
    private ImageView ivNg;
    private TextView tvNg;
    private TextView commit;
    private String uid;
    /**
     * Server-relative path of the uploaded front image (ngCover is the back). Each stays empty
     * until its upload returns a non-empty body, and submitting is refused while either is empty.
     */
    private String psCover = "";
    private String ngCover = "";

    /**
     * Side the next photo result belongs to: 0 for front, 1 for back. It is set when a row is
     * tapped and read later, inside the upload callback.
     */
    private int pos = 0;
    /**
     * 拍照
     */
    private Uri imageUri;
    /**
     * Obtained from the base class in initData; the popup's capture and gallery buttons call it.
     */
    private TakePhoto takePhoto;
    private CustomPopupWindow popupWindow;

    @Override
    public int setView() {
        return R.layout.activity_live_certification;
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.item_ps:
                //身份证正面
                pos = 0;
                // pos must be set before the popup opens, because takeSuccess has no other way to
                // know which side the picked image is for.
                setPicture(0);
                break;
            case R.id.item_ng:
                //身份证反面
                pos = 1;
                setPicture(1);
                break;
            case R.id.commit:
                //提交
                if (TextUtils.isEmpty(name.getText().toString()) ||
                        TextUtils.isEmpty(contact.getText().toString()) ||
                        TextUtils.isEmpty(idCard.getText().toString())||
                        TextUtils.isEmpty(psCover)||
                        TextUtils.isEmpty(ngCover)){
                    showShort("请将信息填写完整！");
                    return;
                }
                certificate();
                break;
        }
    }

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0){
            StatusBarUtil.setTranslucent(this, 50);
        }else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this,R.color.color_FFFFFF));
        }
        // Read once when the screen is built, so it is not refreshed if the login changes while
        // this screen exists.
        uid = (String) SharePreferenceUtils.get(this, "uid", "");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        name = (EditText) findViewById(R.id.name);
        contact = (EditText) findViewById(R.id.contact);
        idCard = (EditText) findViewById(R.id.id_card);
        itemPs = (RelativeLayout) findViewById(R.id.item_ps);
        ivPs = (ImageView) findViewById(R.id.iv_ps);
        tvPs = (TextView) findViewById(R.id.tv_ps);
        itemNg = (RelativeLayout) findViewById(R.id.item_ng);
        ivNg = (ImageView) findViewById(R.id.iv_ng);
        tvNg = (TextView) findViewById(R.id.tv_ng);
        commit = (TextView) findViewById(R.id.commit);

        setSupportActionBar(toolbar);
    }

    @Override
    public void initData() {
        takePhoto = getTakePhoto();
        // Images are compressed to at most 50 * 1024 = 51200 bytes and 800 pixels before
        // takeSuccess receives them.
        CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024)
                .setMaxPixel(800)
                .create();
        takePhoto.onEnableCompress(compressConfig, true);
        String path = "";
        // Uses the external cache when storage is mounted or not removable, otherwise internal
        // cache. If getExternalCacheDir returns null, path stays as the empty string.
        if (Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File file = getExternalCacheDir();
            if (file != null)
                path = file.getPath();
        } else {
            path = getCacheDir().getPath();
        }
        // The file name is the current time in milliseconds, fixed once here. Every camera capture
        // on this screen therefore writes to the same imageUri.
        File file = new File(path + "/temp/" + System.currentTimeMillis() + ".jpg");
        // Creates the temp directory so the camera has somewhere to write the capture.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        imageUri = Uri.fromFile(file);
    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        commit.setOnClickListener(this);
        itemPs.setOnClickListener(this);
        itemNg.setOnClickListener(this);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        showShort("操作失败！");
    }

    @Override
    public void takeCancel() {
        showShort("取消！");
    }

    @Override
    public void takeSuccess(TResult result) {
        // The compressed file is uploaded, not the original. The response body itself is treated
        // as the stored image path.
        MyStringRequset.upLoad(new File(result.getImage().getCompressPath()), new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                // An empty response is ignored, leaving the previous path and preview for that
                // side unchanged.
                if (!TextUtils.isEmpty(response)) {
                    if (pos == 0) {
                        // The preview load is skipped once the activity is finishing, but the path
                        // and hint are still updated.
                        if (!isFinishing()){
                            // Preview URL is the host followed by the returned relative path; the
                            // relative path alone is what gets submitted.
                            Glide.with(LiveCertificationActivity.this).load("http://www.api-host.example/" + response).into(ivPs);
                        }
                        psCover = response;
                        tvPs.setVisibility(View.GONE);
                    } else if (1 == pos) {
                        if (!isFinishing()){
                            Glide.with(LiveCertificationActivity.this).load("http://www.api-host.example/" + response).into(ivNg);
                        }
                        ngCover = response;
                        tvNg.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(VolleyError e) {

            }
        }, this);
    }

    /**
     * 图片
     */
    private void setPicture(int type) {
        // No popup is built once the activity is finishing.
        if (isFinishing()) return;
        // A new popup is built on every tap. It reuses the pop_set_gender layout, renaming its two
        // items to camera and local picture.
        popupWindow = new CustomPopupWindow.Builder(this)
                .setContentView(R.layout.pop_set_gender)
                .setwidth(WindowManager.LayoutParams.MATCH_PARENT)
                .setheight(ActionBar.LayoutParams.WRAP_CONTENT)
                .setFouse(true)
                .setOutSideCancel(true)
                .setAnimationStyle(R.style.mypopwindow_anim_style)
                .builder();

        TextView title = ((TextView) popupWindow.getItemView(R.id.title));
        TextView item1 = ((TextView) popupWindow.getItemView(R.id.item1));
        TextView item2 = ((TextView) popupWindow.getItemView(R.id.item2));
        TextView cancel = ((TextView) popupWindow.getItemView(R.id.cancel));

        // Type only changes the popup title; which side the result belongs to was already recorded
        // in pos.
        if (type == 0) {
            title.setText(getString(R.string.choose_positive_id_card));
        } else if (1 == type) {
            title.setText(getString(R.string.choose_negative_id_card));
        }
        item1.setText(R.string.photograph);
        item2.setText(R.string.local);

        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Capture needs the prepared imageUri as its output file; a gallery pick needs
                // none.
                takePhoto.onPickFromCapture(imageUri);
                popupWindow.dismiss();
            }
        });
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto.onPickFromGallery();
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
    }

    private void certificate() {
        // card_z carries the front image path and card_f the back image path, as saved by
        // takeSuccess.
        HashMap<String, String> map = new HashMap<>(6);
        map.put("uid", uid);
        map.put("name", name.getText().toString());
        map.put("mobile", contact.getText().toString());
        map.put("card_code", idCard.getText().toString());
        map.put("card_z", psCover);
        map.put("card_f", ngCover);

        MyStringRequset.post("http://www.api-host.example/LoveBump/index.php?g=Myinfo&m=Index&a=liveAttestation", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only status "1" is handled: it shows the submitted toast and closes the
                    // screen. Other statuses and network errors leave the form open with no
                    // message.
                    if ("1".equals(object.optString("status"))){
                        showShort("认证申请已提交，请耐心等待审核");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError e) {

            }
        }, this);
    }
}
