/*
 * Screen for publishing a game event: the user fills text fields, picks a date, a time, a
 * province-city-district and a gym, attaches photos, and the form is posted to the server. Photos
 * come from the camera or gallery through TakePhoto, are compressed and uploaded one at a time,
 * and the returned paths collect in mData, which backs a horizontal image list whose footer opens
 * the picker. The district chosen in the city picker is kept in selected and passed to the
 * gym-picking screen, whose result fills ballId and the gym field. handleClick checks the form and
 * builds the cover string before add sends every field.
 */
package sq.com.aizhuang.activity.home;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jaeger.library.StatusBarUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.base.BaseTakePhotoActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.CustomPopupWindow;
import sq.com.aizhuang.util.SharePreferenceUtils;

/**
 * 赛事发布
 */

public class ReleaseGameActivity extends BaseTakePhotoActivity {
    /**
     * Views are bound in initUI; initData and addListener use them, so initUI has to run before
     * either.
     */
    private Toolbar toolbar;
    private TextView end, tvLocation;
    private EditText name, reward, ballGym, etDetail, gameTime, startTime, unit, content;
    private RadioGroup rgGroup;
    private RecyclerView rv;
    /**
     * Server paths of uploaded images, newest first, because each upload result is inserted at
     * index 0; this list backs the adapter directly.
     */
    private ArrayList<String> mData;
    /**
     * cover is rebuilt from mData on every submit; ballId stays empty until the gym screen returns
     * a result.
     */
    private String cover = "", ballId = "";
    private BaseQuickAdapter adapter;
    //拍照对象
    private TakePhoto takePhoto;
    //拍照Uri
    private Uri imageUri;
    //缓存地址
    private String cachePath = "";
    /**
     * District name only, without province or city, sent to the gym screen as its "city" extra; it
     * starts as the stored district and changes on each city-picker confirm.
     */
    private String selected;

    /**
     * Switches on the id of the clicked view; the ids are those addListener registers with this
     * activity.
     */
    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.end:
                // Reset first so repeated submits do not append the same images twice.
                cover = "";
                // Joins non-empty paths, each followed by a comma: ["a.jpg", "b.jpg"] gives
                // "a.jpg,b.jpg," with a trailing comma.
                for (String string : mData) {
                    if (!TextUtils.isEmpty(string)) {
                        cover += string + ",";
                    }
                }
                // An empty cover means no image, so at least one photo is required; the gym and
                // location fields are not checked here.
                if (TextUtils.isEmpty(name.getText().toString()) || TextUtils.isEmpty(gameTime.getText().toString()) ||
                        TextUtils.isEmpty(startTime.getText().toString()) || TextUtils.isEmpty(reward.getText().toString())
                        || TextUtils.isEmpty(etDetail.getText().toString()) || TextUtils.isEmpty(cover) || TextUtils.isEmpty(unit.getText().toString()) || TextUtils.isEmpty(content.getText().toString())) {
                    showShort("请完善赛事信息");
                    return;
                }
                add();
                break;
            case R.id.game_time:
                setDate();
                break;
            case R.id.start_time:
                setTime();
                break;
            case R.id.tv_location:
                selecteCity();
                break;
            case R.id.ball_gym:
                // Request code 0 is the one onActivityResult reads back for room_id and room_name;
                // from=16 and the current district are passed as extras.
                startActivityForResult(getIntent(DemoActivity.class).putExtra("from",16).putExtra("city",selected),0);
                break;
        }
    }

    @Override
    public int setView() {
        return R.layout.activity_release_game;
    }

    @Override
    public void initUI() {
        // When the helper returns 0 the status bar is made translucent with alpha 50, otherwise it
        // becomes solid white.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        end = (TextView) findViewById(R.id.end);
        name = (EditText) findViewById(R.id.name);
        gameTime = (EditText) findViewById(R.id.game_time);
        startTime = (EditText) findViewById(R.id.start_time);
        reward = (EditText) findViewById(R.id.reward);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        etDetail = (EditText) findViewById(R.id.et_detail);
        ballGym = (EditText) findViewById(R.id.ball_gym);
        rgGroup = (RadioGroup) findViewById(R.id.rg_group);
        rv = (RecyclerView) findViewById(R.id.rv);
        content = (EditText) findViewById(R.id.content);
        unit = (EditText) findViewById(R.id.unit);
        // Empty title so the toolbar shows only its navigation icon and layout content.
        toolbar.setTitle("");
    }

    @Override
    public void initData() {
        // Picks the folder for camera output: the external cache when storage is mounted or not
        // removable, else the app's internal cache.
        takePhoto = getTakePhoto();
        //判断是否有SD卡，优先使用SD卡存储，当没有SD卡时使用手机存储
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            //外存
            File file = getExternalCacheDir();
            // getExternalCacheDir can return null, in which case cachePath keeps its empty
            // default.
            if (file != null) {
                cachePath = file.getPath();
            }
        } else {
            //内存(私有只允许app访问)
            cachePath = getCacheDir().getPath();
        }
        // The list must exist before setList, since the adapter is built on this same instance.
        mData = new ArrayList<>();
        setList();
        // Stored location, or the given defaults when none is stored, seeds both the location
        // label and the picker's initial wheel positions.
        String province = (String) SharePreferenceUtils.get(this,"province","浙江省");
        String city = (String) SharePreferenceUtils.get(this,"city","杭州市");
        String district = (String) SharePreferenceUtils.get(this,"district","拱墅区");
        tvLocation.setText(province+city+district);
        selected = district;

        // The picker is a shared instance: init binds it to this activity and setConfig applies
        // the styling below; selecteCity attaches the listener later.
        CityPickerView.getInstance().init(this);
        CityConfig mCityConfig = new CityConfig.Builder()
                .title(" ")//标题
                .titleBackgroundColor("#F7F7F7")//标题背景颜色
                .confirTextColor("#007AFF")//确认按钮的颜色
                .confirmText(getString(R.string.sure))//确认按钮的文字内容
                .confirmTextSize(16)//确认按钮的大小
                .cancelTextColor("#007AFF")//取消按钮的颜色
                .cancelText(getString(R.string.cancel))//取消按钮显示的文字内容
                .cancelTextSize(16)//取消按钮的大小
                .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)//显示类，只显示省份则传PROVINCE(省市联动则传PRO_CITY)
                .showBackground(true)//遮罩层
                .visibleItemsCount(5)//省市区显示Item数量
                .province(province)//默认显示的省份
                .city(city)//默认显示的城市
                .district(district)//默认显示的区（县）
                .provinceCyclic(false)//省份是否无限循环滚动
                .cityCyclic(false)//城市是否无限循环滚动
                .districtCyclic(false)//区县是否无限循环滚动
                .setCustomItemLayout(R.layout.item_city)//自定义item的布局
                .setCustomItemTextViewId(R.id.item_city_name_tv)//自定义item的布局中的TextViewID
                .drawShadows(false)//自定义仿系统阴影效果
                .setLineColor("E6E6E6")//中间线的颜色
                .setLineHeigh(1)//中间线高度
                .build();
        //设置自定义属性
        CityPickerView.getInstance().setConfig(mCityConfig);
    }

    /**
     * Builds a horizontal image strip; nested scrolling is off so it does not fight the page's own
     * scrolling.
     */
    private void setList() {
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(linearLayoutManager);
        adapter = new BaseQuickAdapter(R.layout.rv_image, mData) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                // Items are the raw path strings from mData, cast back from Object because the
                // adapter is untyped.
                loadImage(helper, (String) item);
            }

            protected void loadImage(BaseViewHolder helper, String photo) {
                Glide.with(ReleaseGameActivity.this).load("http://www.app-host.example/" + photo).into((ImageView) helper.getView(R.id.image));
                // Shows each image's close button and registers it so taps reach the item-child
                // listener below.
                helper.setGone(R.id.close, true).addOnClickListener(R.id.close);
            }
        };
        rv.setAdapter(adapter);
        // The footer is the "add image" tile, inflated against the list's parent for layout params
        // but not attached, and sits after all data items.
        View view = LayoutInflater.from(this).inflate(R.layout.choose_image, (ViewGroup) rv.getParent(), false);
        adapter.addFooterView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose();
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Position refers to mData, since the footer is not a data item; removal is
                // reflected via a full refresh.
                mData.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap on an image opens a full-screen popup with the large version; tapping the
                // image dismisses it.
                final CustomPopupWindow popupWindow = new CustomPopupWindow.Builder(ReleaseGameActivity.this)
                        .setContentView(R.layout.dialog_photo_entry)
                        .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setheight(ViewGroup.LayoutParams.MATCH_PARENT)
                        //设置背景半透明
                        .setFouse(true)
                        //设置点击popwindow外让其消失
                        .setOutSideCancel(true)
                        .setAnimationStyle(R.style.mypopwindow_anim_style)
                        .builder();
                ImageView image = (ImageView) popupWindow.getItemView(R.id.large_image);
                Glide.with(ReleaseGameActivity.this).load("http://www.app-host.example/" + mData.get(position)).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                popupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Prepares a fresh target file and shows a camera/gallery chooser; the chosen path ends in
     * takeSuccess.
     */
    private void choose() {
        if(isFinishing()){
            return;
        }
        //设置压缩参数
        CompressConfig config = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(config, true);
        // Named by current milliseconds so each capture gets its own file; the temp folder is
        // created first because the camera writes straight to imageUri.
        File file = new File(cachePath + "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        imageUri = Uri.fromFile(file);

        final CustomPopupWindow popupWindow = new CustomPopupWindow.Builder(ReleaseGameActivity.this)
                .setContentView(R.layout.pop_set_gender)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                //设置背景半透明
                .setFouse(true)
                //设置点击popwindow外让其消失
                .setOutSideCancel(true)
                .setAnimationStyle(R.style.mypopwindow_anim_style)
                .builder();
        TextView title = (TextView) popupWindow.getItemView(R.id.title);
        TextView item1 = (TextView) popupWindow.getItemView(R.id.item1);
        TextView item2 = (TextView) popupWindow.getItemView(R.id.item2);
        TextView cancel = (TextView) popupWindow.getItemView(R.id.cancel);
        title.setText("选择图片");
        item1.setText("相机");
        item2.setText("相册");
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Uses the imageUri prepared above, so a camera capture always lands in the
                // just-created path.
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
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消点击事件
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void addListener() {
        // All form clicks go through handleClick; the toolbar back arrow simply closes the screen.
        end.setOnClickListener(this);
        gameTime.setOnClickListener(this);
        startTime.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        ballGym.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void takeSuccess(TResult result) {
        // Uploads the compressed copy, not the original; on success the returned path is put at
        // the front of mData, so the newest image appears first.
        MyStringRequset.upLoad(new File(result.getImage().getCompressPath()), new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String string) {
                mData.add(0, string);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, this);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    private void setDate() {
        // Calendar months are zero-based, hence the +1 below: picking March, day 5 gives "-3-5"
        // after the year, with no zero padding.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Skips the dialog when the activity is already finishing, since showing a dialog on a
        // closing window can fail.
        if(isFinishing()){
            return;
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                gameTime.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        }, mYear, mMonth, mDay);
        // 点击空白是否消失
        dialog.setCanceledOnTouchOutside(true);
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    private void setTime() {
        // Starts at the current hour and minute in 24-hour mode; values are not padded, so 9:05 is
        // written as "9:5".
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int mhour = calendar.get(Calendar.HOUR_OF_DAY);//时
        int mminute = calendar.get(Calendar.MINUTE);//分
        if(isFinishing()){
            return;
        }
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                startTime.setText(hourOfDay + ":" + minute);
            }
        }, mhour, mminute, true);
        dialog.setCanceledOnTouchOutside(true);
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    private void selecteCity() {
        // The listener is reattached on each open; a confirm updates both the displayed full
        // location and the district kept in selected.
        CityPickerView.getInstance().setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                selected = district.getName();
                tvLocation.setText(province.getName() + city.getName() + district.getName());
            }

            @Override
            public void onCancel() {

            }
        });
        CityPickerView.getInstance().showCityPicker();
    }

    /**
     * Only request code 0, from the gym field, is handled, and only a RESULT_OK with data changes
     * anything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (RESULT_OK == resultCode) {
                    if(data!=null){
                        // The room id is kept for the request while the field shows the room name.
                        ballId = data.getStringExtra("room_id");
                        ballGym.setText(data.getStringExtra("room_name"));
                    }
                }
                break;
        }
    }

    /**
     * Sends the form as key/value pairs; uid comes from preferences with an empty default, and
     * type_name is the text of the checked radio button.
     */
    private void add(){
        HashMap<String, String> paramsMap = new HashMap<>(11);
        paramsMap.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        paramsMap.put("title", name.getText().toString());
        paramsMap.put("game_date", gameTime.getText().toString());
        paramsMap.put("game_time", startTime.getText().toString());
        // The full province-city-district text as shown, not the district alone held in selected.
        paramsMap.put("game_city", tvLocation.getText().toString());
        paramsMap.put("game_address", etDetail.getText().toString());
        paramsMap.put("cover", cover);
        paramsMap.put("game_money", reward.getText().toString());
        paramsMap.put("content", content.getText().toString());
        paramsMap.put("room_id", ballId);
        paramsMap.put("sponsor", unit.getText().toString());
        paramsMap.put("type_name", ((RadioButton) findViewById(rgGroup.getCheckedRadioButtonId())).getText().toString());
        MyStringRequset.post("http://www.app-host.example/LoveBump/index.php?g=Game&m=Index&a=create_game", paramsMap, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    String result = jsonObject.optString("status");
                    // Status "1" means success and closes the screen; any other value shows a
                    // failure toast, and unparsable JSON is only logged.
                    if ("1".equals(result)) {
                        showShort("发布成功");
                        finish();
                    }else{
                        showShort("发布失败");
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
}
