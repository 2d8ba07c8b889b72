/*
 * Builds the user's profile screen. initUI binds the views and fills an eight-entry shortcut grid.
 * Each onResume reads the stored uid and either shows a logged-out placeholder state or fetches
 * the profile to fill name, blurred avatar background, counters, balance, points, level and the
 * member badge. The uid field serves as the login flag: both the grid listener and onClick send a
 * user with an empty uid to the login screen before any other navigation. getCertificatedState
 * queries the live certification state and branches on its status code to a dialog, a toast or the
 * live list.
 */
package sq.com.aizhuang.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.MainActivity;
import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.activity.cirlce.MyPostActivity;
import sq.com.aizhuang.activity.integral.IntegralShopActivity;
import sq.com.aizhuang.activity.integral.MyIntegralActivity;
import sq.com.aizhuang.activity.mine.CardCouponsActivity;
import sq.com.aizhuang.activity.mine.CustomerActivity;
import sq.com.aizhuang.activity.mine.ExtensionActivity;
import sq.com.aizhuang.activity.mine.LiveCertificationActivity;
import sq.com.aizhuang.activity.mine.LookHistoryActivity;
import sq.com.aizhuang.activity.mine.MyBallRoomAndActionActivity;
import sq.com.aizhuang.activity.mine.MyCollectionActivity;
import sq.com.aizhuang.activity.mine.MyDataActivity;
import sq.com.aizhuang.activity.mine.MyFansAndFollowsActivity;
import sq.com.aizhuang.activity.mine.MyLivingsActivity;
import sq.com.aizhuang.activity.mine.MyPurchaseActivity;
import sq.com.aizhuang.activity.mine.MyWalletActivity;
import sq.com.aizhuang.activity.mine.NewsActivity;
import sq.com.aizhuang.activity.mine.SettingActivity;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.HomeShopSort;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.SomeUtils;
import sq.com.aizhuang.view.CustomDialog;

/**
 * Acts as the single click listener for every header, counter and menu view registered in
 * addListener, dispatching on the view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private CircleImageView head;
    private ImageView ivSet, ivNews, qrcode;
    private TextView tvName, tvSign, tvPostNum, tvFollowNum, tvFansNum, tvIntegralNum, tvMoneyNum, myOrder, myCourse,tvGrade;
    private LinearLayout itemMyWallet, itemMyIntegral;
    private TextView itemMyLiving, itemMyPurchase, itemMyLooked,wait1,wait2,wait3,wait4;//我的直播，购买，最近浏览

    private ImageView ivBackground;
    /**
     * Shown only when the fetched rank is anything other than "0", and hidden in the logged-out
     * state.
     */
    private ImageView v;
    private RecyclerView rv;
    /**
     * Reread from preferences on every onResume; an empty value means logged out and gates both
     * click handlers.
     */
    private String uid;
    /**
     * Balance string from the last successful profile fetch; null until one succeeds, and
     * forwarded as the "balance" extra to the wallet screen.
     */
    private String money;

    /**
     * 初始化界面
     */
    @Override
    public void initUI() {
        ivBackground = findView(R.id.iv_background);
        ivSet = findView(R.id.iv_set);
        head = findView(R.id.head);
        ivNews = findView(R.id.iv_news);

        itemMyWallet = findView(R.id.item_mywallet);
        itemMyIntegral = findView(R.id.item_myintegral);
        itemMyLiving = findView(R.id.item_myLiving);
        itemMyPurchase = findView(R.id.item_mypurchase);
        itemMyLooked = findView(R.id.item_mylooked);

        qrcode = findView(R.id.qrcode);

        myOrder = findView(R.id.my_order);
        myCourse = findView(R.id.my_course);

        rv = findView(R.id.rv);

        tvName = findView(R.id.name);
        tvSign = findView(R.id.sign);

        tvPostNum = findView(R.id.post_num);
        tvFollowNum = findView(R.id.follow_num);
        tvFansNum = findView(R.id.fans_num);

        tvMoneyNum = findView(R.id.money_num);
        tvIntegralNum = findView(R.id.integral_num);
        v = findView(R.id.v);
        tvGrade = findView(R.id.grade);

        wait1 = findView(R.id.wait_1);
        wait2 = findView(R.id.wait_2);
        wait3 = findView(R.id.wait_3);
        wait4 = findView(R.id.wait_4);

        // Runs last because setList needs rv, which is bound just above.
        setList();
    }

    /**
     * Fills the grid with eight fixed entries. Their order matters: the item click listener maps
     * adapter positions 0 to 7 to destinations by index, so inserting or reordering an entry here
     * shifts every later target.
     */
    private void setList() {

        final List<HomeShopSort> list = new ArrayList<>();

        list.add(new HomeShopSort(getString(R.string.my_card_coupons), R.drawable.icon_my_card_coupons));
        list.add(new HomeShopSort(getString(R.string.my_match), R.drawable.icon_my_match));
        list.add(new HomeShopSort(getString(R.string.my_ball_gym), R.drawable.icon_my_ball_gym));
        list.add(new HomeShopSort(getString(R.string.my_collectors), R.drawable.icon_my_collectors));
        list.add(new HomeShopSort(getString(R.string.my_distribution), R.drawable.icon_my_distribution));
        list.add(new HomeShopSort(getString(R.string.merchant_mall), R.drawable.icon_merchant_mall));
        list.add(new HomeShopSort(getString(R.string.mall_custom), R.drawable.icon_mall_custom));
        list.add(new HomeShopSort(getString(R.string.integral_shop), R.drawable.icon_integral_shop));

        // Four columns, so the eight entries lay out as two full rows.
        rv.setLayoutManager(new GridLayoutManager(mActivity, 4));
        // Disables nested scrolling so the grid does not dispatch its scrolls as nested scrolls to
        // a parent.
        rv.setNestedScrollingEnabled(false);

        BaseQuickAdapter<HomeShopSort, BaseViewHolder> adapter = new BaseQuickAdapter<HomeShopSort, BaseViewHolder>(R.layout.rv_mine, list) {
            @Override
            protected void convert(BaseViewHolder holder, HomeShopSort item) {
                bindSort(holder, item);
            }

            // Places the icon above the label as a compound drawable. setBounds with the
            // drawable's minimum size is required because setCompoundDrawables, unlike the
            // WithIntrinsicBounds variant, draws nothing for a drawable without bounds.
            protected void bindSort(BaseViewHolder helper, HomeShopSort item) {

                TextView itemName = helper.getView(R.id.title);
                itemName.setText(item.getType_name());
                Drawable drawable = ContextCompat.getDrawable(mActivity, item.getResourceId());
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                itemName.setCompoundDrawables(null, drawable, null, null);

            }
        };

        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Checked at click time rather than bind time, because uid is refreshed on every
                // onResume.
                if (TextUtils.isEmpty(uid)){ // 未登录
                    startActivity(new Intent(mActivity, LoginActivity.class));
                    return;
                }
                // Positions follow the list order built in setList. DemoActivity serves several
                // entries that differ only in the integer "from" extra (10, 11 and 0), while the
                // other entries open through MainActivity's class-based startActivity helper.
                switch (position){
                    case 0: // 会员卡券
                        ((MainActivity) mActivity).startActivity(CardCouponsActivity.class);
                        break;
                    case 1: // 我的比赛
                        startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 10));
                        break;
                    case 2: // 我的球馆活动
                        ((MainActivity) mActivity).startActivity(MyBallRoomAndActionActivity.class);
                        break;
                    case 3: //我的收藏
                        ((MainActivity) mActivity).startActivity(MyCollectionActivity.class);
                        break;
                    case 4: // 我的分销
                        startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 11));
                        break;
                    case 5: // 商家商城
                        startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 0));
                        break;
                    case 6: // 商城客服
                        startActivity(new Intent(mActivity, CustomerActivity.class).putExtra("from", 2));
                        break;
                    case 7: // 积分商城
                        ((MainActivity) mActivity).startActivity(IntegralShopActivity.class);
                        break;
                }


            }


        });

    }

    /**
     * Redoes the header on every resume, so logging in or out on another screen and returning here
     * updates it without rebuilding the view.
     */
    @Override
    public void onResume() {

        // The default "" makes a missing key behave like being logged out.
        uid = (String) SharePreferenceUtils.get(mActivity, "uid", "");

        if (TextUtils.isEmpty(uid)) {
            // 未登录状态下
            head.setImageResource(R.drawable.head_portrait);
            // The background is the placeholder avatar blurred with radius 10, matching how the
            // fetched avatar is shown after login.
            Glide.with(mActivity.getApplicationContext()).load(R.drawable.head_portrait).centerCrop().bitmapTransform(new BlurTransformation(mActivity.getApplicationContext(), 10)).into(ivBackground);
            tvName.setText("点击登录");
            // INVISIBLE rather than GONE keeps the signature's space, so the header does not shift
            // between states.
            tvSign.setVisibility(View.INVISIBLE);// 个性签名

            // Here the newline is part of num, so the 16dp span covers the digit and the newline.
            // For "0\n" the span covers indexes 0 to 1, and the label from index 2 is 14dp.
            tvPostNum.setText(setOptions("0\n", getString(R.string.post)));
            tvFollowNum.setText(setOptions("0\n", getString(R.string.attention)));
            tvFansNum.setText(setOptions("0\n", getString(R.string.fans)));

            tvMoneyNum.setText("0元");
            tvIntegralNum.setText("0分");

            tvGrade.setVisibility(View.INVISIBLE);

            // Badge hidden for logged-out users.
            v.setVisibility(View.GONE);


        } else {
            // Shown again before the fetch, because an earlier logged-out pass may have hidden
            // them.
            tvSign.setVisibility(View.VISIBLE);
            tvGrade.setVisibility(View.VISIBLE);
            // 登录后，获取用户个人信息
            getData();
        }
        super.onResume();
    }

    /**
     * Posts the uid to the profile endpoint and, on status "1", fills the header from the data
     * object. The waiting dialog shown first is closed after any parsed response whatever its
     * status, after a JSON parse failure, and on a network error.
     */
    private void getData() {

        showWaitingDialog("");

        // Capacity 1 because only the uid is sent.
        HashMap<String, String> params = new HashMap<>(1);
        params.put("uid", uid);

        MyStringRequset.post("http://www.sportapp.example/LoveBump/index.php?g=Shop&m=Shop&a=my", params, new VolleyCallbackHandler() {

            @Override
            public void onSuccess(String json) {

                try {
                    JSONObject object = new JSONObject(json);

                    // Any status other than "1" leaves whatever the header already shows.
                    if ("1".equals(object.optString("status"))){
                        String username = object.optJSONObject("data").optString("user_nicename");
                        String headPortrait = object.optJSONObject("data").optString("avatar");
                        String rank = object.optJSONObject("data").optString("rank");//是否是会员，0是普通用户
                        String integral = object.optJSONObject("data").optString("integral");//积分
                        String attention = object.optJSONObject("data").optString("attention");//关注
                        String fan = object.optJSONObject("data").optString("fan");//粉丝
                        // Stored in the field, not a local, so onClick can hand it to the wallet
                        // screen.
                        money = object.optJSONObject("data").optString("money");//余额
                        String sign = object.optJSONObject("data").optString("sign");//签名
                        String invit = object.optJSONObject("data").optString("invit");//帖子
                        String level = object.optJSONObject("data").optString("level");//等级

                        // 刷新UI
                        int style = SomeUtils.imageStyle(mActivity.getApplicationContext(),headPortrait,head);
                        // imageStyle's result decides how the avatar value feeds the blurred
                        // background. A result of 1 loads the value as is; any other result
                        // prefixes it with the site root first.
                        if (style == 1) { // 完整路径
                            Glide.with(mActivity.getApplicationContext()).load(headPortrait).centerCrop().bitmapTransform(new BlurTransformation(mActivity.getApplicationContext(), 10)).into(ivBackground);
                        }else{
                            String portrait = "http://www.sportapp.example/" + headPortrait;
                            Glide.with(mActivity.getApplicationContext()).load(portrait).centerCrop().bitmapTransform(new BlurTransformation(mActivity.getApplicationContext(), 10)).into(ivBackground);
                        }

                        tvName.setText(username);
                        tvSign.setText(sign);

                        // Here the newline leads the label, so only the count is enlarged. For
                        // invit "12", the 16dp span covers indexes 0 to 1, and the newline plus
                        // label get 14dp.
                        tvPostNum.setText(setOptions(invit, "\n" + getString(R.string.post)));
                        tvFollowNum.setText(setOptions(attention, "\n" + getString(R.string.attention)));
                        tvFansNum.setText(setOptions(fan, "\n" + getString(R.string.fans)));

                        // optString yields "" for an absent key, so a missing value shows only the
                        // unit suffix.
                        tvMoneyNum.setText(String.valueOf(money + "元"));
                        tvIntegralNum.setText(String.valueOf(integral + "分"));

                        tvGrade.setText(level);

                        // Only rank "0" hides the badge. Any other value, including "" from a
                        // missing key, shows it.
                        if ("0".equals(rank)){
                            v.setVisibility(View.GONE);
                        }else{
                            v.setVisibility(View.VISIBLE);
                        }
                    }

                    // Closed whether or not status was "1".
                    hideWaitingDialog();

                } catch (JSONException e) {
                    // Unparseable response: the trace is printed, the dialog is closed and the
                    // header is left as it was.
                    e.printStackTrace();
                    hideWaitingDialog();
                }


            }

            @Override
            public void onError(VolleyError error) {
                hideWaitingDialog();
            }
        }, mActivity);

    }

    /**
     * Returns num + label with num at 16 and label at 14; the true flag makes both sizes dp. The
     * split falls at num.length(), so the caller decides which side the newline lands on. Example:
     * num "5" and label "\nfans" give 16dp on index 0 and 14dp on indexes 1 to 5.
     */
    private SpannableString setOptions(String num, String label) {

        SpannableString s = new SpannableString(num + label);
        s.setSpan(new AbsoluteSizeSpan(16, true), 0, num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new AbsoluteSizeSpan(14, true), num.length(), (num + label).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {

    }

    /**
     * 绑定监听
     */
    @Override
    public void addListener() {
        // These fields must already be bound by initUI, or setOnClickListener would hit null.
        // Every view here is handled by the shared onClick.
        head.setOnClickListener(this);
        tvName.setOnClickListener(this);
        tvSign.setOnClickListener(this);
        ivSet.setOnClickListener(this);
        ivNews.setOnClickListener(this);
        qrcode.setOnClickListener(this);

        itemMyWallet.setOnClickListener(this);
        itemMyIntegral.setOnClickListener(this);
        itemMyLiving.setOnClickListener(this);
        itemMyPurchase.setOnClickListener(this);
        itemMyLooked.setOnClickListener(this);

        wait1.setOnClickListener(this);
        wait2.setOnClickListener(this);
        wait3.setOnClickListener(this);
        wait4.setOnClickListener(this);

        myOrder.setOnClickListener(this);
        myCourse.setOnClickListener(this);

        tvPostNum.setOnClickListener(this);
        tvFollowNum.setOnClickListener(this);
        tvFansNum.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any registered view, including the name that reads as a login prompt when logged out,
        // leads to login while uid is empty.
        if (TextUtils.isEmpty(uid)){ // 未登录
            ((MainActivity)mActivity).startActivity(LoginActivity.class);
            return;
        }
        switch (v.getId()) {
            // Avatar, name and signature all lead to the profile data screen.
            case R.id.head:
            case R.id.name:
            case R.id.sign:
                ((MainActivity) mActivity).startActivity(MyDataActivity.class);
                break;
            case R.id.iv_set:
                ((MainActivity) mActivity).startActivity(SettingActivity.class);
                break;
            case R.id.iv_news:
                ((MainActivity) mActivity).startActivity(NewsActivity.class);
                break;
            case R.id.item_mywallet:
                // Passes the last fetched balance, which is still null if no profile fetch has
                // succeeded yet.
                mActivity.startActivity(new Intent(mActivity, MyWalletActivity.class).putExtra("balance", money));
                break;
            case R.id.item_myintegral:
                ((MainActivity)mActivity).startActivity(MyIntegralActivity.class);
                break;
            case R.id.item_myLiving:
                // Only a toast; no screen is opened for this entry.
                Toast.makeText(mActivity, "敬请期待！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.item_mypurchase:
                ((MainActivity)mActivity).startActivity(MyPurchaseActivity.class);
                break;
            case R.id.item_mylooked:
                ((MainActivity)mActivity).startActivity(LookHistoryActivity.class);
                break;
            case R.id.qrcode:
                ((MainActivity)mActivity).startActivity(ExtensionActivity.class);
                break;
            // The four wait views open DemoActivity in the same mode (from 19) and differ only in
            // the slide anchor string. my_order below uses mode 19 with no slide extra.
            case R.id.wait_1:
                startActivity(new Intent(mActivity,DemoActivity.class).putExtra("from",19).putExtra("slide","#slide2"));
                break;
            case R.id.wait_2:
                startActivity(new Intent(mActivity,DemoActivity.class).putExtra("from",19).putExtra("slide","#slide3"));
                break;
            case R.id.wait_3:
                startActivity(new Intent(mActivity,DemoActivity.class).putExtra("from",19).putExtra("slide","#slide4"));
                break;
            case R.id.wait_4:
                startActivity(new Intent(mActivity,DemoActivity.class).putExtra("from",19).putExtra("slide","#slide5"));
                break;
            case R.id.my_order:
                startActivity(new Intent(mActivity,DemoActivity.class).putExtra("from",19));
                break;
            case R.id.my_course:
                // Opens the same purchase screen as item_mypurchase, but through a plain Intent.
                startActivity(new Intent(mActivity,MyPurchaseActivity.class));
                break;
            case R.id.post_num:
                ((MainActivity)mActivity).startActivity(MyPostActivity.class);
                break;
            case R.id.follow_num:
                // Here "from" is a String extra: follow_num sends "0" and fans_num sends "1". This
                // differs from the integer "from" extras sent to DemoActivity, so the receiver
                // must read it as a string.
                startActivity(new Intent(mActivity,MyFansAndFollowsActivity.class).putExtra("from","0"));
                break;
            case R.id.fans_num:
                startActivity(new Intent(mActivity,MyFansAndFollowsActivity.class).putExtra("from","1"));
                break;

        }

    }

    /**
     * 查看直播认证状态
     */
    private void getCertificatedState(){

        // Posts the uid to the live-state endpoint. Any status outside "1" to "3", including ""
        // when the key is missing, falls to the last branch, which shows the server's data text in
        // a resubmit dialog.
        HashMap<String,String> params = new HashMap<>(1);
        params.put("uid",uid);

        MyStringRequset.post("http://www.sportapp.example/LoveBump/index.php?g=Myinfo&m=Index&a=liveState", params, new VolleyCallbackHandler() {

            @Override
            public void onSuccess(String json) {
                try {

                    JSONObject object = new JSONObject(json);

                    String status = object.optString("status");
                    if ("1".equals(status)){ // 未提交直播申请
                        // Each listener calls relieve after its action, so the dialog closes
                        // whether the user confirms or cancels.
                        final CustomDialog dialog = CustomDialog.getInstance(mActivity);
                        dialog.setsTitle(getString(R.string.tip3));
                        dialog.setsContent("还没提交直播认证申请，确定要申请吗？");
                        dialog.setListener(new CustomDialog.CustomDialogListener() {
                            @Override
                            public void onSure() {
                                // 跳转直播申请页面
                                startActivity(new Intent(mActivity, LiveCertificationActivity.class));
                                dialog.relieve();
                            }

                            @Override
                            public void onCancel() {
                                dialog.relieve();
                            }
                        });
                        dialog.display();
                    }else if ("2".equals(status)){ // 审核中
                        Toast.makeText(mActivity, "正在审核中···", Toast.LENGTH_SHORT).show();
                    }else if ("3".equals(status)){ // 直播审核通过，跳转直播页面
                        startActivity(new Intent(mActivity, MyLivingsActivity.class));
                    }else{ // 提交过直播申请，但未通过，显示原因
                        final CustomDialog dialog = CustomDialog.getInstance(mActivity);
                        dialog.setsTitle("重新提交申请？");
                        dialog.setsContent(object.optString("data"));
                        dialog.setListener(new CustomDialog.CustomDialogListener() {
                            @Override
                            public void onSure() {
                                // 跳转直播申请页面
                                startActivity(new Intent(mActivity, LiveCertificationActivity.class));
                                dialog.relieve();
                            }

                            @Override
                            public void onCancel() {
                                dialog.relieve();
                            }
                        });
                        dialog.display();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are ignored; no waiting dialog was opened here, so nothing needs
            // closing.
            @Override
            public void onError(VolleyError error) {

            }
        },mActivity);
    }

    @Override
    public int setView() {
        return R.layout.fragment_mine;
    }
}
