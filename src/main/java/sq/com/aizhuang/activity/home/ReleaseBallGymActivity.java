/*
 * Collects the details of a new ball-hall listing and passes them as intent extras to
 * ReleaseBallGymNextActivity. The fields are name, area, table count, fee, region, description,
 * summary and photos; area and table count come from fixed-option popups and the region from a
 * city wheel. Photos come from the camera or gallery through TakePhoto, are compressed and
 * uploaded, and the string each upload returns is kept in mData. mData backs a horizontal
 * RecyclerView whose footer acts as the add-photo button. The "from" extra sets the screen title
 * and is forwarded unchanged. initData and the listeners rely on the views already found in
 * initUI.
 */
package sq.com.aizhuang.activity.home;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.util.Arrays;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseTakePhotoActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.CustomPopupWindow;
import sq.com.aizhuang.util.SharePreferenceUtils;

/**
 * Extends the take-photo base so that capture and gallery results arrive in takeSuccess, takeFail
 * and takeCancel, and getTakePhoto supplies the TakePhoto instance used in choose.
 */
public class ReleaseBallGymActivity extends BaseTakePhotoActivity {

    private Toolbar toolbar;
    private TextView title;
    private TextView end;

    private EditText etName;
    private EditText tvArea;
    private EditText tvNum;
    private EditText etFee;
    private TextView tvLocation;
    private EditText etDetail;
    private RecyclerView rv;
    private EditText etSummary;

    /**
     * The chosen option string is copied verbatim into tvArea by showPop and later sent as the
     * "area" extra, so changing these labels changes what the next screen receives.
     */
    private String[] areaOptions = new String[]{"500m²及以下", "500-1000m²", "1000-2000m²", "2000m²及以上"};
    private String[] courtOptions = new String[]{"0-10台", "10-20台", "20-30台", "30-40台", "40-50台", "50-60台"};
    /**
     * Holds the upload result strings, newest first. It is the same list instance the photo
     * adapter displays, so mutations here need notifyDataSetChanged to show, and it is also the
     * source of cover on submit.
     */
    private ArrayList<String> mData;
    private BaseQuickAdapter adapter;
    /**
     * Read once in initData from the launching intent; used as the title and forwarded as the
     * "from" extra on submit.
     */
    private String from;
    private TakePhoto takePhoto;
    /**
     * Target file for a camera capture; choose replaces it with a fresh timestamped file each time
     * the picker opens.
     */
    private Uri imageUri;
    /**
     * Base directory for temporary capture files, chosen in initData before choose can run.
     */
    private String cachePath = "";
    /**
     * Comma-joined photo list, rebuilt from scratch on every submit tap.
     */
    private String cover = "";

    @Override
    public int setView() {
        return R.layout.activity_release_ball_gym;
    }

    @Override
    public void initUI() {
        // When the light-mode helper returns 0 the status bar is made translucent with alpha 50;
        // otherwise it gets a solid white colour.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this,R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.title);
        end = (TextView) findViewById(R.id.end);
        etName = (EditText) findViewById(R.id.et_name);
        tvArea = (EditText) findViewById(R.id.tv_area);
        tvNum = (EditText) findViewById(R.id.tv_num);
        etFee = (EditText) findViewById(R.id.et_fee);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        etDetail = (EditText) findViewById(R.id.et_detail);
        rv = (RecyclerView) findViewById(R.id.rv);
        etSummary = (EditText) findViewById(R.id.et_summary);
        // Clears the toolbar's own title so only the separate title TextView shows text.
        toolbar.setTitle("");
    }

    @Override
    public void initData() {
        from = getIntent().getStringExtra("from");
        title.setText(from);
        takePhoto = getTakePhoto();
        // Uses the external cache when storage is mounted or not removable and getExternalCacheDir
        // returns a directory; otherwise falls back to the internal cache.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || !Environment.isExternalStorageRemovable()) {
            File file = getExternalCacheDir();
            if (file != null) {
                cachePath = file.getPath();
            }
        } else {
            cachePath = getCacheDir().getPath();
        }
        mData = new ArrayList<>();
        // Must run after mData is created, because the adapter keeps this exact list reference.
        setList();

        // Prefill the location from stored preferences, using fixed defaults when nothing has been
        // saved; the same three values preselect the city wheel below.
        String province = (String) SharePreferenceUtils.get(this, "province", "浙江省");
        String city = (String) SharePreferenceUtils.get(this, "city", "杭州市");
        String district = (String) SharePreferenceUtils.get(this, "district", "拱墅区");
        tvLocation.setText(province + city + district);

        // CityPickerView is a shared singleton: it is initialised with this activity, then given a
        // config whose preselected province, city and district match the text shown in tvLocation.
        CityPickerView.getInstance().init(this);
        CityConfig cityConfig = new CityConfig.Builder().title(" ").titleBackgroundColor("#F7F7F7").
                confirTextColor("#007AFF").confirmText(getString(R.string.sure)).confirmTextSize(16).
                cancelTextColor("#007AFF").cancelText(getString(R.string.cancel)).cancelTextSize(16).
                setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS).showBackground(true).
                visibleItemsCount(5).province(province).city(city).district(district).
                provinceCyclic(false).cityCyclic(false).districtCyclic(false).
                setCustomItemLayout(R.layout.item_city).setCustomItemTextViewId(R.id.item_city_name_tv).
                drawShadows(false).setLineColor("E6E6E6").setLineHeigh(1).build();
        CityPickerView.getInstance().setConfig(cityConfig);
    }

    private void setList() {
        // Nested scrolling is turned off so the horizontal strip does not take over vertical
        // scroll gestures from the enclosing form.
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(manager);
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.rv_image, mData) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                bindImage(helper, item);
            }

            protected void bindImage(BaseViewHolder helper, String item) {
                // Each item is a relative path returned by the upload and is appended to a fixed
                // host prefix to form the load URL.
                Glide.with(ReleaseBallGymActivity.this).load("http://www.media.example/" + item).into((ImageView) helper.getView(R.id.image));
                // Shows the delete button and registers it as a child view, so taps on it reach
                // onItemChildClick instead of onItemClick.
                helper.setGone(R.id.close, true).addOnClickListener(R.id.close);
            }
        };
        rv.setAdapter(adapter);
        // Inflated against the RecyclerView's parent only for layout params, without attaching;
        // the adapter then owns the footer.
        View footer = LayoutInflater.from(this).inflate(R.layout.choose_image, (ViewGroup) rv.getParent(), false);
        adapter.addFooterView(footer);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With five or more photos a footer tap removes the add button instead of opening
                // the picker. For example, after the fifth upload the next tap hides the footer.
                if (mData.size() >= 5) {
                    adapter.removeAllFooterView();
                    return;
                }
                choose();
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Position equals the data index here because the adapter has no header view.
                mData.remove(position);
                // A detached footer has no parent, so it is re-added only when the earlier limit
                // check removed it; this brings the add button back once a photo is deleted.
                if (footer.getParent() == null) {
                    adapter.addFooterView(footer);
                }
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Full-screen preview of the tapped photo; tapping the enlarged image dismisses
                // it.
                final CustomPopupWindow popWindow = new CustomPopupWindow.Builder(ReleaseBallGymActivity.this).
                        setContentView(R.layout.dialog_photo_entry).setwidth(ViewGroup.LayoutParams.MATCH_PARENT).
                        setheight(ViewGroup.LayoutParams.MATCH_PARENT).setFouse(true).setOutSideCancel(true).
                        setAnimationStyle(R.style.mypopwindow_anim_style).builder();
                ImageView image = (ImageView) popWindow.getItemView(R.id.large_image);
                Glide.with(ReleaseBallGymActivity.this).load("http://www.media.example/" + mData.get(position)).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popWindow.dismiss();
                    }
                });
                popWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
            }
        });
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
        tvArea.setOnClickListener(this);
        tvNum.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.end:
                // Reset first so repeated submits do not keep appending the same paths.
                cover = "";
                for (String s : mData) {
                    if (!TextUtils.isEmpty(s)) {
                        // Skips empty entries and leaves a trailing comma, e.g. ["a.jpg", "b.jpg"]
                        // becomes "a.jpg,b.jpg,".
                        cover += s + ",";
                    }
                }
                // Every text field and at least one photo must be present. tvLocation is not
                // checked because initData always fills it with stored or default text.
                if (TextUtils.isEmpty(etName.getText().toString()) || TextUtils.isEmpty(tvArea.getText().toString()) ||
                        TextUtils.isEmpty(tvNum.getText().toString()) || TextUtils.isEmpty(etFee.getText().toString()) ||
                        TextUtils.isEmpty(etDetail.getText().toString()) || TextUtils.isEmpty(cover) ||
                        TextUtils.isEmpty(etSummary.getText().toString())) {
                    showShort("请完善球房资料");
                    return;
                }
                // The field values are passed as plain strings; the next activity reads them by
                // these exact keys.
                startActivity(getIntent(ReleaseBallGymNextActivity.class).putExtra("name", etName.getText().toString()).
                        putExtra("area", tvArea.getText().toString()).putExtra("num", tvNum.getText().toString()).
                        putExtra("fee", etFee.getText().toString()).putExtra("location", tvLocation.getText().toString()).
                        putExtra("detail", etDetail.getText().toString()).putExtra("cover", cover).
                        putExtra("summary", etSummary.getText().toString()).putExtra("from", from));
                break;
            case R.id.tv_area:
                showPop(0, areaOptions);
                break;
            case R.id.tv_num:
                showPop(1, courtOptions);
                break;
            case R.id.tv_location:
                selecteCity();
                break;
        }
    }

    private void selecteCity() {
        // The listener is replaced on every open, so only the latest handler on the shared picker
        // updates tvLocation.
        CityPickerView.getInstance().setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                tvLocation.setText(province.getName() + city.getName() + district.getName());
            }

            @Override
            public void onCancel() {
            }
        });
        CityPickerView.getInstance().showCityPicker();
    }

    /**
     * @param options 选项数组
     * @param type    0场馆面积 1球台数量
     */
    private void showPop(final int type, final String[] options) {
        // Shows a bottom sheet listing options; type picks the target field, with 0 meaning tvArea
        // and any other value meaning tvNum.
        final CustomPopupWindow popWindow = new CustomPopupWindow.Builder(this).setContentView(R.layout.pop_select).
                setwidth(ViewGroup.LayoutParams.MATCH_PARENT).setheight(ViewGroup.LayoutParams.WRAP_CONTENT).
                setFouse(true).setOutSideCancel(true).setAnimationStyle(R.style.mypopwindow_anim_style).builder();
        RecyclerView rv = (RecyclerView) popWindow.getItemView(R.id.rv);
        TextView cancel = (TextView) popWindow.getItemView(R.id.cancel);
        rv.setLayoutManager(new LinearLayoutManager(this));
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.rv_text, Arrays.asList(options)) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                bindText(helper, item);
            }

            protected void bindText(BaseViewHolder helper, String item) {
                helper.setText(R.id.text, item);
                // Hides the divider only under the last row. For example, with four area options
                // the row at position 3 gets no divider.
                if (helper.getLayoutPosition() == options.length - 1) {
                    helper.setGone(R.id.divider, false);
                } else {
                    helper.setGone(R.id.divider, true);
                }
            }
        };
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                popWindow.dismiss();
                // Dismisses before writing, and copies the option string at the tapped index into
                // the chosen field.
                switch (type) {
                    case 0:
                        tvArea.setText(options[position]);
                        break;
                    default:
                        tvNum.setText(options[position]);
                        break;
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        popWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
    }

    private void choose() {
        if (isFinishing()) {
            return;
        }
        // A new millisecond-timestamped file per call, so successive captures do not overwrite one
        // another; the temp folder is created on first use.
        File file = new File(cachePath + "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        imageUri = Uri.fromFile(file);
        // Compression is enabled before either source is chosen, so both camera and gallery images
        // arrive with a compressed path capped at 51200 bytes and 800 pixels.
        CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(compressConfig, true);
        final CustomPopupWindow popWindow = new CustomPopupWindow.Builder(this).setContentView(R.layout.pop_set_gender).setwidth(ViewGroup.LayoutParams.MATCH_PARENT).
                setheight(ViewGroup.LayoutParams.WRAP_CONTENT).setFouse(true).setOutSideCancel(true).
                setAnimationStyle(R.style.mypopwindow_anim_style).builder();
        TextView title = (TextView) popWindow.getItemView(R.id.title);
        TextView item1 = (TextView) popWindow.getItemView(R.id.item1);
        TextView item2 = (TextView) popWindow.getItemView(R.id.item2);
        TextView cancel = (TextView) popWindow.getItemView(R.id.cancel);
        title.setText("选择图片");
        item1.setText("相机");
        item2.setText("相册");
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // Captures into the file prepared above; the result reaches takeSuccess through
                // the base class.
                takePhoto.onPickFromCapture(imageUri);
            }
        });
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // The gallery pick does not use imageUri; its image still passes through the
                // compression set above.
                takePhoto.onPickFromGallery();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        popWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles its own request codes first; TakePhoto results are routed from
        // there.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Request code 0 with an OK result and data replaces the location with the
                // "picked_city" extra; other codes and cancelled results change nothing here.
                if (RESULT_OK == resultCode && data != null) {
                    tvLocation.setText(data.getStringExtra("picked_city"));
                }
                break;
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        // Uploads the compressed file, not the original, and adds the photo to the list only after
        // the upload returns a result.
        MyStringRequset.upLoad(new File(result.getImage().getCompressPath()), new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                // Inserting at index 0 shows the newest photo first, just left of the add-button
                // footer.
                mData.add(0, result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, this);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Keeps the base class handling for a failed pick; nothing is added to mData.
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }
}
