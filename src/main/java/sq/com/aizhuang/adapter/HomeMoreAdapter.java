/*
 * Binds a mixed home feed list in which each HomeMore item picks one of five row layouts from its
 * numeric type string. The adapter framework calls convert for each visible row, and convert hands
 * off to bindMoreItem. That method fills the row for its view type: a game card, an activity post,
 * a list post, a question or a lesson. It also shows up to three images, sized and hidden or shown
 * by how many the item has. After the per-type work, every row runs one shared step that hides the
 * bottom separator views on the last row of the list and shows them on all others.
 */
package sq.com.aizhuang.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import sq.com.aizhuang.R;
import sq.com.aizhuang.bean.HomeMore;
import sq.com.aizhuang.util.DensityUtils;
import sq.com.aizhuang.util.SomeUtils;
import sq.com.aizhuang.util.TimeUtils;

/**
 * Multi-layout adapter over HomeMore items. The inherited mContext and mData fields supply the
 * context used for colours, strings and image loading, and the list used for the last-row check.
 */
public class HomeMoreAdapter extends BaseQuickAdapter<HomeMore, BaseViewHolder> {

    /**
     * Framework binding hook, called for each row as it is bound or rebound. All binding logic
     * lives in bindMoreItem so that it can be overridden separately.
     */
    @Override
    protected void convert(BaseViewHolder holder, HomeMore item) {
        bindMoreItem(holder, item);
    }

    /**
     * The item list goes straight to the base adapter, which may be null. Layout choice is set up
     * here, once, before any row is created.
     */
    public HomeMoreAdapter(@Nullable ArrayList<HomeMore> data) {
        super(data);

        // The delegate maps each item to the view type that later selects both the layout to
        // inflate and the branch taken in bindMoreItem.
        setMultiTypeDelegate(new MultiTypeDelegate<HomeMore>() {
            @Override
            protected int getItemType(HomeMore homeMore) {
                return parseItemType(homeMore);
            }

            protected int parseItemType(HomeMore homeMore) {
                // The type string must be a decimal integer. A null or non-numeric value makes
                // Integer.parseInt throw NumberFormatException when the row's type is looked up.
                return Integer.parseInt(homeMore.getType());
            }
        });

        // Only types 1 to 5 have a layout. Each layout must contain the view ids its branch in
        // bindMoreItem uses, because those branches read the views without null checks.
        getMultiTypeDelegate()
                .registerItemType(1, R.layout.rv_game)
                .registerItemType(2, R.layout.rv_official_refer_three)
                .registerItemType(3, R.layout.rv_home_list)
                .registerItemType(4, R.layout.rv_interlocution)
                .registerItemType(5, R.layout.rv_lesson);

    }

    /**
     * Branches on the row's view type, which is the number parseItemType returned for this item.
     * Each branch sets every view it touches on both sides of its conditions, so a recycled row
     * does not keep visibility or text from the item it showed before.
     */
    protected void bindMoreItem(BaseViewHolder helper, HomeMore item) {
        // Numbering matches the registerItemType calls: 1 game, 2 activity, 3 list post, 4
        // question, 5 lesson.
        switch (helper.getItemViewType()) {
            case 1:
                // In this helper, setGone(id, true) makes the view VISIBLE and false makes it
                // GONE. line2 is set here, but the shared step after the switch decides its final
                // visibility.
                helper.setGone(R.id.line1, false)
                        .setGone(R.id.line2, true)
                        .setText(R.id.title, item.getTitle())
                        .setText(R.id.reward, "¥ " + item.getGame_money() + "元")
                        .setText(R.id.area, item.getGame_address());
                ImageView imageView1 = helper.getView(R.id.cover1);
                ImageView imageView2 = helper.getView(R.id.cover2);
                ImageView imageView3 = helper.getView(R.id.cover3);
                // Each copy is built from the view's current params through the
                // ViewGroup.LayoutParams constructor, which carries over only width and height.
                // Any margin, weight or gravity the layout gave these views is therefore reset
                // when the copy is applied.
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(imageView1.getLayoutParams());
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(imageView2.getLayoutParams());
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(imageView3.getLayoutParams());
                // A null or empty cover string hides all three image views; otherwise it is
                // treated as a comma-separated list of image names.
                if (!TextUtils.isEmpty(item.getCover())) {
                    // split drops trailing empty strings, so the added comma does not change the
                    // count. For example, "a.jpg,b.jpg" becomes "a.jpg,b.jpg," and splits into two
                    // names.
                    String[] str = (item.getCover() + ",").split(",");
                    switch (str.length) {
                        // Reached only when the cover string is made of commas alone. For example,
                        // "," becomes ",," and splits into an empty array.
                        case 0://没有图片
                            helper.setGone(R.id.cover1, false)
                                    .setGone(R.id.cover2, false)
                                    .setGone(R.id.cover3, false);
                            break;
                        case 1://一张图片
                            helper.setGone(R.id.cover1, true)
                                    .setGone(R.id.cover2, false)
                                    .setGone(R.id.cover3, false);
                            // A single image spans the full row width at a fixed 205 dp height.
                            // cover2 and cover3 are left with whatever size they had, since they
                            // are gone.
                            lp1.height = DensityUtils.dip2px(mContext, 205);
                            lp1.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            imageView1.setLayoutParams(lp1);
                            // Each name from the cover list is appended to a fixed host prefix to
                            // form the URL that Glide loads.
                            Glide.with(mContext).load("http://www.media-host.example/" + str[0]).into(imageView1);
                            break;
                        case 2://两张图片
                            helper.setGone(R.id.cover1, true)
                                    .setGone(R.id.cover2, true)
                                    .setGone(R.id.cover3, false);
                            // Two images are shown as equal 150 by 150 dp squares.
                            lp1.height = DensityUtils.dip2px(mContext, 150);
                            lp1.width = DensityUtils.dip2px(mContext, 150);
                            lp2.height = DensityUtils.dip2px(mContext, 150);
                            lp2.width = DensityUtils.dip2px(mContext, 150);
                            imageView1.setLayoutParams(lp1);
                            imageView2.setLayoutParams(lp2);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[0]).into(imageView1);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[1]).into(imageView2);
                            break;
                        case 3://三张图片
                            helper.setGone(R.id.cover1, true)
                                    .setGone(R.id.cover2, true)
                                    .setGone(R.id.cover3, true);
                            // With three images, the first is a 205 dp square and the other two
                            // are 100 dp tall strips at full width. The names imply the strips sit
                            // beside the large image, but that arrangement comes from the layout
                            // file.
                            lp1.height = DensityUtils.dip2px(mContext, 205);
                            lp1.width = DensityUtils.dip2px(mContext, 205);
                            lp2.height = DensityUtils.dip2px(mContext, 100);
                            lp2.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp3.height = DensityUtils.dip2px(mContext, 100);
                            lp3.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            // The 5 dp gap above the third image is set only here and in the
                            // default case, because the freshly copied params start with zero
                            // margins.
                            lp3.topMargin = DensityUtils.dip2px(mContext, 5);
                            imageView1.setLayoutParams(lp1);
                            imageView2.setLayoutParams(lp2);
                            imageView3.setLayoutParams(lp3);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[0]).into(imageView1);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[1]).into(imageView2);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[2]).into(imageView3);
                            break;
                        // With more than three names, the layout is the same as for three and only
                        // the first three names are loaded. For example, five names load str[0] to
                        // str[2].
                        default:
                            helper.setGone(R.id.cover1, true)
                                    .setGone(R.id.cover2, true)
                                    .setGone(R.id.cover3, true);
                            lp1.height = DensityUtils.dip2px(mContext, 205);
                            lp1.width = DensityUtils.dip2px(mContext, 205);
                            lp2.height = DensityUtils.dip2px(mContext, 100);
                            lp2.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp3.height = DensityUtils.dip2px(mContext, 100);
                            lp3.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp3.topMargin = DensityUtils.dip2px(mContext, 5);
                            imageView1.setLayoutParams(lp1);
                            imageView2.setLayoutParams(lp2);
                            imageView3.setLayoutParams(lp3);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[0]).into(imageView1);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[1]).into(imageView2);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[2]).into(imageView3);
                            break;
                    }
                } else {
                    // No cover string at all: every image slot is collapsed.
                    helper.setGone(R.id.cover1, false)
                            .setGone(R.id.cover2, false)
                            .setGone(R.id.cover3, false);
                }
                break;
            case 2:
                // The avatar goes into the head view through SomeUtils.imageStyle, and the head is
                // also registered below as a child click target.
                SomeUtils.imageStyle(mContext, item.getAvatar(), helper.getView(R.id.head));
                // The subtitle joins the relative time from TimeUtils.twoTimeDistance and the
                // address with a middle dot. addOnClickListener routes taps on head to the
                // adapter's child-click listener rather than to the row click.
                helper.setGone(R.id.line1, false)
                        .setGone(R.id.line2, true)
                        .setText(R.id.title, item.getActivity_name())
                        .setText(R.id.time_and_area, TimeUtils.twoTimeDistance(item.getTime()) + "·" + item.getAddress())
                        .setGone(R.id.tv_distance, false)
                        .addOnClickListener(R.id.head);

                //认证
                TextView name = helper.getView(R.id.name);
                name.setText(item.getUser_nicename());
                // Rank "0" gets the plain name colour, no badge and no label, and shows the
                // signature exactly as stored, even when it is empty.
                if ("0".equals(item.getRank())) {
                    name.setTextColor(ContextCompat.getColor(mContext, R.color.color_202020));
                    helper.setGone(R.id.v, false)
                            .setGone(R.id.label, false)
                            .setText(R.id.sign, item.getSign());
                } else if ("2".equals(item.getRank())) {
                    // Rank "2" shows the badge view but no label. The signature gets the
                    // certification prefix, or the "not set" text when SomeUtils.isEmpty reports
                    // it empty.
                    name.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF8400));
                    helper.setGone(R.id.v, true)
                            .setGone(R.id.label, false)
                            .setText(R.id.sign, (SomeUtils.isEmpty(item.getSign())) ? "签名未设置" : "爱撞认证：" + item.getSign());
                } else {
                    // Any other rank, including null, because equals is called on the literal,
                    // takes this branch. It shows both the badge and a label holding the rank
                    // name.
                    name.setTextColor(ContextCompat.getColor(mContext, R.color.color_EB003B));
                    helper.setGone(R.id.v, true)
                            .setGone(R.id.label, true)
                            .setText(R.id.sign, (SomeUtils.isEmpty(item.getSign())) ? "签名未设置" : "爱撞认证：" + item.getSign())
                            .setText(R.id.label, item.getRank_name());
                }


                // The cover handling repeats the type 1 logic exactly, with the same sizes, prefix
                // and case rules, on this layout's cover views.
                ImageView imageView_1 = helper.getView(R.id.cover1);
                ImageView imageView_2 = helper.getView(R.id.cover2);
                ImageView imageView_3 = helper.getView(R.id.cover3);
                LinearLayout.LayoutParams lp_1 = new LinearLayout.LayoutParams(imageView_1.getLayoutParams());
                LinearLayout.LayoutParams lp_2 = new LinearLayout.LayoutParams(imageView_2.getLayoutParams());
                LinearLayout.LayoutParams lp_3 = new LinearLayout.LayoutParams(imageView_3.getLayoutParams());
                if (!TextUtils.isEmpty(item.getCover())) {
                    // The same trailing-comma split as in type 1: the number of non-trailing names
                    // decides which branch runs.
                    String[] str = (item.getCover() + ",").split(",");
                    switch (str.length) {
                        case 0://没有图片
                            helper.setGone(R.id.cover1, false)
                                    .setGone(R.id.cover2, false)
                                    .setGone(R.id.cover3, false);
                            break;
                        case 1://一张图片
                            helper.setGone(R.id.cover1, true)
                                    .setGone(R.id.cover2, false)
                                    .setGone(R.id.cover3, false);
                            lp_1.height = DensityUtils.dip2px(mContext, 205);
                            lp_1.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            imageView_1.setLayoutParams(lp_1);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[0]).into(imageView_1);
                            break;
                        case 2://两张图片
                            helper.setGone(R.id.cover1, true)
                                    .setGone(R.id.cover2, true)
                                    .setGone(R.id.cover3, false);
                            lp_1.height = DensityUtils.dip2px(mContext, 150);
                            lp_1.width = DensityUtils.dip2px(mContext, 150);
                            lp_2.height = DensityUtils.dip2px(mContext, 150);
                            lp_2.width = DensityUtils.dip2px(mContext, 150);
                            imageView_1.setLayoutParams(lp_1);
                            imageView_2.setLayoutParams(lp_2);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[0]).into(imageView_1);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[1]).into(imageView_2);
                            break;
                        case 3://三张图片
                            helper.setGone(R.id.cover1, true)
                                    .setGone(R.id.cover2, true)
                                    .setGone(R.id.cover3, true);
                            lp_1.height = DensityUtils.dip2px(mContext, 205);
                            lp_1.width = DensityUtils.dip2px(mContext, 205);
                            lp_2.height = DensityUtils.dip2px(mContext, 100);
                            lp_2.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp_3.height = DensityUtils.dip2px(mContext, 100);
                            lp_3.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp_3.topMargin = DensityUtils.dip2px(mContext, 5);
                            imageView_1.setLayoutParams(lp_1);
                            imageView_2.setLayoutParams(lp_2);
                            imageView_3.setLayoutParams(lp_3);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[0]).into(imageView_1);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[1]).into(imageView_2);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[2]).into(imageView_3);
                            break;
                        default:
                            helper.setGone(R.id.cover1, true)
                                    .setGone(R.id.cover2, true)
                                    .setGone(R.id.cover3, true);
                            lp_1.height = DensityUtils.dip2px(mContext, 205);
                            lp_1.width = DensityUtils.dip2px(mContext, 205);
                            lp_2.height = DensityUtils.dip2px(mContext, 100);
                            lp_2.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp_3.height = DensityUtils.dip2px(mContext, 100);
                            lp_3.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp_3.topMargin = DensityUtils.dip2px(mContext, 5);
                            imageView_1.setLayoutParams(lp_1);
                            imageView_2.setLayoutParams(lp_2);
                            imageView_3.setLayoutParams(lp_3);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[0]).into(imageView_1);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[1]).into(imageView_2);
                            Glide.with(mContext).load("http://www.media-host.example/" + str[2]).into(imageView_3);
                            break;
                    }
                } else {
                    // Empty or null cover: all three slots are collapsed, the same as in type 1.
                    helper.setGone(R.id.cover1, false)
                            .setGone(R.id.cover2, false)
                            .setGone(R.id.cover3, false);
                }

                break;
            case 3:
                // The list post row: name, rank styling, like state, counts and up to three images
                // taken from the post's HTML body.
                TextView name_1 = helper.getView(R.id.name);
                name_1.setText(item.getUser_nicename());

                // This works like the type 2 rank rules, plus the grade view. The level text is
                // shown for ranks "0" and "2".
                if ("0".equals(item.getRank())) {
                    name_1.setTextColor(ContextCompat.getColor(mContext, R.color.color_202020));
                    helper.setGone(R.id.v, false)
                            .setGone(R.id.grade, true)
                            .setGone(R.id.label, false)
                            .setText(R.id.grade, item.getLevel())
                            .setText(R.id.sign, item.getSign());
                } else if ("2".equals(item.getRank())) {
                    name_1.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF8400));
                    helper.setGone(R.id.v, true)
                            .setGone(R.id.grade, true)
                            .setGone(R.id.label, false)
                            .setText(R.id.grade, item.getLevel())
                            .setText(R.id.sign, (SomeUtils.isEmpty(item.getSign())) ? "签名未设置" : "爱撞认证：" + item.getSign());
                } else {
                    name_1.setTextColor(ContextCompat.getColor(mContext, R.color.color_EB003B));
                    // For ranks other than "0" and "2", the grade is hidden and the rank label is
                    // shown in its place.
                    helper.setGone(R.id.v, true)
                            .setGone(R.id.grade, false)
                            .setGone(R.id.label, true)
                            .setText(R.id.sign, (SomeUtils.isEmpty(item.getSign())) ? "签名未设置" : "爱撞认证：" + item.getSign())
                            .setText(R.id.label, item.getRank_name());
                }
                // The like icon depends on whether user_like equals "1". Any other value,
                // including null, shows the unliked icon.
                TextView priaseNum_1 = helper.getView(R.id.praise_num);
                if ("1".equals(item.getUser_like())) {
                    // setCompoundDrawables draws using the drawable's current bounds, and a
                    // freshly loaded drawable can have empty bounds. Setting them to the minimum
                    // size gives the icon a drawable area.
                    Drawable drawableleft = ContextCompat.getDrawable(mContext, R.drawable.icon_praised_s);
                    drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());//一定要有，不然显示不出来
                    priaseNum_1.setCompoundDrawables(drawableleft, null, null, null);
                } else {
                    Drawable drawableleft = ContextCompat.getDrawable(mContext, R.drawable.icon_praise_s);
                    drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());//一定要有，不然显示不出来
                    priaseNum_1.setCompoundDrawables(drawableleft, null, null, null);
                }
                // praise_num and head are child click targets. The praise count text is set after
                // its icon, on the same TextView.
                helper.setGone(R.id.line1, false)
                        .setGone(R.id.line2, true)
                        .setText(R.id.title, item.getTitle())
                        .setText(R.id.time_and_area, TimeUtils.twoTimeDistance(item.getTime()) + "·" + item.getCity())
                        .setText(R.id.praise_num, item.getLike_num())
                        .setText(R.id.comment_num, item.getComment_num())
                        .addOnClickListener(R.id.praise_num)
                        .addOnClickListener(R.id.head);
                // Image URLs are pulled out of the info HTML by SomeUtils.htmlIntoImgs. Unlike the
                // cover names, they are loaded without the host prefix.
                ArrayList<String> strings_1 = SomeUtils.htmlIntoImgs(item.getInfo());
                ImageView img1_1 = helper.getView(R.id.img1);
                ImageView img2_1 = helper.getView(R.id.img2);
                ImageView img3_1 = helper.getView(R.id.img3);
                CircleImageView head_1 = helper.getView(R.id.head);
                SomeUtils.imageStyle(mContext, item.getAvatar(), head_1);
                // A null or empty list collapses all three image views with GONE. When there are
                // images, any unused slot becomes INVISIBLE, so it still takes up space.
                if (strings_1 != null && strings_1.size() != 0) {
                    switch (strings_1.size()) {
                        case 1:
                            img1_1.setVisibility(View.VISIBLE);
                            // INVISIBLE rather than GONE keeps the first image at its normal slot
                            // width instead of letting it widen into the empty slots.
                            img2_1.setVisibility(View.INVISIBLE);
                            img3_1.setVisibility(View.INVISIBLE);
                            Glide.with(mContext).load(strings_1.get(0)).into(img1_1);
                            break;
                        case 2:
                            img1_1.setVisibility(View.VISIBLE);
                            img2_1.setVisibility(View.VISIBLE);
                            img3_1.setVisibility(View.INVISIBLE);
                            Glide.with(mContext).load(strings_1.get(0)).into(img1_1);
                            Glide.with(mContext).load(strings_1.get(1)).into(img2_1);
                            break;
                        case 3:
                            img1_1.setVisibility(View.VISIBLE);
                            img2_1.setVisibility(View.VISIBLE);
                            img3_1.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(strings_1.get(0)).into(img1_1);
                            Glide.with(mContext).load(strings_1.get(1)).into(img2_1);
                            Glide.with(mContext).load(strings_1.get(2)).into(img3_1);
                            break;
                        // More than three URLs: only the first three are shown.
                        default:
                            img1_1.setVisibility(View.VISIBLE);
                            img2_1.setVisibility(View.VISIBLE);
                            img3_1.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(strings_1.get(0)).into(img1_1);
                            Glide.with(mContext).load(strings_1.get(1)).into(img2_1);
                            Glide.with(mContext).load(strings_1.get(2)).into(img3_1);
                            break;
                    }
                } else {
                    img1_1.setVisibility(View.GONE);
                    img2_1.setVisibility(View.GONE);
                    img3_1.setVisibility(View.GONE);
                }
                break;
            // The question row uses the same rank, grade and like handling as type 3. Its images
            // come from the content HTML, and a text preview is shown instead when that HTML has
            // no images.
            case 4:
                TextView name_4 = helper.getView(R.id.name);
                name_4.setText(item.getUser_nicename());

                if ("0".equals(item.getRank())) {
                    name_4.setTextColor(ContextCompat.getColor(mContext, R.color.color_202020));
                    helper.setGone(R.id.v, false)
                            .setGone(R.id.grade, true)
                            .setGone(R.id.label, false)
                            .setText(R.id.grade, item.getLevel())
                            .setText(R.id.sign, item.getSign());
                } else if ("2".equals(item.getRank())) {
                    name_4.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF8400));
                    helper.setGone(R.id.v, true)
                            .setGone(R.id.grade, true)
                            .setGone(R.id.label, false)
                            .setText(R.id.grade, item.getLevel())
                            .setText(R.id.sign, (SomeUtils.isEmpty(item.getSign())) ? "签名未设置" : "爱撞认证：" + item.getSign());
                } else {
                    name_4.setTextColor(ContextCompat.getColor(mContext, R.color.color_EB003B));
                    helper.setGone(R.id.v, true)
                            .setGone(R.id.grade, false)
                            .setGone(R.id.label, true)
                            .setText(R.id.sign, (SomeUtils.isEmpty(item.getSign())) ? "签名未设置" : "爱撞认证：" + item.getSign())
                            .setText(R.id.label, item.getRank_name());

                }

                TextView priaseNum_4 = helper.getView(R.id.praise_num);
                if ("1".equals(item.getUser_like())) {
                    Drawable drawableleft = ContextCompat.getDrawable(mContext, R.drawable.icon_praised_s);
                    drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());//一定要有，不然显示不出来
                    priaseNum_4.setCompoundDrawables(drawableleft, null, null, null);
                } else {
                    Drawable drawableleft = ContextCompat.getDrawable(mContext, R.drawable.icon_praise_s);
                    drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());//一定要有，不然显示不出来
                    priaseNum_4.setCompoundDrawables(drawableleft, null, null, null);
                }

                // The reward string is shown as given, unlike type 1, which wraps the game money
                // with a currency sign and unit.
                helper.setText(R.id.reward, item.getReward())
                        .setText(R.id.title, item.getProblem())//问题
                        .setText(R.id.time_and_area, TimeUtils.twoTimeDistance(item.getTime()) + "·" + item.getCity())
                        .setText(R.id.praise_num, item.getLike_num())
                        .setText(R.id.comment_num, item.getComment_num())
                        .addOnClickListener(R.id.praise_num)
                        .addOnClickListener(R.id.head);
                // When extracting images from content yields none, the else branch renders the
                // same HTML as plain text instead.
                ArrayList<String> strings_4 = SomeUtils.htmlIntoImgs(item.getContent());
                ImageView img1_4 = helper.getView(R.id.img1);
                ImageView img2_4 = helper.getView(R.id.img2);
                ImageView img3_4 = helper.getView(R.id.img3);
                CircleImageView head_4 = helper.getView(R.id.head);
                // This branch passes the application context to imageStyle and Glide, while types
                // 3 and 5 pass mContext. With Glide, an application-context request is tied to the
                // app's lifecycle rather than to the screen's.
                SomeUtils.imageStyle(mContext.getApplicationContext(), item.getAvatar(), head_4);
                if (strings_4 != null && strings_4.size() != 0) {
                    // The text preview is hidden whenever there is at least one image, so a
                    // question shows images or text, never both.
                    helper.setGone(R.id.content, false);
                    switch (strings_4.size()) {
                        case 1:
                            img1_4.setVisibility(View.VISIBLE);
                            img2_4.setVisibility(View.INVISIBLE);
                            img3_4.setVisibility(View.INVISIBLE);
                            Glide.with(mContext.getApplicationContext()).load(strings_4.get(0)).into(img1_4);
                            break;
                        case 2:
                            img1_4.setVisibility(View.VISIBLE);
                            img2_4.setVisibility(View.VISIBLE);
                            img3_4.setVisibility(View.INVISIBLE);
                            Glide.with(mContext.getApplicationContext()).load(strings_4.get(0)).into(img1_4);
                            Glide.with(mContext.getApplicationContext()).load(strings_4.get(1)).into(img2_4);
                            break;
                        case 3:
                            img1_4.setVisibility(View.VISIBLE);
                            img2_4.setVisibility(View.VISIBLE);
                            img3_4.setVisibility(View.VISIBLE);
                            Glide.with(mContext.getApplicationContext()).load(strings_4.get(0)).into(img1_4);
                            Glide.with(mContext.getApplicationContext()).load(strings_4.get(1)).into(img2_4);
                            Glide.with(mContext.getApplicationContext()).load(strings_4.get(2)).into(img3_4);
                            break;
                        default:
                            img1_4.setVisibility(View.VISIBLE);
                            img2_4.setVisibility(View.VISIBLE);
                            img3_4.setVisibility(View.VISIBLE);
                            Glide.with(mContext.getApplicationContext()).load(strings_4.get(0)).into(img1_4);
                            Glide.with(mContext.getApplicationContext()).load(strings_4.get(1)).into(img2_4);
                            Glide.with(mContext.getApplicationContext()).load(strings_4.get(2)).into(img3_4);
                            break;
                    }
                } else {
                    img1_4.setVisibility(View.GONE);
                    img2_4.setVisibility(View.GONE);
                    img3_4.setVisibility(View.GONE);
                    // No images: the three slots collapse, and the content view shows the HTML
                    // converted by SomeUtils.htmlIntoText.
                    helper.setGone(R.id.content, true).setText(R.id.content, SomeUtils.htmlIntoText(item.getContent()));
                }
                break;
            // The lesson row: formatted duration, counts, like state and a cover image.
            case 5:
                String str;

                // A duration that is empty or fails the numeric check shows as "00:00:00" instead
                // of being parsed.
                if (SomeUtils.isEmpty(item.getDuration()) || !SomeUtils.isNumbericString(item.getDuration())) {
                    str = "00:00:00";
                } else {
                    // The duration is in seconds. For example, "3725" gives 3,725,000 ms, so the
                    // format receives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds; the
                    // video_duration string resource decides how they are padded.
                    long millis = Long.parseLong(item.getDuration()) * 1000;
                    str = String.format(mContext.getString(R.string.video_duration),
                            TimeUnit.MILLISECONDS.toHours(millis),
                            TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),// 剩余分钟
                            TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));// 剩余秒钟
                }
                // The class name fills both the title and the content view. The comment count
                // comes from getComment here, where types 3 and 4 use getComment_num.
                helper.setGone(R.id.line1, false)
                        .setGone(R.id.line2, true)
                        .setText(R.id.title, item.getClass_name())
                        .setText(R.id.content, item.getClass_name())
                        .setText(R.id.praise_num, item.getLike_num())
                        .setText(R.id.comment_num, item.getComment())
                        .setText(R.id.duration, str)
                        .addOnClickListener(R.id.praise_num);
                TextView priaseNum_5 = helper.getView(R.id.praise_num);
                if ("1".equals(item.getUser_like())) {
                    Drawable drawableleft = ContextCompat.getDrawable(mContext, R.drawable.icon_praised_s);
                    drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());//一定要有，不然显示不出来
                    priaseNum_5.setCompoundDrawables(drawableleft, null, null, null);
                } else {
                    Drawable drawableleft = ContextCompat.getDrawable(mContext, R.drawable.icon_praise_s);
                    drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());//一定要有，不然显示不出来
                    priaseNum_5.setCompoundDrawables(drawableleft, null, null, null);
                }
                // The cover value is loaded as a complete URL, without the host prefix used for
                // types 1 and 2.
                Glide.with(mContext).load(item.getCover()).into((ImageView) helper.getView(R.id.cover));
                break;
            // Any other view type binds no content, but it still runs the separator step below.
            default:
                break;

        }


        // Runs for every view type after the switch, so it overrides the line2 visibility set
        // inside the branches.
        View divider = helper.getView(R.id.divider2);
        View line = helper.getView(R.id.line2);
        // The last item in mData shows no separator. For example, with 10 items, only layout
        // position 9 hides it.
        if (helper.getLayoutPosition() == mData.size() - 1) {
            // Not every registered layout need contain divider2 or line2, and getView gives null
            // for an id the row lacks, so each is checked before use.
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
            if (line != null) {
                line.setVisibility(View.GONE);
            }
        } else {
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
            if (line != null) {
                line.setVisibility(View.VISIBLE);
            }
        }

    }
}
