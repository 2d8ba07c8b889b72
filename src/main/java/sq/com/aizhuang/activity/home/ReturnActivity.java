/*
 * Runs the return-request screen for one order, identified by the "order_id" intent extra. initUI
 * binds the views and an item list. initData then fetches the courier list and the order details
 * from the shop server and fills the fields. The user picks a reason and a courier from bottom
 * popups and attaches one photo, which is uploaded as soon as it is taken. Submitting posts the
 * form only when the reason, courier code, waybill and uploaded image path are all present. The
 * getOrder callback writes to the views and adapter created in initUI, so initUI must run before
 * initData.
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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.jph.takephoto.app.TakePhoto;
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
import sq.com.aizhuang.bean.Express;
import sq.com.aizhuang.bean.Order;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.CustomPopupWindow;

public class ReturnActivity extends BaseTakePhotoActivity {
    private Toolbar toolbar;
    private RecyclerView rv;
    private EditText reason, description, company, num;
    private TextView money, limit;
    private Button commit;
    private ImageView add, close;
    private ArrayList<Order> orders;
    private BaseQuickAdapter adapter;
    private TakePhoto takePhoto;
    private Uri imageUri;
    private ArrayList<Express> mData, reasons;
    /**
     * Both start empty and act as "not chosen yet" flags for the commit check: path becomes the
     * server-side image path only after an upload succeeds, and pinyin becomes the courier code
     * only after a courier is tapped.
     */
    private String path = "", pinyin = "";

    @Override
    public int setView() {
        return R.layout.activity_return;
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.reason:
                showReasonPop();
                break;
            case R.id.company:
                showCompanyPop();
                break;
            case R.id.add:
                choose();
                break;
            case R.id.commit:
                // The description is optional. The courier is validated through pinyin rather than
                // through the company text, because only the popup sets pinyin.
                if (!TextUtils.isEmpty(reason.getText().toString()) && !TextUtils.isEmpty(pinyin) &&
                        !TextUtils.isEmpty(num.getText().toString()) && !TextUtils.isEmpty(path))
                    shopReturn();
                else
                    showShort("请完善信息！");
                break;
            case R.id.close:
                // Forgetting the uploaded path puts the form back in the "no image" state, so
                // commit is refused until another upload succeeds.
                path = "";
                close.setVisibility(View.GONE);
                add.setImageResource(R.drawable.icon_add_img);
                break;
        }
    }

    @Override
    public void initUI() {
        // Uses a translucent status bar when dark status-bar text cannot be enabled, and a solid
        // white bar otherwise.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rv = (RecyclerView) findViewById(R.id.rv);
        reason = (EditText) findViewById(R.id.reason);
        money = (TextView) findViewById(R.id.money);
        limit = (TextView) findViewById(R.id.limit);
        description = (EditText) findViewById(R.id.description);
        company = (EditText) findViewById(R.id.company);
        num = (EditText) findViewById(R.id.num);
        commit = (Button) findViewById(R.id.commit);
        add = (ImageView) findViewById(R.id.add);
        close = (ImageView) findViewById(R.id.close);

        toolbar.setTitle("");
        setList();
    }

    private void setList() {
        // getOrder refills this same list instance and then notifies the adapter, so the field
        // must not be reassigned after the adapter is created.
        orders = new ArrayList<>();
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter = new BaseQuickAdapter<Order, BaseViewHolder>(R.layout.rv_return, orders) {
            @Override
            protected void convert(BaseViewHolder holder, Order order) {
                holder.setText(R.id.name, order.getShop_name())
                        .setText(R.id.detail, order.getItem_name())
                        .setText(R.id.price, "¥" + order.getPrice());

                // The order's image field is treated as a path relative to the shop host and
                // joined to it to form the full URL.
                Glide.with(getApplicationContext())
                        .load("http://www.shop.example/" + order.getMaster_img())
                        .into((ImageView) holder.getView(R.id.cover));
            }
        });
    }

    @Override
    public void initData() {
        takePhoto = getTakePhoto();
        String cacheDirPath = "";
        // Prefers the external cache whenever external storage is mounted or is not removable, and
        // uses internal cache otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File cacheDir = getExternalCacheDir();
            if (null != cacheDir) cacheDirPath = cacheDir.getPath();
        } else {
            cacheDirPath = getCacheDir().getPath();
        }
        // Each activity instance gets one capture file named by the creation time in milliseconds,
        // such as temp/<millis>.jpg. The missing parent directory is created first so the camera
        // can write into it.
        File file = new File(cacheDirPath + "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Later handed to the camera capture in choose(), so every camera shot in this activity
        // writes to the same file.
        imageUri = Uri.fromFile(file);

        mData = new ArrayList<>();
        reasons = new ArrayList<>();
        reasons.add(new Express("7天无理由退货", false));
        reasons.add(new Express("货物有破损、缺失", false));
        // This entry starts out checked, so pressing the confirm button without tapping a row
        // fills in this reason.
        reasons.add(new Express("不想买了", true));
        reasons.add(new Express("货物质量太差", false));
        reasons.add(new Express("型号规格发错", false));
        // Both requests run asynchronously. A courier popup opened before the first reply arrives
        // shows an empty list.
        getExpressCompanies();
        getOrder();
    }

    @Override
    public void addListener() {
        reason.setOnClickListener(this);
        company.setOnClickListener(this);
        add.setOnClickListener(this);
        commit.setOnClickListener(this);
        close.setOnClickListener(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void takeSuccess(TResult result) {
        // Uploads the original image file, not a compressed copy. The server response is stored
        // unchanged as the relative image path.
        MyStringRequset.upLoad(new File(result.getImage().getOriginalPath()), new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                path = response;
                // Shows the uploaded image in place of the add button and reveals the close
                // button, which undoes the attachment.
                Glide.with(ReturnActivity.this).load("http://www.shop.example/" + response).into(add);
                close.setVisibility(View.VISIBLE);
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

    private void showReasonPop() {
        final CustomPopupWindow popupWindow = new CustomPopupWindow.Builder(this)
                .setContentView(R.layout.pop_return)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFouse(true)
                .setOutSideCancel(true)
                .setAnimationStyle(R.style.mypopwindow_anim_style)
                .builder();
        RecyclerView rv = (RecyclerView) popupWindow.getItemView(R.id.rv);
        TextView sure = (TextView) popupWindow.getItemView(R.id.sure);
        TextView cancel = (TextView) popupWindow.getItemView(R.id.cancel);

        rv.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is built every time the popup opens, but it reads the shared reasons list,
        // so the last selection is still there on the next opening.
        BaseQuickAdapter<Express, BaseViewHolder> adapter = new BaseQuickAdapter<Express, BaseViewHolder>(R.layout.rv_text, reasons) {
            @Override
            protected void convert(BaseViewHolder helper, Express item) {
                helper.setText(R.id.text, item.getName());
                // The checked row uses the highlight colour and shows its line and divider. The
                // other rows use grey and hide them.
                if (item.isChecked()) {
                    helper.setTextColor(R.id.text, ContextCompat.getColor(ReturnActivity.this, R.color.color_EB003B))
                            .setGone(R.id.line, true)
                            .setGone(R.id.divider, true);
                } else {
                    helper.setTextColor(R.id.text, ContextCompat.getColor(ReturnActivity.this, R.color.color_999999))
                            .setGone(R.id.line, false)
                            .setGone(R.id.divider, false);
                }
            }
        };
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Walks the list in step with its index and checks only the tapped position,
                // unchecking every other entry. This keeps the choice single, for example checking
                // 1 and clearing 0, 2, 3 and 4.
                int index = 0;
                for (Express express : reasons) {
                    if (index == position) {
                        reasons.get(position).setChecked(true);
                    } else {
                        reasons.get(index).setChecked(false);
                    }
                    index++;
                }
                adapter.notifyDataSetChanged();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Copies the first checked reason into the field. Because of the single-selection
                // rule there is at most one.
                for (Express express : reasons) {
                    if (express.isChecked()) {
                        reason.setText(express.getName());
                        break;
                    }
                }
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

    private void showCompanyPop() {
        final CustomPopupWindow popupWindow = new CustomPopupWindow.Builder(this)
                .setContentView(R.layout.pop_select)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFouse(true)
                .setOutSideCancel(true)
                .setAnimationStyle(R.style.mypopwindow_anim_style)
                .builder();

        RecyclerView rv = (RecyclerView) popupWindow.getItemView(R.id.rv);
        TextView cancel = (TextView) popupWindow.getItemView(R.id.cancel);

        rv.setLayoutManager(new LinearLayoutManager(this));
        // Binds straight to mData, the list that getExpressCompanies fills.
        BaseQuickAdapter<Express, BaseViewHolder> adapter = new BaseQuickAdapter<Express, BaseViewHolder>(R.layout.rv_text, mData) {
            @Override
            protected void convert(BaseViewHolder helper, Express item) {
                helper.setText(R.id.text, item.getName());

                if (helper.getLayoutPosition() == mData.size()) {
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
                popupWindow.dismiss();

                // The visible field gets the courier's display name, while pinyin keeps the code
                // that shopReturn sends.
                company.setText(mData.get(position).getName());
                pinyin = mData.get(position).getPinyin();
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

    private void choose() {
        // Skips building the popup once the activity is finishing, so a late tap does not show a
        // window on a closing screen.
        if (isFinishing())
            return;
        final CustomPopupWindow popupWindow = new CustomPopupWindow.Builder(this)
                .setContentView(R.layout.pop_set_gender)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFouse(true)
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

                // The camera writes to the prepared imageUri, and the gallery returns its own
                // file. Both reach takeSuccess through the photo base class.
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
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
    }

    private void getExpressCompanies() {
        MyStringRequset.post("http://www.shop.example/LoveBump/index.php?g=Goods&m=Goods&a=kuaidiList", new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a status of "1" counts as success. Any other reply leaves the current
                    // courier list untouched.
                    if ("1".equals(object.optString("status"))) {
                        JSONArray jsonArray = object.optJSONArray("data");
                        // Clears before refilling, so a repeated response never duplicates
                        // couriers.
                        mData.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mData.add(new Express(jsonArray.optJSONObject(i).optString("name"), jsonArray.optJSONObject(i).optString("pinyin")));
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

    private void getOrder() {
        HashMap<String, String> map = new HashMap<>(1);
        // This request sends the id under the key "orders", while the submit request uses "order".
        map.put("orders", getIntent().getStringExtra("order_id"));

        MyStringRequset.post("http://www.shop.example/LoveBump/index.php?g=Goods&m=Goods&a=orderInfo", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if ("1".equals(object.optString("status"))) {
                        JSONObject data = object.optJSONObject("data");

                        String freight = data.optJSONObject("order").optString("freight");
                        String price = data.optJSONObject("order").optString("price");
                        money.setText(price);
                        // The format string receives the price first and the freight second.
                        limit.setText(String.format(getString(R.string.return_money_fee), price, freight));

                        JSONArray array = data.optJSONArray("shop");
                        orders.clear();
                        for (int i = 0; i < array.length(); i++) {
                            // Each element of the "shop" array is turned back into its JSON text
                            // and mapped onto Order by Gson.
                            orders.add(new Gson().fromJson(array.optString(i), Order.class));
                        }
                        adapter.notifyDataSetChanged();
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

    private void shopReturn() {
        // The capacity matches the seven form fields put below.
        HashMap<String, String> map = new HashMap<>(7);
        map.put("order", getIntent().getStringExtra("order_id"));
        map.put("cause", reason.getText().toString());
        map.put("info", description.getText().toString());
        map.put("company", company.getText().toString());
        map.put("waybill", num.getText().toString());
        // path holds the server path from takeSuccess, not a local file, so the server receives
        // what it returned earlier.
        map.put("img", path);
        map.put("pinyin", pinyin);

        MyStringRequset.post("http://www.shop.example/LoveBump/index.php?g=Goods&m=Goods&a=salesReturn", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if ("1".equals(object.optString("status"))) {
                        // On success it opens DemoActivity with from set to 25 and the same order
                        // id. This screen is not finished, so it stays on the back stack.
                        startActivity(getIntent(DemoActivity.class).putExtra("from", 25).putExtra("order", getIntent().getStringExtra("order_id")));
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
