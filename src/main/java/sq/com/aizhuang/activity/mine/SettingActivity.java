/*
 * Runs the settings screen: it shows the image cache size and the app version, and acts on taps
 * for rating, the usage agreement, about, logout, clearing the cache and calling support.
 * addListener registers the activity itself on each row, and handleClick switches on the tapped
 * view's id. initData fetches the support phone number in the background into phoneNum, which the
 * call-confirm dialog later puts into a dial intent. That intent is kept in a field so
 * onRequestPermissionsResult can start it once CALL_PHONE is granted under request code 1.
 */
package sq.com.aizhuang.activity.mine;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.CustomPopupWindow;
import sq.com.aizhuang.util.GlideCacheUtil;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.view.CustomDialog;

public class SettingActivity extends BaseActivity {

    private Toolbar toolbar;
    private LinearLayout itemEdition, itemClear;
    private TextView itemScore, itemAgreement, cache,
            itemAbout, itemCustomer, itemSupport, edition;
    /**
     * Stays "1.0.0" if the package lookup in initUI fails. The value shown in the edition row is
     * also passed on to AboutAppActivity.
     */
    private String version = "1.0.0";
    private Button logout;
    private GlideCacheUtil glideCacheUtil;
    /**
     * Holds the pending call intent, shared between the dialog's confirm handler and the
     * permission callback.
     */
    private Intent intent;
    /**
     * Stays null until the request in initData succeeds with status "1".
     */
    private String phoneNum;

    @Override
    public void handleClick(View view) {
        // item_edition and item_support also route here but have no case, so taps on them fall
        // through and do nothing.
        switch (view.getId()) {
            case R.id.item_score:
                try {
                    Uri uri = Uri.parse("https://m.pp.cn/detail.html?ch_src=pp_bb&appid=YOUR_APP_ID&cfg=&query=%E7%88%B1%E6%92%9E&ch=search_bz");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // If no installed app can handle the view intent, startActivity throws
                    // ActivityNotFoundException, and the catch turns that into a toast.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(context, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.item_agreement:
                startActivity(getIntent(UserAgreementActivity.class).putExtra("from", "UserAgreement"));

                break;
            case R.id.item_about:
                startActivity(getIntent(AboutAppActivity.class).putExtra("version", version));

                break;
            case R.id.logout:
                // Wipes the values stored by the preferences helper, which include the uid read
                // elsewhere, then just closes this screen.
                SharePreferenceUtils.clear(this);
                finish();

                break;
            case R.id.item_clear:
                clearCache();

                break;
            case R.id.item_customer:
                // Confirming dismisses the dialog before dialing. Cancelling only dismisses it.
                final CustomDialog dialog = CustomDialog.getInstance(this);
                dialog.setsTitle(getString(R.string.tip3));
                dialog.setsContent("确定要联系客服？");
                dialog.setListener(new CustomDialog.CustomDialogListener() {
                    @Override
                    public void onSure() {
                        dialog.relieve();
                        // Stored in the field before the permission check, so the grant callback
                        // can start this same intent later.
                        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                        if (ActivityCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // the call is placed in onRequestPermissionsResult once granted
                            ActivityCompat.requestPermissions(SettingActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                            return;
                        }
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                        dialog.relieve();
                    }
                });
                dialog.display();

                break;
        }
    }

    @Override
    public int setView() {
        return R.layout.activity_setting;
    }

    @Override
    public void initUI() {
        // If the light-status-bar helper returns 0, the bar is made translucent with alpha 50.
        // Otherwise it is painted solid white.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        itemScore = (TextView) findViewById(R.id.item_score);
        itemAgreement = (TextView) findViewById(R.id.item_agreement);
        this.itemEdition = (LinearLayout) findViewById(R.id.item_edition);
        itemAbout = (TextView) findViewById(R.id.item_about);
        itemCustomer = (TextView) findViewById(R.id.item_customer);
        itemSupport = (TextView) findViewById(R.id.item_support);
        itemClear = (LinearLayout) findViewById(R.id.item_clear);
        logout = (Button) findViewById(R.id.logout);
        edition = (TextView) findViewById(R.id.edition);
        cache = (TextView) findViewById(R.id.cache);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        glideCacheUtil = GlideCacheUtil.getInstance();
        // Shows the helper's formatted size string. After clearing it is replaced with the literal
        // "0Byte", not re-measured.
        String cacheSize = glideCacheUtil.getCacheSize(this);
        cache.setText(cacheSize);


        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Builds the label from the version name plus the same name with its dots removed, e.g.
        // "1.2.3" becomes "V1.2.3(123)".
        edition.setText("V" + version + "(" + version.replace(".", "") + ")");
    }


    @Override
    public void initData() {
        // POST with no parameters. phoneNum is set only when status is "1". A parse error is just
        // printed, and a network error leaves phoneNum as it was.
        MyStringRequset.post("http://www.app.example/api/index.php?g=Forpublic&m=Index&a=tel", new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if ("1".equals(json.optString("status"))) {
                        phoneNum = json.optString("data");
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
     * Skips building the popup while the activity is finishing, so no window is attached to a
     * closing activity.
     */
    private void clearCache() {
        if (!this.isFinishing()) {
            final CustomPopupWindow popupWindow = new CustomPopupWindow.Builder(this)
                    .setContentView(R.layout.pop_set_2_list)
                    .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFouse(true)
                    .setOutSideCancel(true)
                    .setAnimationStyle(R.style.mypopwindow_anim_style)
                    .builder();
            // item2 is the confirm row: it clears the image cache, resets the label and closes the
            // popup. cancel only closes it.
            TextView item2 = (TextView) popupWindow.getItemView(R.id.item2);
            TextView cancel = (TextView) popupWindow.getItemView(R.id.cancel);
            item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    glideCacheUtil.clearImageAllCache(SettingActivity.this);
                    SettingActivity.this.cache.setText("0Byte");
                    popupWindow.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // Each setSoftInputMode call replaces the whole mode, so only the second one,
            // ADJUST_RESIZE, stays in effect.
            popupWindow.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            popupWindow.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Anchored to the bottom edge with no offset. It spans the full width because of the
            // builder's MATCH_PARENT.
            popupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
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
        itemScore.setOnClickListener(this);
        itemAgreement.setOnClickListener(this);
        itemEdition.setOnClickListener(this);
        itemAbout.setOnClickListener(this);
        itemCustomer.setOnClickListener(this);
        itemSupport.setOnClickListener(this);
        itemClear.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this screen's reference to the cache helper once the activity is destroyed.
        glideCacheUtil = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the call only for request code 1, the one used in the dialog, and only when an
        // intent is pending and the first result is a grant. A denial does nothing.
        if (requestCode == 1 && intent != null
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }
}
