/*
 * Lets the user rate and review every item of one order, with up to three photos per item, and
 * posts all the reviews in one request. getOrder fetches the order's items into mData and sizes
 * the parallel arrays path, content, rating and tab to the item count, and the list then shows one
 * row per item. Tapping a photo slot records the row in pos and the slot in tab, choose opens a
 * camera-or-gallery picker, and takeSuccess uploads the compressed image and stores the returned
 * server path. handleClick reads each row's rating and text, checks them and sends everything
 * through comment.
 */
package sq.com.aizhuang.activity.home;

import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.base.BaseTakePhotoActivity;
import sq.com.aizhuang.bean.Order;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.CustomPopupWindow;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class CommentActivity extends BaseTakePhotoActivity {
    private RecyclerView rv;

    private Button commit;
    private Toolbar toolbar;
    private BaseQuickAdapter adapter;
    private ArrayList<Order> mData;
    private TakePhoto takePhoto;
    /**
     * Server paths of uploaded images, indexed by row and then by slot 0 to 2; an entry stays null
     * until that slot's upload succeeds, and the array itself is only created once getOrder has
     * loaded the order.
     */
    private String[][] path;
    /**
     * Per-row text and star rating captured at submit time; an entry keeps the last value read, so
     * a row whose views are not available reuses what was captured before, or null if nothing was.
     */
    private String[] content,rating;
    /**
     * For each row, the photo slot (0, 1 or 2) tapped last; takeSuccess uses it to decide where
     * the uploaded image goes.
     */
    private int[] tab;
    /**
     * Base folder for camera capture files, set in initUI; it stays empty when the external cache
     * folder is unavailable.
     */
    private String cachePath = "";
    /**
     * Target file for a camera capture, replaced on each choose call.
     */
    private Uri imageUri;
    private String uid, orderId;
    /**
     * Row index of the last tapped photo slot; -1 until any slot is tapped.
     */
    private int pos = -1;

    @Override
    public int setView() {
        return R.layout.activity_comment;
    }

    @Override
    public void handleClick(View view) {
        int id = view.getId();
        if(id==R.id.commit){
            JSONArray jsonArray = new JSONArray();
            // Rows are read by adapter position; when getViewByPosition returns null for a row,
            // the arrays keep whatever was captured for it before.
            for (int i = 0; i < mData.size(); i++) {
                EditText et = (EditText) adapter.getViewByPosition(rv, i, R.id.content);
                RatingBar bar = (RatingBar) adapter.getViewByPosition(rv, i, R.id.ratingbar);
                if (bar != null) {
                    // The int cast truncates the rating, so 3.5 stars is sent as "3"; a bar left
                    // at zero still gives "0", which passes the empty check below.
                    rating[i] = String.valueOf((int) bar.getRating());
                }
                if (et != null) {
                    content[i] = et.getText().toString();
                }
                // The whole submit stops at the first row missing a rating or text, so nothing is
                // sent until every row is complete.
                if (TextUtils.isEmpty(rating[i]) || TextUtils.isEmpty(content[i])) {
                    showShort("请完善信息");
                    return;
                }
                // Joins the filled slots in slot order, each followed by a comma: with slots 0 and
                // 2 holding a and c the result is "a,c,", and with no photos it stays empty.
                String paths = "";
                for (int j = 0; j < 3; j++) {
                    if (!TextUtils.isEmpty(path[i][j])) {
                        paths += path[i][j] + ",";
                    }
                }
                // Every review carries the same uid and order_id; shop_id is taken from the item's
                // id field.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("shop_id",mData.get(i).getId());
                    jsonObject.put("item_name",mData.get(i).getItem_name());
                    jsonObject.put("level", rating[i]);
                    jsonObject.put("content", content[i]);
                    jsonObject.put("uid", uid);
                    jsonObject.put("order_id", orderId);
                    jsonObject.put("img", paths);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after every row has passed the check above.
            comment(jsonArray.toString());
        }
    }

    @Override
    public void initUI() {
        // uid defaults to an empty string when nothing is stored; orderId comes from the launching
        // intent and is copied into each review.
        uid = (String) SharePreferenceUtils.get(this, "uid", "");
        orderId=getIntent().getStringExtra("order_id");

        // When the light-mode call returns 0 the status bar is made translucent with alpha 50,
        // otherwise it gets a solid white colour.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rv = (RecyclerView) findViewById(R.id.rv);

        commit = (Button) findViewById(R.id.commit);

        toolbar.setTitle("");
        mData = new ArrayList<>();

        // Must be obtained here, before any slot tap, because choose configures and uses it.
        takePhoto=getTakePhoto();

        // Prefers the app's external cache folder when external storage is mounted or built in,
        // and falls back to the internal cache otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = getExternalCacheDir();
            if (externalCacheDir != null)
                cachePath = externalCacheDir.getPath();
        } else {
            cachePath = getCacheDir().getPath();
        }
        // The adapter is bound to the still-empty mData here; getOrder fills the list later and
        // notifies the adapter.
        setList();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void setList() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setNestedScrollingEnabled(false);
        adapter = new BaseQuickAdapter<Order, BaseViewHolder>(R.layout.rv_shop_comment, mData) {
            @Override
            protected void convert(BaseViewHolder helper, Order item) {
                bindOrder(helper, item);
            }

            protected void bindOrder(BaseViewHolder helper, Order item) {

                // Registers the three photo slots as child click targets, so the listener below
                // receives them together with the row position.
                helper.setText(R.id.name, item.getShop_name())
                        .setText(R.id.detail, item.getItem_name())
                        .setText(R.id.price, "¥" + item.getPrice())
                        .addOnClickListener(R.id.add)
                        .addOnClickListener(R.id.add2)
                        .addOnClickListener(R.id.add3);

                ImageView imageView = helper.getView(R.id.cover);
                // Item images are stored as paths relative to the server host and are prefixed
                // with it here.
                Glide.with(getApplicationContext())
                        .load("http://www.app.example/" + item.getMaster_img())
                        .into(imageView);
            }
        };
        rv.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // choose only opens the picker, so setting pos and tab right after it still
                // happens before takeSuccess reads them.
                pos = position;
                switch (view.getId()) {
                    case R.id.add:
                        choose();
                        tab[position] = 0;
                        break;
                    case R.id.add2:
                        choose();
                        tab[position] = 1;
                        break;
                    case R.id.add3:
                        choose();
                        tab[position] = 2;
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {

        // Starts the order fetch; rows appear only after it succeeds.
        getOrder();

    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commit.setOnClickListener(this);

    }

    @Override
    public void takeSuccess(TResult result) {
        // Uploads the compressed copy produced by the settings from choose; the msg passed to
        // onSuccess is the server path stored for the slot.
        MyStringRequset.upLoad(new File(result.getImage().getCompressPath()), new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String msg) {
                // Row and slot come from pos and tab as they are when the upload returns, so they
                // name the slot tapped most recently.
                ImageView iv = (ImageView) adapter.getViewByPosition(rv, pos, R.id.add);
                ImageView iv2 = (ImageView) adapter.getViewByPosition(rv, pos, R.id.add2);
                ImageView iv3 = (ImageView) adapter.getViewByPosition(rv, pos, R.id.add3);

                // Filling a slot reveals the next one with the add icon: slot 0 reveals slot 1,
                // slot 1 reveals slot 2, and slot 2 has no successor, so a row holds at most three
                // images.
                if (tab[pos] == 0) {
                    path[pos][0] = msg;
                    if (iv != null) {
                        Glide.with(getApplicationContext())
                                .load("http://www.app.example/" + msg)
                                .into(iv);
                    }
                    if (iv2 != null) {
                        iv2.setVisibility(View.VISIBLE);
                        iv2.setImageResource(R.drawable.icon_add_img);
                    }
                } else if (tab[pos] == 1) {
                    path[pos][1] = msg;
                    if (iv2 != null) {
                        Glide.with(getApplicationContext())
                                .load("http://www.app.example/" + msg)
                                .into(iv2);
                    }
                    if (iv3 != null) {
                        iv3.setVisibility(View.VISIBLE);
                        iv3.setImageResource(R.drawable.icon_add_img);
                    }
                } else {
                    path[pos][2] = msg;
                    if (iv3 != null) {
                        Glide.with(getApplicationContext())
                                .load("http://www.app.example/" + msg)
                                .into(iv3);
                    }
                }
            }

            @Override
            public void onError(VolleyError e) {

            }
        }, this);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Defers to the base class; no slot state changes.
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    private void getOrder() {
        HashMap<String, String> map = new HashMap<>(1);
        // The order is looked up by the "orderN" extra, which is separate from the "order_id"
        // extra sent with the reviews.
        map.put("orders", getIntent().getStringExtra("orderN"));
        MyStringRequset.post("http://www.app.example/app/index.php?g=Goods&m=Goods&a=orderInfo", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // Only status "1" replaces the list; any other status leaves the current rows
                    // as they are.
                    if ("1".equals(jsonObject.optString("status"))) {
                        JSONArray jsonArray= jsonObject.optJSONObject("data").optJSONArray("shop");
                        mData.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gson gson=new Gson();
                            // Each array element is parsed from its JSON text into an Order with
                            // Gson.
                            Order order=gson.fromJson(jsonArray.optString(i),Order.class);
                            mData.add(order);
                        }
                        // The per-row arrays are recreated at the new length, which discards
                        // earlier photos, text and ratings; all four share the row index used by
                        // the adapter.
                        path=new String[jsonArray.length()][3];
                        content=new String[jsonArray.length()];
                        rating=new String[jsonArray.length()];
                        tab=new int[jsonArray.length()];
                        adapter.notifyDataSetChanged();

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

    private void comment(String comments) {
        HashMap<String, String> map = new HashMap<>(1);
        // The whole review array is sent as one form field.
        map.put("arr", comments);
        MyStringRequset.post("http://www.app.example/app/index.php?g=Goods&m=Goods&a=comment", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if ("1".equals(jsonObject.optString("status"))) {
                        // On success the user is taken to DemoActivity with from set to 19; this
                        // activity is not finished here.
                        startActivity(getIntent(DemoActivity.class).putExtra("from", 19));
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

    private void choose() {
        // Skips showing the popup once the activity is finishing.
        if (!isFinishing()) {
            // Images are compressed to at most 50 * 1024 = 51200 bytes and 800 pixels before
            // takeSuccess receives them.
            CompressConfig config = new CompressConfig.Builder().setMaxSize(50 * 1024)
                    .setMaxPixel(800)
                    .create();
            takePhoto.onEnableCompress(config, true);
            // Each call makes a new timestamped file under temp, creating the folder first if
            // needed; only camera captures write to imageUri, while gallery picks ignore it.
            File file = new File(cachePath + "/temp/" + System.currentTimeMillis() + ".jpg");
            if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
            imageUri = Uri.fromFile(file);
            final CustomPopupWindow popupWindow = new CustomPopupWindow.Builder(this)
                    .setContentView(R.layout.pop_set_gender).setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFouse(true).setOutSideCancel(true).setAnimationStyle(R.style.mypopwindow_anim_style).builder();
            TextView title = (TextView) popupWindow.getItemView(R.id.title);
            TextView tv1 = (TextView) popupWindow.getItemView(R.id.item1);
            TextView tv2 = (TextView) popupWindow.getItemView(R.id.item2);
            TextView cancel = (TextView) popupWindow.getItemView(R.id.cancel);
            title.setText("选择图片");
            tv1.setText("相机");
            tv2.setText("相册");
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    takePhoto.onPickFromCapture(imageUri);
                }
            });
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    takePhoto.onPickFromGallery();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            // Shown anchored to the bottom; each option dismisses the popup before starting its
            // action.
            popupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
        }
    }

}
