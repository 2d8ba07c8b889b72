/*
 * Runs a form screen for publishing an activity: the user types a name and description, picks
 * start and end dates, chooses one of their rooms, and attaches images, then submits everything to
 * the server. initData loads the stored uid, picks a cache directory for camera captures, builds
 * the image strip and starts fetching the room list. initData depends on initUI having run first,
 * because setList uses the RecyclerView that initUI finds. Each chosen photo is compressed and
 * uploaded, and the path the server returns is added to mData, which backs the image strip. On
 * submit, handleClick joins mData into the cover string, checks that every field is filled, and
 * posts through add; a success response closes the screen.
 */
package sq.com.aizhuang.activity.home;

import android.app.DatePickerDialog;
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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseTakePhotoActivity;
import sq.com.aizhuang.bean.BallGym;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.CustomPopupWindow;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class ReleaseActionActivity extends BaseTakePhotoActivity {

    private EditText name;
    private EditText startTime;
    private EditText endTime;
    /**
     * Tapping this field opens the room chooser. Its text only shows the room name; the id that
     * gets posted is kept in ballId.
     */
    private EditText ballGym;

    private EditText content;
    private RecyclerView rv;
    private TextView end;
    private BaseQuickAdapter adapter;
    /**
     * Server paths of uploaded images, newest first. This same list is held by the image adapter
     * and is joined into cover on submit, so it is changed in place and never replaced.
     */
    private ArrayList<String> mData;
    /**
     * Read from preferences in initData and sent with both requests; it is an empty string when
     * nothing is stored.
     */
    private String uid;
    private TakePhoto takePhoto;
    /**
     * Base directory for camera capture files. It stays empty if the external cache directory is
     * unavailable.
     */
    private String cachePath = "";
    /**
     * Target file for the camera. choose sets a fresh one each time it opens the picker.
     */
    private Uri imageUri;
    /**
     * Rebuilt from mData on every submit tap. For example, ["a.jpg","b.jpg"] becomes
     * "a.jpg,b.jpg," with a trailing comma. With no images it stays empty, which blocks
     * submission.
     */
    private String cover = "";
    /**
     * Filled asynchronously by getMyRooms and shared by reference with the room chooser's adapter.
     */
    private ArrayList<BallGym> rooms;
    /**
     * Empty until a room is picked in showPop; an empty value blocks submission.
     */
    private String ballId = "";
    private Toolbar toolbar;

    @Override
    public int setView() {
        return R.layout.activity_release_action;
    }

    @Override
    public void handleClick(View v) {
        // The activity itself is registered as the click listener in addListener, so each
        // registered view needs a case here or its tap does nothing.
        switch (v.getId()) {
            case R.id.start_time:
                setTime(0);
                break;
            case R.id.end_time:
                setTime(1);
                break;
            case R.id.ball_gym:
                // rooms is filled by an async request. A tap before the response arrives, or after
                // the server reported no rooms, shows a message instead of an empty chooser.
                if (rooms.size() == 0) {
                    showShort("没有可供发布活动选择的球房");
                    return;
                }
                showPop();
                break;
            case R.id.end:
                // Reset before concatenating so repeated submit taps don't append the same images
                // again.
                cover = "";
                for (String s : mData) {
                    cover = cover + s + ",";
                }
                // All six values must be non-empty; an empty cover means no image has been
                // uploaded.
                if (TextUtils.isEmpty(name.getText().toString()) ||
                        TextUtils.isEmpty(startTime.getText().toString()) ||
                        TextUtils.isEmpty(endTime.getText().toString()) ||
                        TextUtils.isEmpty(ballId) ||
                        TextUtils.isEmpty(cover) ||
                        TextUtils.isEmpty(content.getText().toString())) {
                    showShort("请完善活动信息");
                    return;
                }
                add();
                break;
        }
    }

    @Override
    public void initUI() {
        // When the light-mode helper returns 0, the status bar is made translucent with alpha 50;
        // otherwise it is painted solid white.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        end = (TextView) findViewById(R.id.end);
        name = (EditText) findViewById(R.id.name);
        startTime = (EditText) findViewById(R.id.start_time);
        endTime = (EditText) findViewById(R.id.end_time);
        ballGym = (EditText) findViewById(R.id.ball_gym);
        rv = (RecyclerView) findViewById(R.id.rv);
        content = (EditText) findViewById(R.id.content);
        toolbar.setTitle("");
    }

    @Override
    public void initData() {
        // The stored value is cast to String, with "" as the default when the key is missing.
        uid = (String) SharePreferenceUtils.get(this, "uid", "");
        takePhoto = getTakePhoto();
        // Prefers the external cache when storage is mounted or non-removable, otherwise falls
        // back to the internal cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File file = getExternalCacheDir();
            if (file != null) {
                cachePath = file.getPath();
            }
        } else {
            cachePath = getCacheDir().getPath();
        }
        // mData must exist before setList wraps it in the adapter, and rooms before getMyRooms,
        // whose callback appends to it.
        mData = new ArrayList<>();
        setList();
        rooms = new ArrayList<>();
        getMyRooms();
    }

    private void setList() {
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(llm);
        // Each item is a server-relative path. The adapter keeps a reference to mData, so callers
        // change mData and then call notifyDataSetChanged.
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.rv_image, mData) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                loadImage(helper, item);
            }

            protected void loadImage(BaseViewHolder holder, String item) {
                Glide.with(ReleaseActionActivity.this).load("http://www.app-server.example/" + item).into((ImageView) holder.getView(R.id.image));
                // setGone with true makes the close icon visible. Registering it as a child click
                // routes taps on it to onItemChildClick below rather than to the item click.
                holder.setGone(R.id.close, true).addOnClickListener(R.id.close);
            }
        };
        rv.setAdapter(adapter);
        // The add-image tile is a footer, so it always sits after the last image and does not
        // shift the data positions used for mData.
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
                // No header is added, so the adapter position maps directly to the mData index of
                // the image being removed.
                mData.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // Opens a full-screen preview of the tapped image; tapping the enlarged image
                // dismisses it.
                final CustomPopupWindow instance = new CustomPopupWindow.Builder(ReleaseActionActivity.this)
                        .setContentView(R.layout.dialog_photo_entry)
                        .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setheight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setFouse(true)
                        .setOutSideCancel(true)
                        .setAnimationStyle(R.style.mypopwindow_anim_style)
                        .builder();
                ImageView image = (ImageView) instance.getItemView(R.id.large_image);
                Glide.with(ReleaseActionActivity.this).load("http://www.app-server.example/" + mData.get(position)).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        instance.dismiss();
                    }
                });
                instance.showAtLocation(Gravity.BOTTOM, 0, 0);
            }
        });
    }

    @Override
    public void addListener() {
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        ballGym.setOnClickListener(this);
        end.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void takeSuccess(TResult result) {
        // Runs after capture or gallery pick and compression. The compressed file is uploaded and
        // the returned string is stored as the image path. Inserting at index 0 puts the newest
        // image first, just before the footer.
        MyStringRequset.upLoad(new File(result.getImage().getCompressPath()), new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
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
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    private void choose() {
        if (!this.isFinishing()) {
            // Limits output to 50*1024 = 51200 bytes and 800 pixels. The config is applied before
            // either the camera or the gallery is launched.
            CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
            takePhoto.onEnableCompress(compressConfig, true);
            // A timestamped file name gives each capture its own file. The temp directory under
            // cachePath is created on first use.
            File file = new File(cachePath + "/temp/" + System.currentTimeMillis() + ".jpg");
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            // Prepared before the popup opens so the camera option can write to it; the gallery
            // option does not use it.
            imageUri = Uri.fromFile(file);
            // Reuses a generic two-option popup layout, replacing its title and item texts with
            // the image source choices.
            final CustomPopupWindow pop = new CustomPopupWindow.Builder(this).setContentView(R.layout.pop_set_gender).setwidth(ViewGroup.LayoutParams.MATCH_PARENT).setheight(ViewGroup.LayoutParams.WRAP_CONTENT).setFouse(true).setOutSideCancel(true).setAnimationStyle(R.style.mypopwindow_anim_style).builder();
            TextView title = (TextView) pop.getItemView(R.id.title);
            TextView item1 = (TextView) pop.getItemView(R.id.item1);
            TextView item2 = (TextView) pop.getItemView(R.id.item2);
            TextView cancel = (TextView) pop.getItemView(R.id.cancel);
            title.setText("选择图片");
            item1.setText("相机");
            item2.setText("相册");
            item1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    takePhoto.onPickFromCapture(imageUri);
                }
            });
            item2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    takePhoto.onPickFromGallery();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pop.dismiss();
                }
            });
            pop.showAtLocation(Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Lists the user's rooms in a bottom popup. Picking one writes its name into the form field
     * and its id into ballId, then closes the popup.
     */
    private void showPop() {
        final CustomPopupWindow instance = new CustomPopupWindow.Builder(this)
                .setContentView(R.layout.pop_select)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFouse(true)
                .setOutSideCancel(true)
                .setAnimationStyle(R.style.mypopwindow_anim_style)
                .builder();
        // These locals shadow the rv and adapter fields, so the main image strip is unaffected.
        RecyclerView rv = (RecyclerView) instance.getItemView(R.id.rv);
        TextView cancel = (TextView) instance.getItemView(R.id.cancel);
        rv.setLayoutManager(new LinearLayoutManager(this));
        BaseQuickAdapter<BallGym, BaseViewHolder> adapter = new BaseQuickAdapter<BallGym, BaseViewHolder>(R.layout.rv_text, rooms) {

            @Override
            protected void convert(BaseViewHolder helper, BallGym item) {
                bindRoom(helper, item);
            }

            protected void bindRoom(BaseViewHolder holder, BallGym item) {
                holder.setText(R.id.text, item.getRoom_name());
                if (holder.getLayoutPosition() == rooms.size()) {
                    holder.setGone(R.id.divider, false);
                } else {
                    holder.setGone(R.id.divider, true);
                }
            }
        };
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                instance.dismiss();
                // The chooser has no header, so position indexes rooms directly.
                ballGym.setText(rooms.get(position).getRoom_name());
                ballId = rooms.get(position).getId();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        instance.showAtLocation(Gravity.BOTTOM, 0, 0);
    }

    /**
     * A type of 0 fills the start field; any other value fills the end field. The dialog opens on
     * today's date.
     */
    private void setTime(final int type) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        int moth = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (!this.isFinishing()) {
            DatePickerDialog d = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    if (type == 0) {
                        // monthOfYear is zero-based, hence the +1, and no zero padding is added:
                        // month 2, day 5 produces "...-3-5".
                        startTime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    } else {
                        endTime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }
            }, year, moth, day);
            d.setCanceledOnTouchOutside(true);
            if (!d.isShowing()) {
                d.show();
            }
        }
    }

    private void getMyRooms() {
        // Asks for the rooms belonging to uid. Called once from initData, and rooms is never
        // cleared, so each success only appends.
        HashMap<String, String> params = new HashMap<>(1);
        params.put("uid", uid);
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Room&m=Room&a=myRoom", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // Only status "1" counts as success. Each element of data is parsed by Gson
                    // into a BallGym; any other status shows the no-rooms message.
                    if ("1".equals(jo.optString("status"))) {
                        JSONArray data = jo.optJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            rooms.add(new Gson().fromJson(data.optString(i), BallGym.class));
                        }
                    } else {
                        showShort("没有可供发布活动选择的球房");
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
     * Posts the validated form. "start" and "last" carry the date strings, "cover" the
     * comma-joined image paths, and "room_id" the chosen room id.
     */
    private void add() {
        HashMap<String, String> params = new HashMap<>(7);
        params.put("uid", uid);
        params.put("name", name.getText().toString());
        params.put("start", startTime.getText().toString());
        params.put("last", endTime.getText().toString());
        params.put("cover", cover);
        params.put("info", content.getText().toString());
        params.put("room_id", ballId);
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Room&m=Activity&a=add_activity", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // Status "1" closes the screen after a success message; any other status keeps
                    // the form open with a failure message so the user can retry.
                    if ("1".equals(jo.optString("status"))) {
                        showShort("发布成功");
                        finish();
                    } else {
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
