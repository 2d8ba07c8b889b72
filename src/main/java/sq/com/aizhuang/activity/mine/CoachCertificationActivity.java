/*
 * Collects a coach or big-V certification request. The user fills in name, signature and ID number
 * through bottom input popups, and picks up to three certificate photos by camera or gallery. Each
 * picked photo is compressed and uploaded at once, and its returned path is stored in the shared
 * map. The map gathers every form field: tel in onResume, the popup text and the photo paths, with
 * certificat adding uid and type before posting it. pos must be set before setPicture, because the
 * upload callback reads it to choose which slot the result fills.
 */
package sq.com.aizhuang.activity.mine;

import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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

public class CoachCertificationActivity extends BaseTakePhotoActivity {

    private Toolbar toolbar;
    // 姓名
    private TextView name;
    // 签名
    private TextView sign;
    // 联系方式
    private TextView contact;
    // 身份证号
    private TextView idCard;
    // 身份证照片
    private RelativeLayout itemPs;
    /**
     * Front ID photo preview and its placeholder text; the text is hidden after a successful
     * upload.
     */
    private ImageView ivPs;
    private TextView tvPs;
    /**
     * Back ID photo preview and placeholder, handled the same way as the front.
     */
    private RelativeLayout itemNg;
    private ImageView ivNg;
    private TextView tvNg;
    /**
     * Rows that open the text popups for name, signature and ID number.
     */
    private RelativeLayout item1;
    private RelativeLayout item2;
    private RelativeLayout item4;
    private TextView commit;
    /**
     * Third certificate image; it is both the click target and the preview.
     */
    private ImageView other;

    /**
     * Hint for each text popup, indexed by popup type: 0 name, 1 signature, 2 ID number.
     */
    private int[] hints = new int[]{R.string.input_name, R.string
            .input_certificated_sign, R.string.input_ID_card};
    /**
     * Shared by the text and photo popups; each popup call replaces it, so the button handlers
     * dismiss whatever the field holds at click time.
     */
    private CustomPopupWindow popupWindow;
    /**
     * Request body built up over the screen's life: tel, name, sign, card, card_z, card_f and
     * other, then uid and type on submit.
     */
    private HashMap<String , String> map;
    /**
     * True gives the big-V title and type 1; false gives the coach title and type 2.
     */
    private boolean isV;
    private TakePhoto takePhoto;
    /**
     * Photo slot the next upload fills: 0 front, 1 back, 2 other.
     */
    private int pos = 0;
    /**
     * Target file for a camera capture, rebuilt on every setPicture call.
     */
    private Uri imageUri;
    /**
     * Set only by a non-empty upload response; submit needs at least one of the three flags.
     */
    private boolean frontUploaded = false;
    private boolean backUploaded = false;
    private boolean otherUploaded = false;

    @Override
    public void handleClick(View v) {
        // Text rows and photo rows share one listener; the photo cases set pos before opening the
        // picker so the later upload lands in the right slot.
        switch (v.getId()) {
            case R.id.item1:
                setPopWindow(0);
                break;
            case R.id.item2:
                setPopWindow(1);
                break;
            case R.id.item4:
                setPopWindow(2);
                break;
            case R.id.item_ps:
                pos = 0;
                setPicture(0);
                break;
            case R.id.item_ng:
                pos = 1;
                setPicture(1);
                break;
            case R.id.other:
                pos = 2;
                setPicture(2);
                break;
            case R.id.commit:
                // The checks read the displayed TextViews, which the popup confirm writes together
                // with the map, so a blank entry fails here before anything is posted.
                if (TextUtils.isEmpty(name.getText().toString().trim())){
                    showShort("请输入姓名！");
                    return;
                }
                if (TextUtils.isEmpty(sign.getText().toString().trim())){
                    showShort("请输入签名！");
                    return;
                }
                if (TextUtils.isEmpty(idCard.getText().toString().trim())){
                    showShort("请输入身份证号！");
                    return;
                }
                // Any single uploaded photo is enough; for example, with only the back photo
                // uploaded this test is false and submission goes on.
                if (!frontUploaded && !backUploaded && !otherUploaded) {
                    showShort("请选择证件照！");
                    return;
                }
                certificat();
                break;
        }
    }

    @Override
    public void initUI() {
        // When the light-mode call returns 0, the status bar is made translucent with alpha 50;
        // otherwise it is solid white.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        name = (TextView) findViewById(R.id.name);
        sign = (TextView) findViewById(R.id.sign);
        contact = (TextView) findViewById(R.id.contact);
        idCard = (TextView) findViewById(R.id.id_card);
        itemPs = (RelativeLayout) findViewById(R.id.item_ps);
        ivPs = (ImageView) findViewById(R.id.iv_ps);
        tvPs = (TextView) findViewById(R.id.tv_ps);
        itemNg = (RelativeLayout) findViewById(R.id.item_ng);
        ivNg = (ImageView) findViewById(R.id.iv_ng);
        tvNg = (TextView) findViewById(R.id.tv_ng);
        other = (ImageView) findViewById(R.id.other);
        item1 = (RelativeLayout) findViewById(R.id.item1);
        item2 = (RelativeLayout) findViewById(R.id.item2);
        item4 = (RelativeLayout) findViewById(R.id.item4);
        commit = (TextView) findViewById(R.id.commit);
        TextView title = (TextView) findViewById(R.id.tv_title);

        // The toolbar's own title is cleared so tv_title is the only heading.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // A missing extra means coach certification.
        isV = getIntent().getBooleanExtra("isV", false);

        if (isV) {
            title.setText(getString(R.string.big_v_certification));
        } else {
            title.setText(getString(R.string.coach_certification));
        }
    }

    @Override
    public void initData() {
        // The map is written by onResume and by every popup, so it is created here rather than on
        // first use.
        map = new HashMap<>();
        takePhoto = getTakePhoto();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the stored phone is read again each time; an empty preference
        // leaves contact and tel untouched.
        String phone = (String) SharePreferenceUtils.get(this, "phone", "");
        if (!TextUtils.isEmpty(phone)){
            // 隐藏手机号中间四位
            contact.setText(phone.substring(0, 3) + "****" + phone.substring(7));
            map.put("tel", phone);
        }
        super.onResume();
    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // These clicks reach handleClick through the activity itself.
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item4.setOnClickListener(this);
        itemPs.setOnClickListener(this);
        itemNg.setOnClickListener(this);
        other.setOnClickListener(this);
        commit.setOnClickListener(this);
    }


    /**
     * 弹出输入框（姓名、签名、身份证号）
     */
    private void setPopWindow(final int type){
        // Skipped while finishing so no popup is shown over a closing activity.
        if (!isFinishing()) {
            popupWindow = new CustomPopupWindow.Builder(this)
                    .setContentView(R.layout.pop_input_nick)
                    .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFouse(true)
                    .setOutSideCancel(true)
                    .setAnimationStyle(R.style.mypopwindow_anim_style)
                    .builder();

            final EditText contentEdit = (EditText) popupWindow
                    .getItemView(R.id.content);
            Button sureButton = (Button) popupWindow.getItemView(R.id.sure);
            Button cancelButton = (Button) popupWindow
                    .getItemView(R.id.cancel);

            // type also indexes hints, so it must stay within 0 to 2.
            contentEdit.setHint(hints[type]);

            // Confirm writes the trimmed text to both the visible field and the matching map key;
            // cancel or a tap outside leaves both unchanged.
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    switch (type) {
                        case 0:
                            name.setText(contentEdit.getText().toString().trim());
                            map.put("name", contentEdit.getText().toString().trim());
                            break;
                        case 1:
                            sign.setText(contentEdit.getText().toString().trim());
                            map.put("sign", contentEdit.getText().toString().trim());
                            break;
                        case 2:
                            contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                            idCard.setText(contentEdit.getText().toString().trim());
                            map.put("card", contentEdit.getText().toString().trim());
                            break;
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popupWindow.getPopupWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            popupWindow.getPopupWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 选择证件照片（拍照或本地）
     */
    private void setPicture(int type){
        if (!isFinishing()) {
            // TakePhoto compresses each picked image to at most 50 * 1024 = 51200 bytes and 800
            // pixels before takeSuccess receives it.
            CompressConfig config = new CompressConfig.Builder()
                    .setMaxSize(50 * 1024)
                    .setMaxPixel(800)
                    .create();
            takePhoto.onEnableCompress(config, true);

            String state = Environment.getExternalStorageState();
            String path = "";
            // Prefers the external cache when storage is mounted or built in; otherwise uses the
            // app's internal cache.
            if (Environment.MEDIA_MOUNTED.equals(state) || !Environment.isExternalStorageRemovable()) {
                File temp = getExternalCacheDir();
                if (temp != null)
                    path = temp.getPath();
            } else {
                path = getCacheDir().getPath();
            }
            // A millisecond timestamp name gives each capture its own file under temp, and the
            // folder is created on first use.
            File file = new File(path + "/temp/" + System.currentTimeMillis() + ".jpg");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            imageUri = Uri.fromFile(file);

            popupWindow = new CustomPopupWindow.Builder(this)
                    .setContentView(R.layout.pop_set_gender)
                    .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setheight(ViewGroup.LayoutParams.WRAP_CONTENT).setFouse(true)
                    .setOutSideCancel(true)
                    .setAnimationStyle(R.style.mypopwindow_anim_style).builder();
            TextView title = ((TextView) popupWindow.getItemView(R.id.title));
            TextView item1 = ((TextView) popupWindow.getItemView(R.id.item1));
            TextView item2 = ((TextView) popupWindow.getItemView(R.id.item2));
            TextView cancel = ((TextView) popupWindow.getItemView(R.id.cancel));
            // Types 0 and 1 get the front and back titles; any other value falls through to the
            // other-certificate title.
            if (type == 0) {
                title.setText(getString(R.string.choose_positive_id_card));
            } else if (1 == type) {
                title.setText(getString(R.string.choose_negative_id_card));
            } else {
                title.setText(R.string.other_card);
            }
            item1.setText(R.string.photograph);
            item2.setText(R.string.local);
            item1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Camera output goes to imageUri, while the gallery pick does not use it; both
                    // report back through takeSuccess, takeFail or takeCancel.
                    takePhoto.onPickFromCapture(imageUri);
                    popupWindow.dismiss();
                }
            });
            item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto.onPickFromGallery();
                    popupWindow.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
        }
    }

    // 选图成功后上传证件照片
    @Override
    public void takeSuccess(TResult result) {
        // Uploads the compressed copy; the response is the stored relative path, which is
        // displayed by prefixing the server host.
        MyStringRequset.upLoad(new File(result.getImage().getCompressPath()), new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                // An empty response leaves the slot's flag false, so that photo does not count
                // toward the check in handleClick.
                if (!TextUtils.isEmpty(response)) {
                    switch (pos){
                        case 0:
                            // Glide is skipped once the activity is finishing, but the map entry
                            // and flag are still updated.
                            if (!isFinishing()) {
                                Glide.with(CoachCertificationActivity.this)
                                        .load("http://www.app-server.example/" + response)
                                        .into(ivPs);
                            }
                            map.put("card_z", response);
                            tvPs.setVisibility(View.GONE);
                            frontUploaded = true;
                            break;
                        case 1:
                            if (!isFinishing()) {
                                Glide.with(CoachCertificationActivity.this)
                                        .load("http://www.app-server.example/" + response)
                                        .into(ivNg);
                            }
                            map.put("card_f", response);
                            backUploaded = true;
                            tvNg.setVisibility(View.GONE);
                            break;
                        case 2:
                            if (!isFinishing()) {
                                Glide.with(CoachCertificationActivity.this)
                                        .load("http://www.app-server.example/" + response)
                                        .into(other);
                            }
                            // This slot has no placeholder text to hide, because the image itself
                            // is the preview.
                            map.put("other", response);
                            otherUploaded = true;
                            break;
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, this);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        showShort("操作失败");
    }

    @Override
    public void takeCancel() {
        showShort("操作取消");
    }

    /**
     * 提交
     */
    private void certificat() {
        // Fills the last two keys right before posting; an empty uid preference is sent as an
        // empty string.
        map.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        if (isV) {
            map.put("type", "1");
        } else {
            map.put("type", "2");
        }
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Personage&m=Index&a=personage", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only status 1 shows the success message and closes the screen; any other
                    // status or an unparsable body leaves the form open with no message.
                    if ("1".equals(json.optString("status"))) {
                        showShort("提交成功");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, this);
    }

    @Override
    public int setView() {
        return R.layout.activity_coach_certification;
    }

}
