/*
 * Second step of publishing a ball hall: it collects a contact phone and, when rb_1 is checked
 * (rank "0"), an ID card number, front and back ID photos and business proof photos. Each photo
 * slot sets pos and then calls choose(), which lets the user take or pick an image through
 * TakePhoto. takeSuccess uploads the compressed file and stores the server's reply in the field
 * that pos selects. The end button checks these fields and then calls add() or claim(). Both merge
 * them with intent extras from the previous screen and close that screen on status "1".
 */
package sq.com.aizhuang.activity.home;

import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import sq.com.aizhuang.util.AppManager;
import sq.com.aizhuang.util.CustomPopupWindow;
import sq.com.aizhuang.util.SharePreferenceUtils;

/**
 * @describe 发布球馆的下一步
 */
public class ReleaseBallGymNextActivity extends BaseTakePhotoActivity {



    /**
     * View references bound by findViewById in initUI; the listeners in addListener and the click
     * handling depend on them being set first.
     */
    private Toolbar toolbar;
    private TextView title;
    private TextView end;
    private RadioGroup rgGroup;
    private EditText etContact;
    private EditText etCard;
    private RelativeLayout itemPs;
    private ImageView ivPs;
    private TextView tvPs;
    private RelativeLayout itemNg;
    private ImageView ivNg;
    private TextView tvNg;
    private RadioGroup rgGroup2;
    private LinearLayout itemTable;
    private ImageView ivTable;
    private LinearLayout itemMaterial;
    private ImageView ivMaterial;
    /**
     * Caption under the first proof slot, switched between the business-license and table strings
     * when rgGroup2 changes.
     */
    private TextView tv;
    /**
     * item1 to item5 and both dividers are shown or hidden together by rgGroup, hiding every
     * verification input when rb_1 is not checked.
     */
    private RelativeLayout item1;
    private TextView item2;
    private LinearLayout item3;
    private RelativeLayout item4;
    private LinearLayout item5;
    private RadioButton rb1;
    private View divider1, divider2;


    /**
     * Taken from the base class in initData; choose() and the capture callbacks need it to be
     * non-null.
     */
    private TakePhoto takePhoto;
    /**
     * Intent extra "from", shown as the page title; in handleClick it decides between add() and
     * claim().
     */
    private String from;
    /**
     * Target file for a camera capture, set fresh by each choose() call.
     */
    private Uri imageUri;
    /**
     * Read inside the asynchronous upload callback, not when the picker opens, so the stored path
     * goes to whichever slot was tapped last.
     */
    private int pos;//1标识身份证正面 2标识身份证反面 3标识营业执照 4标识开业报告 5标识进场宣传资料
    /**
     * Server paths returned by uploads; an empty string means no image yet, and handleClick's
     * validation relies on that.
     */
    private String idps = "";
    private String idng = "";
    private String tabpg = "";
    private String otherpg = "";
    private String buspg = "";
    /**
     * "0" while rb_1 is checked and "1" otherwise; sent as the rank parameter.
     */
    private String rank = "0";
    /**
     * Base directory for temporary capture files, chosen in initData.
     */
    private String cachePath = "";


    /**
     * Receives clicks for the views that addListener registers with this activity.
     */
    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.end:
                // With rb_1 checked, submission needs contact, card number, both ID photos and at
                // least one of the three proof paths; for example, having only tabpg uploaded
                // satisfies the last clause.
                if (rb1.isChecked()) {
                    if (TextUtils.isEmpty(etContact.getText().toString()) ||
                            TextUtils.isEmpty(etCard.getText().toString())
                            || TextUtils.isEmpty(idps)
                            || TextUtils.isEmpty(idng)
                            || (TextUtils.isEmpty(buspg) && TextUtils.isEmpty(tabpg) && TextUtils.isEmpty(otherpg))) {
                        showShort("请完善球房资料");
                        return;
                    }
                } else {
                    // For any other choice, only the contact field is required.
                    if (TextUtils.isEmpty(etContact.getText().toString())) {
                        showShort("请完善球房资料");
                        return;
                    }
                }
                // An exact match of from with the add label leads to add(); any other value,
                // including null, leads to claim().
                if ("添加球房".equals(from)) {
                    add();
                } else {
                    claim();
                }
                break;
            case R.id.item_ps:
                pos = 1;
                choose();
                break;
            case R.id.item_ng:
                pos = 2;
                choose();
                break;
            case R.id.item_table:
                // rb_3 in rgGroup2 means the slot holds the business license (pos 3); otherwise it
                // holds the table photo (pos 4), and both show in ivTable.
                if (R.id.rb_3 == rgGroup2.getCheckedRadioButtonId()) {
                    pos = 3;
                } else {
                    pos = 4;
                }
                choose();
                break;
            case R.id.item_material:
                pos = 5;
                choose();
        }
    }

    @Override
    public int setView() {
        return R.layout.activity_release_ball_gym_next;
    }

    @Override
    public void initUI() {
        // When the light-mode call returns 0 the bar becomes translucent with alpha 50; otherwise
        // it is painted solid white.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.title);
        end = (TextView) findViewById(R.id.end);
        rgGroup = (RadioGroup) findViewById(R.id.rg_group);
        etContact = (EditText) findViewById(R.id.et_contact);
        etCard = (EditText) findViewById(R.id.et_card);
        itemPs = (RelativeLayout) findViewById(R.id.item_ps);
        ivPs = (ImageView) findViewById(R.id.iv_ps);
        tvPs = (TextView) findViewById(R.id.tv_ps);
        itemNg = (RelativeLayout) findViewById(R.id.item_ng);
        ivNg = (ImageView) findViewById(R.id.iv_ng);
        tvNg = (TextView) findViewById(R.id.tv_ng);
        rgGroup2 = (RadioGroup) findViewById(R.id.rg_group2);
        itemTable = (LinearLayout) findViewById(R.id.item_table);
        ivTable = (ImageView) findViewById(R.id.iv_table);
        itemMaterial = (LinearLayout) findViewById(R.id.item_material);
        ivMaterial = (ImageView) findViewById(R.id.iv_material);
        tv = (TextView) findViewById(R.id.tv);
        item1 = (RelativeLayout) findViewById(R.id.item1);
        item2 = (TextView) findViewById(R.id.item2);
        item3 = (LinearLayout) findViewById(R.id.item3);
        item4 = (RelativeLayout) findViewById(R.id.item4);
        item5 = (LinearLayout) findViewById(R.id.item5);
        rb1 = (RadioButton) findViewById(R.id.rb_1);
        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);
        // Clears the toolbar's own title because the separate title view shows the from text.
        toolbar.setTitle("");
    }

    @Override
    public void initData() {
        // The same extra later picks the request endpoint in handleClick.
        from = getIntent().getStringExtra("from");
        title.setText(from);
        // Obtained here, after initUI, and used later by choose() for compression and picking.
        takePhoto = getTakePhoto();

        //缓存
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());   //判断sd卡是否存在
        // External cache is used when storage is mounted or not removable; if getExternalCacheDir
        // returns null, cachePath keeps its empty default.
        if (sdCardExist || !Environment.isExternalStorageRemovable()) {
            File file = ReleaseBallGymNextActivity.this.getExternalCacheDir();
            if (file != null) {
                cachePath = file.getPath();
            }
        } else {
            // Falls back to the app's internal cache directory.
            cachePath = ReleaseBallGymNextActivity.this.getCacheDir().getPath();
        }


    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        end.setOnClickListener(this);
        itemPs.setOnClickListener(this);
        itemNg.setOnClickListener(this);
        itemTable.setOnClickListener(this);
        itemMaterial.setOnClickListener(this);
        // Toggling rank changes only visibility and the rank value; any photo paths already
        // uploaded are kept.
        rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_1) {
                    rank = "0";
                    item1.setVisibility(View.VISIBLE);
                    item2.setVisibility(View.VISIBLE);
                    item3.setVisibility(View.VISIBLE);
                    item4.setVisibility(View.VISIBLE);
                    item5.setVisibility(View.VISIBLE);
                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.VISIBLE);
                } else {
                    rank = "1";
                    item1.setVisibility(View.GONE);
                    item2.setVisibility(View.GONE);
                    item3.setVisibility(View.GONE);
                    item4.setVisibility(View.GONE);
                    item5.setVisibility(View.GONE);
                    divider1.setVisibility(View.GONE);
                    divider2.setVisibility(View.GONE);
                }
            }
        });
        // Switching proof type clears the paths of the other type, so only the chosen kind is
        // sent; for example, after a license upload, picking the other button empties buspg and
        // resets ivTable.
        rgGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_3) {
                    tabpg = "";
                    otherpg = "";
                    ivTable.setImageResource(R.drawable.add_img_chang);
                    // In license mode the second proof slot is hidden with INVISIBLE, so it still
                    // takes up layout space.
                    itemMaterial.setVisibility(View.INVISIBLE);
                    ivMaterial.setVisibility(View.INVISIBLE);
                    tv.setText(getString(R.string.business_license));
                } else {
                    buspg = "";
                    ivTable.setImageResource(R.drawable.add_img_chang);
                    ivMaterial.setImageResource(R.drawable.add_img_chang);
                    itemMaterial.setVisibility(View.VISIBLE);
                    ivMaterial.setVisibility(View.VISIBLE);
                    tv.setText(getString(R.string.business_table));
                }
            }
        });
    }


    /**
     * Uploads the compressed copy, not the original; the response string is treated as a relative
     * path, stored and used to load a preview.
     */
    @Override
    public void takeSuccess(TResult result) {
        File file = new File(result.getImage().getCompressPath());
        MyStringRequset.upLoad(file, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                // Routes the path by pos: 1 and 2 go to the ID fields and hide their hint labels,
                // 3 and 4 share ivTable, and any other value goes to otherpg.
                if (1 == pos) {
                    idps = response;
                    tvPs.setVisibility(View.GONE);
                    Glide.with(ReleaseBallGymNextActivity.this).load("http://www.app-server.example/" + response).into(ivPs);
                } else if (2 == pos) {
                    idng = response;
                    tvNg.setVisibility(View.GONE);
                    Glide.with(ReleaseBallGymNextActivity.this).load("http://www.app-server.example/" + response).into(ivNg);
                } else if (3 == pos) {
                    buspg = response;
                    Glide.with(ReleaseBallGymNextActivity.this).load("http://www.app-server.example/" + response).into(ivTable);
                } else if (4 == pos) {
                    tabpg = response;
                    Glide.with(ReleaseBallGymNextActivity.this).load("http://www.app-server.example/" + response).into(ivTable);
                } else {
                    otherpg = response;
                    Glide.with(ReleaseBallGymNextActivity.this).load("http://www.app-server.example/" + response).into(ivMaterial);
                }
            }

            // On an upload error nothing changes, so the slot keeps its previous path or stays
            // empty.
            @Override
            public void onError(VolleyError error) {

            }
        }, this);

    }

    /**
     * Both failure and cancel just defer to the base class; the stored paths stay unchanged.
     */
    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }


    /**
     * 弹出框
     */
    private void choose() {
        // Skips opening the popup when the activity is already finishing.
        if (isFinishing()) {
            return;
        }


        // Compression limits each image to 50 * 1024 = 51200 bytes and 800 pixels before
        // takeSuccess sees it.
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(50 * 1024)
                .setMaxPixel(800)
                .create();
        takePhoto.onEnableCompress(config, true);


        // Names each capture with the current millisecond time under cachePath/temp, creating the
        // folder on first use.
        File file = new File(cachePath + "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Only the camera option uses this URI; the gallery option picks an existing image.
        imageUri = Uri.fromFile(file);
        // Bottom sheet reusing a generic three-row layout whose texts are overwritten with a
        // title, camera, gallery and cancel.
        final CustomPopupWindow popupWindow = new CustomPopupWindow.Builder(this).setContentView(R.layout.pop_set_gender).setwidth(ViewGroup.LayoutParams.MATCH_PARENT).setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFouse(true).setOutSideCancel(true).setAnimationStyle(R.style.mypopwindow_anim_style).builder();
        TextView title = (TextView) popupWindow.getItemView(R.id.title);
        TextView item1 = (TextView) popupWindow.getItemView(R.id.item1);
        TextView item2 = (TextView) popupWindow.getItemView(R.id.item2);
        TextView cancle = (TextView) popupWindow.getItemView(R.id.cancel);
        title.setText("选择图片");
        item1.setText("相机");
        item2.setText("相册");
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                takePhoto.onPickFromCapture(imageUri);
            }
        });
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                takePhoto.onPickFromGallery();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
    }


    /**
     * 认领球馆
     */
    private void claim() {
        // Builds the claim request from the previous screen's extras, renaming fee to money,
        // location to city, detail to address and summary to info.
        HashMap<String, String> map = new HashMap<>();
        // The uid comes from shared preferences with an empty default.
        map.put("uid", (String) SharePreferenceUtils.get(ReleaseBallGymNextActivity.this, "uid", ""));
        map.put("name", getIntent().getStringExtra("name"));
        map.put("num", getIntent().getStringExtra("num"));
        map.put("money", getIntent().getStringExtra("fee"));
        map.put("city", getIntent().getStringExtra("location"));
        map.put("address", getIntent().getStringExtra("detail"));
        map.put("cover", getIntent().getStringExtra("cover"));
        map.put("info", getIntent().getStringExtra("summary"));
        map.put("rank", rank);
        map.put("tel", etContact.getText().toString());
        map.put("area", getIntent().getStringExtra("area"));
        // Verification fields are added only in rb_1 mode; proof slots never filled are sent as
        // empty strings.
        if (rb1.isChecked()) {
            map.put("card", etCard.getText().toString());
            map.put("card_z", idps);
            map.put("card_f", idng);
            map.put("permit", buspg);
            map.put("report", tabpg);
            map.put("bar", otherpg);
        }

        // The status field is compared as the string "1", so a numeric 1 also matches through
        // optString.
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Room&m=Room&a=claim_room", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if ("1".equals(object.optString("status"))) {
                        showShort("认领成功");
                        // Closes the first publishing screen through AppManager before finishing
                        // this one, so Back does not return to either.
                        AppManager.getInstance().finishActivity(ReleaseBallGymActivity.class);
                        finish();
                    } else {
                        showShort("认领失败");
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


    /**
     * 新增球馆
     */
    private void add() {
        // Sends the same parameters as claim() to the add endpoint; the different order of the
        // area and rank puts has no effect in a HashMap.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", (String) SharePreferenceUtils.get(ReleaseBallGymNextActivity.this, "uid", ""));
        map.put("name", getIntent().getStringExtra("name"));
        map.put("num", getIntent().getStringExtra("num"));
        map.put("money", getIntent().getStringExtra("fee"));
        map.put("city", getIntent().getStringExtra("location"));
        map.put("address", getIntent().getStringExtra("detail"));
        map.put("cover", getIntent().getStringExtra("cover"));
        map.put("info", getIntent().getStringExtra("summary"));
        map.put("area", getIntent().getStringExtra("area"));
        map.put("rank", rank);
        map.put("tel", etContact.getText().toString());
        if (rb1.isChecked()) {
            map.put("card", etCard.getText().toString());
            map.put("card_z", idps);
            map.put("card_f", idng);
            map.put("permit", buspg);
            map.put("report", tabpg);
            map.put("bar", otherpg);
        }

        // Success handling mirrors claim(), with the add-specific messages.
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Room&m=Index&a=add_room", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if ("1".equals(object.optString("status"))) {
                        showShort("添加成功");
                        AppManager.getInstance().finishActivity(ReleaseBallGymActivity.class);
                        finish();
                    } else {
                        showShort("添加失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, ReleaseBallGymNextActivity.this);
    }

}
