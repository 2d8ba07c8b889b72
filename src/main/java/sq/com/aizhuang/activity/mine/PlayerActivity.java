/*
 * Shows and edits a player profile (height, weight, sustain, ball type, preference, style) plus a
 * ball video, then sends the edits to the server. initUI reads the uid and creates the shared map,
 * so it must run before any click. initData fetches the current values and shows them in the row
 * labels. Each row opens an input popup whose confirm button writes the trimmed text to its label
 * and to map under a server key. The video button records with the camera or picks a file through
 * SelectVideoActivity, uploads it and stores the result in map as ball_video. Commit posts map
 * with the uid, so only values changed while the screen is open are sent.
 */
package sq.com.aizhuang.activity.mine;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.Video;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.CustomPopupWindow;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class PlayerActivity extends BaseActivity {

    private Toolbar toolbar;
    private RelativeLayout itemHeight;
    private TextView setHeight;
    private RelativeLayout itemSustain;
    private TextView setSustain;
    private RelativeLayout itemWeight;
    private TextView setWeight;
    private RelativeLayout itemBallType;
    private TextView setBallType;
    private RelativeLayout itemPreference;
    private TextView setPreference;
    private RelativeLayout itemStyle;
    private TextView setStyle;
    private ImageView other;
    private TextView commit;
    /**
     * Shared by the row input popups and the video chooser; each click builds a new one, and every
     * listener dismisses through this field, so it acts on the most recently built popup.
     */
    private CustomPopupWindow popupWindow;
    /**
     * Pending edits for commit, keyed height, weight, sustain, ball_type, preference, style and
     * ball_video; modify also adds uid. Nothing removes entries, so a later commit resends earlier
     * edits.
     */
    private HashMap<String, String> map;
    private static final int REQUEST_NEW_VIDEO = 0;
    /**
     * Also used as the request code for the camera permission prompt, which is how
     * onRequestPermissionsResult knows to start recording.
     */
    private static final int REQUEST_LOCAL_VIDEO = 1;
    private String uid;

    @Override
    public void handleClick(View v) {
        // Each profile row maps to a type index used by setPopupWindow and inputHints: height 0,
        // weight 1, sustain 2, ball type 3, preference 4, style 5.
        switch (v.getId()) {
            case R.id.item_height:
                setPopupWindow(0);
                break;
            case R.id.item_weight:
                setPopupWindow(1);
                break;
            case R.id.item_sustain:
                setPopupWindow(2);
                break;
            case R.id.item_ball_type:
                setPopupWindow(3);
                break;
            case R.id.item_preference:
                setPopupWindow(4);
                break;
            case R.id.item_style:
                setPopupWindow(5);
                break;
            case R.id.other:
                // Reuses the two-choice gender sheet layout, relabelled as shoot or local video.
                popupWindow =
                        new CustomPopupWindow.Builder(this)
                                .setContentView(R.layout.pop_set_gender)
                                .setwidth(RecyclerView.LayoutParams.MATCH_PARENT)
                                .setheight(RecyclerView.LayoutParams.WRAP_CONTENT)
                                .setFouse(true)
                                .setOutSideCancel(true)
                                .setAnimationStyle(R.style.mypopwindow_anim_style)
                                .builder();

                TextView title = (TextView) popupWindow.getItemView(R.id.title);
                TextView item1 = (TextView) popupWindow.getItemView(R.id.item1);
                TextView item2 = (TextView) popupWindow.getItemView(R.id.item2);
                TextView cancel = (TextView) popupWindow.getItemView(R.id.cancel);

                title.setText("选择视频");
                item1.setText("拍摄");
                item2.setText("本地");

                item1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        //拍摄视频
                        if (ActivityCompat.checkSelfPermission(PlayerActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(PlayerActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // Array order matters: onRequestPermissionsResult reads index 0 as
                            // storage read and index 2 as camera.
                            ActivityCompat.requestPermissions(PlayerActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_LOCAL_VIDEO);
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            // Quality 1 asks the camera app for high quality, 0 would ask for low.
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            startActivityForResult(intent, REQUEST_NEW_VIDEO);
                        }
                    }
                });
                item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        //本地视频
                        startActivityForResult(getIntent(SelectVideoActivity.class), REQUEST_LOCAL_VIDEO);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

                popupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
                break;
            case R.id.commit:
                // Sends whatever the field map holds; with no edits it posts only the uid.
                modify(map);
                break;
        }
    }

    @Override
    public void initUI() {
        // When the light-mode call returns 0 the status bar is made translucent at alpha 50;
        // otherwise it is given a solid white colour.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }

        // Defaults to an empty string when no uid is stored; modify sends this value with every
        // commit.
        uid = (String) SharePreferenceUtils.get(this, "uid", "");
        map = new HashMap<>();
        assignViews();
    }

    private void assignViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        itemHeight = (RelativeLayout) findViewById(R.id.item_height);
        setHeight = (TextView) findViewById(R.id.set_height);
        itemWeight = (RelativeLayout) findViewById(R.id.item_weight);
        setWeight = (TextView) findViewById(R.id.set_weight);
        itemSustain = (RelativeLayout) findViewById(R.id.item_sustain);
        setSustain = (TextView) findViewById(R.id.set_sustain);
        itemBallType = (RelativeLayout) findViewById(R.id.item_ball_type);
        setBallType = (TextView) findViewById(R.id.set_ball_type);
        itemPreference = (RelativeLayout) findViewById(R.id.item_preference);
        setPreference = (TextView) findViewById(R.id.set_preference);
        itemStyle = (RelativeLayout) findViewById(R.id.item_style);
        setStyle = (TextView) findViewById(R.id.set_style);
        other = (ImageView) findViewById(R.id.other);
        commit = (TextView) findViewById(R.id.commit);

        // Empty title keeps the toolbar from showing the app label once it becomes the action bar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //相机须已授权；读存储在Android 13以上不再授予，只在以下版本要求
        if (requestCode == REQUEST_LOCAL_VIDEO && grantResults.length == 3 && grantResults[2] == PackageManager.PERMISSION_GRANTED
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= 33)) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, REQUEST_NEW_VIDEO);
        }
    }

    @Override
    public void initData() {
        // A local map, not the field, so the uid sent here does not become one of the pending
        // edits.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        MyStringRequset.post("http://api.example/LoveBump/index.php?g=Myinfo&m=Index&a=playerInfo", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only status "1" fills the labels; any other status or a network error leaves
                    // the layout defaults in place.
                    if ("1".equals(jsonObject.optString("status"))) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Seven fields are read; the labels below set only six of them.
                        String ballVideo = data.optString("ball_video");
                        String style = data.optString("style");
                        String preference = data.optString("preference");
                        String ballType = data.optString("ball_type");
                        String sustain = data.optString("sustain");
                        String weight = data.optString("weight");
                        String height = data.optString("height");
                        //身高、体重
                        if (TextUtils.isEmpty(height) || "null".equals(height)) {
                            setHeight.setText(getString(R.string.unsetted));
                        } else {
                            setHeight.setText(height);
                        }
                        if (TextUtils.isEmpty(weight) || "null".equals(weight)) {
                            setWeight.setText(getString(R.string.unsetted));
                        } else {
                            setWeight.setText(weight);
                        }

                        if (TextUtils.isEmpty(sustain) || "null".equals(sustain)) {
                            setSustain.setText(getString(R.string.unsetted));
                        } else {
                            setSustain.setText(sustain);
                        }

                        if (TextUtils.isEmpty(ballType) || "null".equals(ballType)) {
                            setBallType.setText(getString(R.string.unsetted));
                        } else {
                            setBallType.setText(ballType);
                        }

                        if (TextUtils.isEmpty(preference) || "null".equals(preference)) {
                            setPreference.setText(getString(R.string.unsetted));
                        } else {
                            setPreference.setText(preference);
                        }

                        if (TextUtils.isEmpty(style) || "null".equals(style)) {
                            setStyle.setText(getString(R.string.unsetted));
                        } else {
                            setStyle.setText(style);
                        }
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
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The activity itself listens for all eight views; handleClick then switches on their ids.
        itemHeight.setOnClickListener(this);
        itemWeight.setOnClickListener(this);
        itemSustain.setOnClickListener(this);
        itemBallType.setOnClickListener(this);
        itemPreference.setOnClickListener(this);
        itemStyle.setOnClickListener(this);
        other.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    /**
     * Hint resources in the same type order as handleClick: index 0 height through index 5 style.
     */
    private int[] inputHints = {R.string.input_height, R.string.input_weight, R.string.input_sustain, R.string.input_ball_type,
            R.string.input_preference, R.string.input_style};

    /**
     * Builds a fresh input popup for one field; nothing is shown if the activity is finishing,
     * since a window cannot be attached to a closing screen.
     */
    private void setPopupWindow(final int type) {
        if (!this.isFinishing()) {
            popupWindow =
                    new CustomPopupWindow.Builder(this)
                            .setContentView(R.layout.pop_input_nick)
                            .setwidth(RecyclerView.LayoutParams.MATCH_PARENT)
                            .setheight(RecyclerView.LayoutParams.WRAP_CONTENT)
                            .setFouse(true)
                            .setOutSideCancel(true)
                            .setAnimationStyle(R.style.mypopwindow_anim_style)
                            .builder();
            final EditText inputView = (EditText) popupWindow.getItemView(R.id.content);
            Button sure = (Button) popupWindow.getItemView(R.id.sure);
            Button cancel = (Button) popupWindow.getItemView(R.id.cancel);

            inputView.setHint(inputHints[type]);

            // Height and weight get a plain number keyboard with no decimal flag, so only whole
            // digits can be typed.
            if (type == 0 || 1 == type) {//身高、体重
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                inputView.setInputType(InputType.TYPE_CLASS_TEXT);
            }


            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The same trimmed text goes to the label and to map, so what is shown matches
                    // what commit sends. Empty input stores "" and blanks the label; editing a
                    // field again overwrites its key.
                    switch (type) {
                        case 0:
                            setHeight.setText(inputView.getText().toString().trim());
                            map.put("height", inputView.getText().toString().trim());
                            break;
                        case 1:
                            setWeight.setText(inputView.getText().toString().trim());
                            map.put("weight", inputView.getText().toString().trim());
                            break;
                        case 2:
                            setSustain.setText(inputView.getText().toString().trim());
                            map.put("sustain", inputView.getText().toString().trim());
                            break;
                        case 3:
                            setBallType.setText(inputView.getText().toString().trim());
                            map.put("ball_type", inputView.getText().toString().trim());
                            break;
                        case 4:
                            setPreference.setText(inputView.getText().toString().trim());
                            map.put("preference", inputView.getText().toString().trim());
                            break;
                        case 5:
                            setStyle.setText(inputView.getText().toString().trim());
                            map.put("style", inputView.getText().toString().trim());
                            break;
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            popupWindow.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            // This call replaces the mode set just before, so the popup resizes above the soft
            // keyboard and the input stays visible.
            popupWindow.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Shows a waiting dialog and hides it on success, on a parse failure and on a network error,
     * so it always closes. The success toast appears only for status "1". The uid is written into
     * the caller's map, which here is the field itself.
     */
    private void modify(HashMap<String, String> map) {
        showWaitingDialog("正在上传...");
        map.put("uid", uid);
        MyStringRequset.post("http://api.example/LoveBump/index.php?g=Myinfo&m=Index&a=edit_info", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("status"))) {
                        showShort("修改成功");
                    }
                    hideWaitingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitingDialog();
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideWaitingDialog();
            }
        }, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from SelectVideoActivity: the chosen Video's path is used both for the Glide
        // preview in the video button and for the upload.
        if (REQUEST_LOCAL_VIDEO == requestCode) {
            if (RESULT_OK == resultCode) {
                if (data != null) {
                    Video video = (Video) data.getSerializableExtra("data");
                    if (!PlayerActivity.this.isFinishing()) {
                        Glide.with(this).load(video.getPath()).into(other);
                        uploadVideo(video.getPath());
                    }
                }
            }
        } else if (requestCode == REQUEST_NEW_VIDEO && data != null && data.getData() != null) {
            Uri uri = data.getData();
            ContentResolver cr = this.getContentResolver();
            Cursor cursor = cr.query(uri, null, null, null, null);
            /** 游标移到第一位 */
            if (cursor != null) {
                // Only the first row of the cursor is used.
                if (cursor.moveToNext()) {
                    /** 获得视频的信息 */
                    int videoId = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Video.Media._ID));
                    String videoPath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Video.Media.DATA));
                    // MICRO_KIND asks the media store for its smallest thumbnail of the video with
                    // that id.
                    Bitmap bitmap = MediaStore.Video.Thumbnails
                            .getThumbnail(getContentResolver(), videoId,
                                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    other.setImageBitmap(bitmap);
                    uploadVideo(videoPath);
                    cursor.close();
                }
            }
        }
        // The base class sees every result after this screen has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the file and stores a non-empty server reply as ball_video; nothing reaches the
     * profile until commit posts map. An empty reply or an error keeps any earlier value.
     */
    private void uploadVideo(String path) {
        showWaitingDialog("准备中...");
        // The File is built directly from the path, so the path must point to a readable file.
        MyStringRequset.upLoad(new File(path), new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    map.put("ball_video", result);
                }
                hideWaitingDialog();
            }

            @Override
            public void onError(VolleyError error) {
                hideWaitingDialog();
            }
        }, this);

    }

    @Override
    public int setView() {
        return R.layout.activity_player;
    }
}
