/*
 * Compose screen that publishes either a question (intent extra type "2") or an ordinary post (any
 * other type). initUI reads the intent extras and shows the matching rows, and initData picks a
 * cache folder for photo files. handleClick checks the fields and then release() posts them as a
 * form. Album and camera images are compressed by TakePhoto. Each one is uploaded on its own in
 * takeSuccess and placed into the rich editor, which getEditData turns into HTML text.
 * onActivityResult fills in the city and circle chosen on other screens.
 */
package sq.com.aizhuang.activity.cirlce;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jaeger.library.StatusBarUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.home.CityPickerActivity;
import sq.com.aizhuang.base.BaseTakePhotoActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.KeyboardUtils;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.richedit.RichTextEditor;

public class PostActivity extends BaseTakePhotoActivity {

    private Toolbar toolbar;
    private TextView release;
    private EditText etTitle;
    private RelativeLayout item1;
    private TextView tvCircle;
    private RelativeLayout item2;
    private TextView tvArea;
    private EditText etReward;
    private ImageView ivControl;
    private ImageView ivAlbum;
    private ImageView ivCamera;
    private RichTextEditor editor;
    /**
     * Set to a new timestamped file on every album or camera click; only the camera branch hands
     * it to TakePhoto as the capture target.
     */
    private Uri imageUri;
    /**
     * Empty until initData runs; it then holds the external or internal cache folder that the temp
     * photo paths are built under.
     */
    private String cachePath = "";
    private TakePhoto takePhoto;
    /**
     * Request codes that onActivityResult uses to tell the city picker's result from the circle
     * picker's.
     */
    private final static int REQUEST_CITY=0x4;
    private final static int REQUEST_CIRCLE=0x5;
    /**
     * Read from the intent in initUI. "2" chooses question mode in both initUI and release, while
     * "1" is the only value that makes a circle required.
     */
    private String type;
    private String uid;
    /**
     * Starts as the intent's "type_id" and is replaced when a circle is picked; release sends it
     * as the "type" parameter.
     */
    private String id;

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.release:
                // The checks run in order and stop at the first failure, so the user sees only one
                // toast per tap.
                if (TextUtils.isEmpty(etTitle.getText().toString().trim())) {
                    showShort("请输入标题！");
                    return;
                }
                // getEditData returns an empty string when the editor has no text block or image
                // block.
                if(TextUtils.isEmpty(getEditData())){
                    showShort("请输入内容！");
                    return;
                }
                if(TextUtils.isEmpty(tvArea.getText().toString().trim())){
                    showShort("请选择位置！");
                    return;
                }
                // Only type "1" needs a circle; in question mode the circle row is hidden and this
                // check is skipped.
                if("1".equals(type)&&TextUtils.isEmpty(tvCircle.getText().toString().trim())){
                    showShort("请选择圈子！");
                    return;
                }
                release();
                break;
            case R.id.item_1:
                if (KeyboardUtils.isKeybord(this)) {
                    KeyboardUtils.hideInputMethod(this);
                }
                break;
            case R.id.item_2:
                if (KeyboardUtils.isKeybord(this)) {
                    KeyboardUtils.hideInputMethod(this);
                }
                Intent intent = new Intent(this, CityPickerActivity.class);
                // The picker's answer comes back through onActivityResult under REQUEST_CITY.
                intent.putExtra("from", "RELEASE");
                startActivityForResult(intent, REQUEST_CITY);
                break;
            case R.id.control:
                KeyboardUtils.hideInputMethod(this);
                break;
            case R.id.tv_circle:
                // Opens the circle list with the integer extra from=2; its choice returns under
                // REQUEST_CIRCLE.
                startActivityForResult(getIntent(AllCircleActivity.class).putExtra("from",2),REQUEST_CIRCLE);
                break;
            case R.id.album://插入相册
                // Compression limits for the picked images: a maximum size of 50 * 1024 = 51200
                // and a maximum side of 800 pixels.
                CompressConfig config = new CompressConfig.Builder()
                        .setMaxSize(50 * 1024)
                        .setMaxPixel(800)
                        .create();
                takePhoto.onEnableCompress(config, true);
                // Builds a timestamped .jpg path under cachePath/temp and creates the temp folder
                // if it is missing.
                File file = new File(cachePath + "/temp/", System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                imageUri = Uri.fromFile(file);
                if (KeyboardUtils.isKeybord(this)) {
                    KeyboardUtils.hideInputMethod(this);
                }
                // Lets the user pick up to 5 images; the result arrives in takeSuccess.
                takePhoto.onPickMultiple(5);
                break;
            case R.id.camera:
                CompressConfig configCamera = new CompressConfig.Builder()
                        .setMaxSize(50 * 1024)
                        .setMaxPixel(800)
                        .create();
                takePhoto.onEnableCompress(configCamera, true);
                File file2 = new File(cachePath + "/temp/", System.currentTimeMillis() + ".jpg");
                if (!file2.getParentFile().exists()) file2.getParentFile().mkdirs();
                imageUri = Uri.fromFile(file2);
                if (KeyboardUtils.isKeybord(this)) {
                    KeyboardUtils.hideInputMethod(this);
                }
                // The camera writes its photo to imageUri, and the compressed copy is then
                // delivered to takeSuccess.
                takePhoto.onPickFromCapture(imageUri);
                break;
            default:

        }
    }

    private void release() {
        // Question mode also sends the reward and the stored lat/lng. When no coordinate has been
        // stored, the fixed default strings given here are used.
        if("2".equals(type)){//问问
            HashMap<String,String> map = new HashMap<>();
            map.put("problem",etTitle.getText().toString().trim());
            map.put("content",getEditData());
            map.put("reward",etReward.getText().toString().trim());
            map.put("type",id);
            map.put("city",tvArea.getText().toString().trim());
            map.put("lat",(String)SharePreferenceUtils.get(this,"lat", "30.335641"));
            map.put("lng",(String)SharePreferenceUtils.get(this,"lng","120.111225"));
            map.put("uid",uid);
            MyStringRequset.post("http://app.example/LoveBump/index.php?g=Problem&m=Index&a=add_problem",map,new VolleyCallbackHandler(){
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // Only status "1" shows the toast and closes the screen; any other status
                        // leaves the screen open with no message.
                        if("1".equals(object.optString("status"))){
                            showShort("发布成功");
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            },this);
        }else{//普通发帖
            // Ordinary posts send only the title, the HTML content, the circle id, the city and
            // the uid.
            HashMap<String,String> map=new HashMap<>();
            map.put("post_title",etTitle.getText().toString().trim());
            map.put("post_info",getEditData());
            map.put("type",id);
            map.put("city",tvArea.getText().toString().trim());
            map.put("uid",uid);
            MyStringRequset.post("http://app.example/LoveBump/index.php?g=Problem&m=Posts&a=issue_post", map, new VolleyCallbackHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if("1".equals(object.optString("status"))){
                            showShort("发布成功");
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            },this);
        }

    }

    @Override
    public void initUI() {
        // When StatusBarFontUtils.StatusBarLightMode returns 0, the bar is made translucent with
        // alpha 50; otherwise it is filled with white.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        // These extras must be read before the visibility branch below, which depends on type.
        type=getIntent().getStringExtra("type");
        id=getIntent().getStringExtra("type_id");
        uid=(String)SharePreferenceUtils.get(this,"uid","");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.title);
        release = (TextView) findViewById(R.id.release);
        etTitle = (EditText) findViewById(R.id.et_title);

        item1 = (RelativeLayout) findViewById(R.id.item_1);
        tvCircle = (TextView) findViewById(R.id.tv_circle);

        item2 = (RelativeLayout) findViewById(R.id.item_2);
        tvArea = (TextView) findViewById(R.id.tv_area);

        etReward = (EditText) findViewById(R.id.et_reward);
        LinearLayout item3=(LinearLayout)findViewById(R.id.item_3);
        View divider1=findViewById(R.id.divider1);
        View divider2=findViewById(R.id.divider2);

        ivControl = (ImageView) findViewById(R.id.control);
        ivAlbum = (ImageView) findViewById(R.id.album);
        ivCamera = (ImageView) findViewById(R.id.camera);
        editor=(RichTextEditor)findViewById(R.id.editor);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The city row starts with the stored city, so the location check in handleClick passes
        // without a pick when a city is stored.
        tvArea.setText((String)SharePreferenceUtils.get(this,"city",""));

        // Question mode hides the circle row and its divider and shows the item_3 row and the
        // second divider; the else branch does the reverse.
        if("2".equals(type)){
            item1.setVisibility(View.GONE);
            item3.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.VISIBLE);
            title.setText(getString(R.string.send_interlocution));
        }else{
            item1.setVisibility(View.VISIBLE);
            item3.setVisibility(View.GONE);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.GONE);
            title.setText(getString(R.string.send_post));
            tvCircle.setText(getIntent().getStringExtra("type_name"));
        }
    }

    @Override
    public void initData() {
        takePhoto=getTakePhoto();
        // Uses the external cache when storage is mounted or not removable. If getExternalCacheDir
        // returns null, cachePath keeps its prior value.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            File file = getExternalCacheDir();
            if (file != null) cachePath = file.getPath();
        } else {
            cachePath = getCacheDir().getPath();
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
        release.setOnClickListener(this);
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        ivControl.setOnClickListener(this);
        ivAlbum.setOnClickListener(this);
        ivCamera.setOnClickListener(this);
        tvCircle.setOnClickListener(this);

        // Any touch focuses the editor and opens the keyboard on its last focused edit box;
        // returning true consumes the event.
        editor.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editor.getFocus();
                KeyboardUtils.showKeybord(editor.lastFocusEdit);
                return true;
            }
        });
    }

    @Override
    public void takeSuccess(TResult result) {
        // Each compressed image is uploaded separately, and each insertion happens only when its
        // own upload responds.
        List<TImage> images = result.getImages();
        for(TImage image:images){
            MyStringRequset.upLoad(new File(image.getCompressPath()), new VolleyCallbackHandler() {
                @Override
                public void onSuccess(String response) {
                    // The upload response is appended to the host prefix to form the image URL,
                    // and the image is inserted at the editor's measured width.
                    editor.insertImage("http://app.example/"+response,editor.getMeasuredWidth());
                }

                @Override
                public void onError(VolleyError error) {

                }
            },this);
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored here, but super is still called below so the
        // base class can handle its own results.
        if (RESULT_OK == resultCode) {
            if (REQUEST_CITY == requestCode) {
                if (data != null) {
                    // A name containing 市 loses its final character, so "杭州市" is shown as "杭州";
                    // other names are shown as they are.
                    if(data.getStringExtra("picked_city").contains("市")){
                        tvArea.setText(data.getStringExtra("picked_city").substring(0,data.getStringExtra("picked_city").length()-1));
                    }else {
                        tvArea.setText(data.getStringExtra("picked_city"));
                    }
                }
            }else if(REQUEST_CIRCLE==requestCode){
                if(data!=null){
                    // The picked circle's id replaces the id from the intent and is sent as "type"
                    // in release.
                    id=data.getStringExtra("type_id");
                    tvCircle.setText(data.getStringExtra("type_name"));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 根据界面生成对应的编辑数据，上传的时候用，拼成html格式
     */
    private String getEditData() {
        // Text blocks become <p>…</p> and image blocks become img tags wrapped in newlines. For
        // example, text "Hi" followed by image "a.jpg" gives "<p>Hi</p>\n<img src=\"a.jpg\"/>\n".
        List<RichTextEditor.EditData> editList = editor.buildEditData();
        StringBuffer content=new StringBuffer();
        for (RichTextEditor.EditData itemData : editList) {
            if (itemData.inputStr != null) {
                content.append("<p>");
                content.append(itemData.inputStr);
                content.append("</p>");
            } else if (itemData.imagePath != null) {
                content.append("\n");
                content.append("<img src=\"");
                content.append(itemData.imagePath);
                content.append("\"/>");
                content.append("\n");
            }
        }
        return content.toString();
    }

    @Override
    public int setView() {
        return R.layout.activity_post;
    }
}
