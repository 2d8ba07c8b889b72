/*
 * Shows the signed-in user's profile and sends each edit back to the server one field at a time.
 * initUI reads the uid from shared preferences and creates the shared parameter map, so it must
 * run before initData and before any edit. initData prepares a temp file for camera capture and
 * fills the rows from the profile response. Each row opens a popup, a date picker or another
 * screen. Every edit clears the shared map, puts one field in it and calls modify, which adds the
 * uid and posts it. A new avatar goes through TakePhoto, then takeSuccess, which uploads the image
 * and saves the returned path as the avatar field.
 */
package sq.com.aizhuang.activity.mine;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.TResult;
import com.netease.demo.live.util.StatusBarFontUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.base.BaseTakePhotoActivity;
import sq.com.aizhuang.bean.MyData;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.CustomPopupWindow;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.SomeUtils;

/**
 * Also acts as the click listener for the profile rows and for the avatar popup's buttons; picked
 * or captured images come back through the TakePhoto callbacks takeSuccess, takeFail and
 * takeCancel.
 */
public class MyDataActivity extends BaseTakePhotoActivity {
    private TakePhoto takePhoto;
    /**
     * Target file for camera capture; it is built once in initData, so every capture in one
     * session writes to the same file.
     */
    private Uri imageUri;
    private String uid;
    /**
     * Parameter map shared by every edit; each edit clears it first so that only one field plus
     * the uid is posted.
     */
    private HashMap<String,String> map;
    /**
     * Server-relative image path returned by the last avatar upload.
     */
    private String path;
    /**
     * The popup currently on screen; each setX method replaces it, and handleClick dismisses
     * whichever popup it holds.
     */
    private CustomPopupWindow popupWindow;
    private Toolbar toolbar;
    private LinearLayout itemHead;
    private CircleImageView head;
    private RelativeLayout itemNick;
    private TextView setNick;
    private RelativeLayout itemSign;
    private TextView setSign;
    private RelativeLayout itemGender;
    private TextView setGender;
    private RelativeLayout itemBirthday;
    private TextView setBirthday;
    private RelativeLayout itemPlayer;
    private TextView setPlayer;
    private TextView itemCertificated;
    private TextView itemReceivedAddress;
    private TextView itemAccountSecurity;
    private TextView itemExtend;
    /**
     * Profile parsed from the load response; it stays null unless the status is "1".
     */
    private MyData data;

    @Override
    public int setView() {
        return R.layout.activity_my_data;
    }

    @Override
    public void initUI() {
        // A zero result from the font helper leads to a translucent status bar with alpha 50; any
        // other result paints the bar solid with color_FFFFFF.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        assignViews();
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The default is an empty string, so the load and every edit still send a "uid" key even
        // when none is stored.
        uid = (String) SharePreferenceUtils.get(this, "uid", "");
        // Created here rather than at the field, so modify and the edit listeners depend on initUI
        // having run.
        map=new HashMap<>();
    }

    private void assignViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        itemHead = (LinearLayout) findViewById(R.id.item_head);
        head = (CircleImageView) findViewById(R.id.head);
        itemNick = (RelativeLayout) findViewById(R.id.item_nick);
        setNick = (TextView) findViewById(R.id.set_nick);
        itemSign = (RelativeLayout) findViewById(R.id.item_sign);
        setSign = (TextView) findViewById(R.id.set_sign);
        itemGender = (RelativeLayout) findViewById(R.id.item_gender);
        setGender = (TextView) findViewById(R.id.set_gender);
        itemBirthday = (RelativeLayout) findViewById(R.id.item_birthday);
        setBirthday = (TextView) findViewById(R.id.set_birthday);
        itemPlayer = (RelativeLayout) findViewById(R.id.item_player);
        setPlayer = (TextView) findViewById(R.id.set_player);
        itemCertificated = (TextView) findViewById(R.id.item_certificated);
        itemReceivedAddress = (TextView) findViewById(R.id.item_received_address);
        itemAccountSecurity = (TextView) findViewById(R.id.item_account_security);
        itemExtend = (TextView) findViewById(R.id.item_extend);
    }

    @Override
    public void initData() {
        takePhoto = getTakePhoto();
        File dir = null;
        // Uses the external cache when external storage is mounted or is built in, and the
        // internal cache otherwise.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            dir = getExternalCacheDir();
        }else {
            dir = getCacheDir();
        }

        String path = null;
        // getExternalCacheDir can return null; then path is empty and the file becomes
        // "/temp/<millis>.jpg" from the filesystem root.
        if(dir != null) {
            path = dir.getPath();
        }else {
            path = "";
        }
        // The millisecond timestamp gives each activity launch its own file name under the temp
        // folder.
        File file = new File(path+"/temp/" + System.currentTimeMillis()+".jpg");
        // The camera app can only write to imageUri if the temp folder already exists.
        if (!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        imageUri = Uri.fromFile(file);
        HashMap<String,String>  map=new HashMap<>();
        map.put("uid",uid);
        // Loads the profile by posting only the uid; the view rows are filled on the callback.
        MyStringRequset.post("http://www.server.example/LoveBump/index.php?g=Myinfo&m=Index&a=myinfo", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Any other status, or malformed JSON caught below, leaves the layout's
                    // default texts in place.
                    if ("1".equals(json.optString("status"))){
                        data = new Gson().fromJson(json.optString("data"), MyData.class);
                        // Shows the avatar URL from the response in the round head view.
                        SomeUtils.imageStyle(MyDataActivity.this,data.getAvatar(),head);
                        // An empty nickname shows the prompt string instead of a blank row.
                        if (TextUtils.isEmpty(data.getUser_nicename())){
                            setNick.setText(getString(R.string.please_input_nick));
                        }else {
                            setNick.setText(data.getUser_nicename());
                        }
                        // An empty signature shows the 15-character limit hint instead.
                        if (TextUtils.isEmpty(data.getSignature())){
                            setSign.setText(getString(R.string.limited_15));
                        }else {
                            setSign.setText(data.getSignature());
                        }
                        // Sex codes are strings: "1" is male and "2" is female; any other value,
                        // including null, shows as unset. The gender popup writes back the same
                        // codes.
                        if ("1".equals(data.getSex())){
                            setGender.setText(getString(R.string.male));
                        }else if ("2".equals(data.getSex())){
                            setGender.setText(getString(R.string.female));
                        }else {
                            setGender.setText(getString(R.string.unsetted));
                        }
                        // A birthday of "0" means unset; any other value is shown as the server
                        // sent it.
                        if ("0".equals(data.getBirthday())){
                            setBirthday.setText(getString(R.string.unsetted));
                        }else {
                            setBirthday.setText(data.getBirthday());
                        }
                        // Only "1" counts as set for the player row; the row itself opens
                        // PlayerActivity.
                        if ("1".equals(data.getPlayer())){
                            setPlayer.setText(getString(R.string.setted));
                        }else {
                            setPlayer.setText(getString(R.string.unsetted));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        },MyDataActivity.this);
    }

    @Override
    public void addListener() {
        // The activity is the listener for all these rows; handleClick switches on the same view
        // ids.
        itemHead.setOnClickListener(this);
        itemNick.setOnClickListener(this);
        itemSign.setOnClickListener(this);
        itemGender.setOnClickListener(this);
        itemBirthday.setOnClickListener(this);
        itemCertificated.setOnClickListener(this);
        itemReceivedAddress.setOnClickListener(this);
        itemAccountSecurity.setOnClickListener(this);
        itemExtend.setOnClickListener(this);
        itemPlayer.setOnClickListener(this);
        // The toolbar's back arrow simply closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()){
            case R.id.item_head:
                setHead();
                break;
            case R.id.item_nick:
                setNick();
                break;
            case R.id.item_sign:
                setSign();
                break;
            case R.id.item_gender:
                setGender();
                break;
            case R.id.item_birthday:
                setBirthday();
                break;
            case R.id.item_certificated:
                startActivity(IWantCerticatedActivity.class);
                break;
            case R.id.item_received_address:
                // The address screen is DemoActivity with extra "from" set to 24.
                startActivity(getIntent(DemoActivity.class).putExtra("from",24));
                break;
            case R.id.item_account_security:
                startActivity(AccountSecurityActivity.class);
                break;
            case R.id.item_extend:
                startActivity(ExtensionActivity.class);
                break;
            case R.id.item_player:
                startActivity(PlayerActivity.class);
                break;
            // item1, item2 and cancel reach this switch only from the avatar popup, because
            // setHead registers this activity on them while the gender popup, which shares those
            // ids, attaches its own listeners.
            case R.id.item1:
                // The camera writes to imageUri; the image then comes back through takeSuccess.
                takePhoto.onPickFromCapture(imageUri);
                popupWindow.dismiss();
                break;
            case R.id.item2:
                takePhoto.onPickFromGallery();
                popupWindow.dismiss();
                break;
            case R.id.cancel:
                popupWindow.dismiss();
                break;
        }
    }
    /**
     * Uploads the original image file. The response body is a server-relative path, which is shown
     * by prefixing the host and is then saved as the avatar field.
     */
    @Override
    public void takeSuccess(TResult result) {
        MyStringRequset.upLoad(new File(result.getImage().getOriginalPath()), new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                path = result;
                // Glide is skipped once the activity is finishing, since the upload may finish
                // after the user has left.
                if (!isFinishing()){
                    Glide.with(MyDataActivity.this).load("http://www.server.example/"+result).error(R.drawable.head_portrait).into(head);
                }
                // An empty upload result changes nothing on the server, although Glide was still
                // asked to load the host root and falls back to head_portrait.
                if (!TextUtils.isEmpty(path)){
                    // Clearing drops any field left over from an earlier edit, so the request
                    // carries only avatar and uid.
                    map.clear();
                    map.put("avatar",path);
                    modify(map);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        },MyDataActivity.this);
    }

    @Override
    public void takeFail(TResult result,String msg) {
        // Picking or capturing failed; the message from TakePhoto is not shown to the user.
        showShort("操作失败");
    }

    @Override
    public void takeCancel() {
        showShort("操作取消");
    }
    /**
     * Reuses the two-option pop_set_gender layout and relabels it as the avatar chooser: item1
     * takes a photo, item2 picks from local storage.
     */
    private void setHead() {
        if (!isFinishing()){
            popupWindow = new CustomPopupWindow.Builder(MyDataActivity.this).setContentView(R.layout.pop_set_gender)
                   .setwidth(ViewGroup.LayoutParams.MATCH_PARENT).setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                   .setFouse(true).setOutSideCancel(true).setAnimationStyle(R.style.mypopwindow_anim_style).builder();
            TextView title= (TextView) popupWindow.getItemView(R.id.title);
            TextView item1= (TextView) popupWindow.getItemView(R.id.item1);
            TextView item2= (TextView) popupWindow.getItemView(R.id.item2);
            TextView cancel= (TextView) popupWindow.getItemView(R.id.cancel);
            title.setText(R.string.modify_head);
            item1.setText(R.string.photograph);
            item2.setText(R.string.local);
            // These three buttons go to handleClick, which starts the matching TakePhoto action
            // and dismisses the popup.
            item1.setOnClickListener(this);
            item2.setOnClickListener(this);
            cancel.setOnClickListener(this);
            popupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * The nickname is trimmed and shown in the row before the server answers, so the row keeps the
     * new text even if the request fails. An empty entry is also sent.
     */
    private void setNick() {
        if (!isFinishing()){
            popupWindow = new CustomPopupWindow.Builder(MyDataActivity.this).setContentView(R.layout.pop_input_nick).setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setheight(ViewGroup.LayoutParams.WRAP_CONTENT).setFouse(true).setOutSideCancel(true).setAnimationStyle(R.style.mypopwindow_anim_style).
                            builder();
            final EditText editText= (EditText) popupWindow.getItemView(R.id.content);
            Button button= (Button) popupWindow.getItemView(R.id.sure);
            Button cancel= (Button) popupWindow.getItemView(R.id.cancel);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    map.clear();
                    setNick.setText(editText.getText().toString().trim());
                    map.put("user_nicename",editText.getText().toString().trim());
                    modify(map);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            //调整PopupWindow中的位置（主要是调整Y轴上的位置，往上移动避免被软件盘挡住）
            popupWindow.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            popupWindow.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Uses the same input layout as the nickname popup but with a signature hint and a
     * 15-character cap, and saves under the key "sign".
     */
    private void setSign() {
        if (!isFinishing()){
            popupWindow = new CustomPopupWindow.Builder(MyDataActivity.this).setContentView(R.layout.pop_input_nick).setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setheight(ViewGroup.LayoutParams.WRAP_CONTENT).setFouse(true).setOutSideCancel(true).setAnimationStyle(R.style.mypopwindow_anim_style).
                            builder();
            final EditText editText= (EditText) popupWindow.getItemView(R.id.content);
            Button cancel= (Button) popupWindow.getItemView(R.id.cancel);
            Button sure= (Button) popupWindow.getItemView(R.id.sure);
            editText.setHint(R.string.please_set_sign);
            // Caps the signature at 15 characters by removing the character just typed before the
            // cursor once the text grows past 15.
            editText.addTextChangedListener(new TextWatcher() {
                private CharSequence temp;
                private int editStart;
                private int editEnd;
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    temp = s;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The selection marks where the last character was typed; deleting editStart-1
                    // up to editEnd removes it. For example, typing a 16th character at the end
                    // gives delete(15, 16), which leaves 15 characters.
                    editStart = editText.getSelectionStart();
                    editEnd = editText.getSelectionEnd();

                    if (temp.length() > 15) {
                        s.delete(editStart-1, editEnd);
                        // Setting the text moves the cursor to the start, so it is moved back to
                        // the end on the next line.
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with the nickname, the row is updated locally before modify posts the
                    // change.
                    popupWindow.dismiss();
                    map.clear();
                    setSign.setText(editText.getText().toString().trim());
                    map.put("sign",editText.getText().toString().trim());
                    modify(map);
                }
            });
            //调整PopupWindow中的位置（主要是调整Y轴上的位置，往上移动避免被软件盘挡住）
            popupWindow.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            popupWindow.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Offers two fixed choices; each one writes the same sex code that the load parser reads, "1"
     * for male and "2" for female.
     */
    private void setGender() {
        if (!isFinishing()){
            popupWindow = new CustomPopupWindow.Builder(MyDataActivity.this).setContentView(R.layout.pop_set_gender).setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setheight(ViewGroup.LayoutParams.WRAP_CONTENT).setFouse(true).setOutSideCancel(true).setAnimationStyle(R.style.mypopwindow_anim_style).
                            builder();
            TextView male= (TextView) popupWindow.getItemView(R.id.item1);
            TextView female= (TextView) popupWindow.getItemView(R.id.item2);
            TextView cancel= (TextView) popupWindow.getItemView(R.id.cancel);
            male.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    map.clear();
                    setGender.setText(getString(R.string.male));
                    map.put("sex","1");
                    modify(map);
                }
            });
            female.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    map.clear();
                    setGender.setText(getString(R.string.female));
                    map.put("sex","2");
                    modify(map);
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

    /**
     * Opens a date picker that starts at today's date, taken from a Calendar in the China locale.
     */
    private void setBirthday() {
        /* 获取当前的年、月、日 */
        Calendar c = Calendar.getInstance(Locale.CHINA);
        int tempYear = c.get(Calendar.YEAR);
        int tempMonth = c.get(Calendar.MONTH);
        int tempDay = c.get(Calendar.DATE);
        if (!isFinishing()){
            DatePickerDialog picker = new DatePickerDialog(MyDataActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months are zero-based, hence the +1. Parts are not zero-padded,
                    // so month index 2 and day 5 give "<year>-3-5".
                    String birthday=year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    setBirthday.setText(birthday);
                    map.clear();
                    map.put("birthday",birthday);
                    modify(map);
                }
            }, tempYear, tempMonth, tempDay);
            // Tapping outside the dialog cancels it, and nothing is saved.
            picker.setCanceledOnTouchOutside(true);
            if (!picker.isShowing()) {
                picker.show();
            }
        }
    }
    /**
     * Mutates the caller's map by adding the uid, then posts it to the edit endpoint. A success
     * toast appears only when the status is "1"; other statuses and bad JSON show nothing.
     */
    private void modify(HashMap<String, String> map) {
        map.put("uid",uid);
        MyStringRequset.post("http://www.server.example/LoveBump/index.php?g=Myinfo&m=Index&a=edit_info", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    if ("1".equals(json.optString("status"))){
                        showShort("修改成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        },MyDataActivity.this);
    }
}
