/*
 * Binds a heterogeneous feed of HeadLine records into a RecyclerView through the BaseQuickAdapter
 * library. Each record's tables string picks one of four view types, and each type is tied to its
 * own row layout. When a row is bound, convert hands off to bindHeadLine, which switches on the
 * holder's view type and fills that layout's views. Cover and post images are loaded with Glide.
 * Because row views are recycled, each branch sets the visibility of every optional view it owns,
 * so no state carries over from the item previously shown in that row.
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

import java.util.List;
import java.util.concurrent.TimeUnit;

import sq.com.aizhuang.R;
import sq.com.aizhuang.bean.HeadLine;
import sq.com.aizhuang.util.DensityUtils;
import sq.com.aizhuang.util.SomeUtils;
import sq.com.aizhuang.util.TimeUtils;

/**
 * Adapter over a List<HeadLine>. The base class keeps the data list and mContext and calls convert
 * once per bound row; this class keeps no state of its own.
 */
public class HeadLineAdapter extends BaseQuickAdapter<HeadLine, BaseViewHolder> {



    /**
     * The data list may be null, as the annotation allows, and is passed straight to the base
     * class. The multi-type delegate must be installed before registerItemType is called on it.
     */
    public HeadLineAdapter(@Nullable List<HeadLine> data) {
        super(data);
        // The delegate maps each item to an int type. The base adapter then uses that type to pick
        // the layout, and bindHeadLine later reads it back from the holder.
        setMultiTypeDelegate(new MultiTypeDelegate<HeadLine>() {
            @Override
            protected int getItemType(HeadLine headLine) {
                return resolveItemType(headLine);
            }

            // A null or unknown tables value falls through to type 3, because each equals call is
            // made on the literal. For example, "lesson" gives 2, while null or "post" gives 3.
            protected int resolveItemType(HeadLine t) {
                String tables = t.getTables();
                if ("activity".equals(tables)) return 0;
                if ("game".equals(tables)) return 1;
                if ("lesson".equals(tables)) return 2;
                return 3;
            }
        });

        // Ties each type number to its row layout: 0 activity, 1 game, 2 lesson, 3 the generic
        // home list. These numbers must match the cases in bindHeadLine.
        getMultiTypeDelegate()
                .registerItemType(0, R.layout.rv_official_refer_three)
                .registerItemType(1, R.layout.rv_game)
                .registerItemType(2, R.layout.rv_lesson)
                .registerItemType(3, R.layout.rv_home_list)
        ;
    }

    /**
     * Called by the base adapter for every row it binds, including rows whose views are reused.
     */
    @Override
    protected void convert(BaseViewHolder helper, HeadLine item) {
        bindHeadLine(helper, item);
    }

    /**
     * Each case touches only view ids that exist in the layout registered for that type, so a type
     * and its layout must be changed together. The setGone(id, flag) calls make a view VISIBLE
     * when flag is true and GONE when it is false.
     */
    protected void bindHeadLine(BaseViewHolder helper, HeadLine item) {
        switch (helper.getItemViewType()) {
            // Activity row: avatar, poster name styled by rank, title, relative time with room
            // address, and up to three cover images.
            case 0:
                SomeUtils.imageStyle(mContext, item.getAvatar(), helper.getView(R.id.head));
                // line1 is shown and line2 hidden in every branch, so a reused row always ends up
                // in the same separator state.
                helper.setGone(R.id.line1, true).setGone(R.id.line2, false);
                        // The time text joins the TimeUtils.twoTimeDistance result and the room
                        // address with a middle dot. The distance view is always hidden for this
                        // type.
                        helper.setText(R.id.title, item.getActivity_name())
                        .setText(R.id.time_and_area, TimeUtils.twoTimeDistance(item.getTime()) + "·" + item.getRoom_address())
                        .setGone(R.id.tv_distance, false);
                TextView tvName = helper.getView(R.id.name);
                tvName.setText(item.getUser_nicename());
                // The rank string picks the styling. "0" gives a plain name colour, hides both
                // badges and shows the raw sign. Any other value shows the v badge and turns the
                // sign into a fixed prefix plus the sign, or a fixed placeholder when the sign is
                // empty.
                if ("0".equals(item.getRank())) {
                    tvName.setTextColor(ContextCompat.getColor(mContext, R.color.color_202020));
                    helper.setGone(R.id.v, false)
                            .setGone(R.id.label, false)
                            .setText(R.id.sign, item.getSign());
                } else {
                    // Rank "2" uses the orange name colour and keeps the label hidden.
                    if ("2".equals(item.getRank())) {
                        tvName.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF8400));
                        helper.setGone(R.id.v, true)
                                .setGone(R.id.label, false)
                                .setText(R.id.sign, SomeUtils.isEmpty(item.getSign()) ? "签名未设置" :
                                        "平台认证：" + item.getSign());
                    } else {
                        // Every rank other than "0" and "2", including null, shows the label
                        // filled with getRank_name and uses the red name colour.
                        tvName.setTextColor(ContextCompat.getColor(mContext, R.color.color_EB003B));
                        helper.setGone(R.id.v, true)
                                .setGone(R.id.label, true)
                                .setText(R.id.sign, SomeUtils.isEmpty(item.getSign()) ? "签名未设置" :
                                        "平台认证：" + item.getSign())
                                .setText(R.id.label, item.getRank_name());
                    }
                }
                ImageView iv1 = helper.getView(R.id.cover1);
                ImageView iv2 = helper.getView(R.id.cover2);
                ImageView iv3 = helper.getView(R.id.cover3);
                // New LinearLayout params are built from each cover's current params. Edits take
                // effect only once they are passed back through setLayoutParams, and the switch
                // below does this for each cover it shows.
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(iv1.getLayoutParams());
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(iv2.getLayoutParams());
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(iv3.getLayoutParams());
                // An empty or null cover hides all three image views, so a recycled row keeps no
                // stale images.
                if (TextUtils.isEmpty(item.getCover())) {
                    helper.setGone(R.id.cover1, false).setGone(R.id.cover2, false).setGone(R.id.cover3, false);
                } else {
                    // The cover is a comma-separated list of image names. split drops trailing
                    // empty strings, so "a.jpg,b.jpg" becomes "a.jpg,b.jpg," and yields 2 entries.
                    // A cover made only of commas yields 0.
                    String[] coverUrls = (item.getCover() + ",").split(",");
                    switch (coverUrls.length) {
                        // Reached when the cover holds only commas. It is handled like an empty
                        // cover.
                        case 0:
                            helper.setGone(R.id.cover1, false).setGone(R.id.cover2, false).setGone(R.id.cover3, false);
                            break;
                        // A single cover fills the row width at 205dp tall. Each name is appended
                        // to a fixed base address before Glide loads it.
                        case 1:
                            helper.setGone(R.id.cover1, true).setGone(R.id.cover2, false).setGone(R.id.cover3, false);
                            lp1.height = DensityUtils.dip2px(mContext, 205);
                            lp1.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            iv1.setLayoutParams(lp1);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[0]).into(iv1);
                            break;
                        // Two covers are each sized to a 150dp square. cover3 is hidden so it
                        // takes no space.
                        case 2:
                            helper.setGone(R.id.cover1, true).setGone(R.id.cover2, true).setGone(R.id.cover3, false);
                            lp1.height = DensityUtils.dip2px(mContext, 150);
                            lp1.width = DensityUtils.dip2px(mContext, 150);
                            lp2.height = DensityUtils.dip2px(mContext, 150);
                            lp2.width = DensityUtils.dip2px(mContext, 150);
                            iv1.setLayoutParams(lp1);
                            iv2.setLayoutParams(lp2);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[0]).into(iv1);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[1]).into(iv2);
                            break;
                        // With three covers, the first is a 205dp square and the other two fill
                        // the width at 100dp tall. The third gets a 5dp top margin to separate it
                        // from the second.
                        case 3:
                            helper.setGone(R.id.cover1, true).setGone(R.id.cover2, true).setGone(R.id.cover3, true);
                            lp1.height = DensityUtils.dip2px(mContext, 205);
                            lp1.width = DensityUtils.dip2px(mContext, 205);
                            lp2.height = DensityUtils.dip2px(mContext, 100);
                            lp2.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp3.height = DensityUtils.dip2px(mContext, 100);
                            lp3.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp3.topMargin = DensityUtils.dip2px(mContext, 5);
                            iv1.setLayoutParams(lp1);
                            iv2.setLayoutParams(lp2);
                            iv3.setLayoutParams(lp3);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[0]).into(iv1);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[1]).into(iv2);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[2]).into(iv3);
                            break;
                        // More than three names uses the same layout as three, and only the first
                        // three are loaded. For example, "a,b,c,d" shows a, b and c.
                        default:
                            helper.setGone(R.id.cover1, true).setGone(R.id.cover2, true).setGone(R.id.cover3, true);
                            lp1.height = DensityUtils.dip2px(mContext, 205);
                            lp1.width = DensityUtils.dip2px(mContext, 205);
                            lp2.height = DensityUtils.dip2px(mContext, 100);
                            lp2.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp3.height = DensityUtils.dip2px(mContext, 100);
                            lp3.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp3.topMargin = DensityUtils.dip2px(mContext, 5);
                            iv1.setLayoutParams(lp1);
                            iv2.setLayoutParams(lp2);
                            iv3.setLayoutParams(lp3);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[0]).into(iv1);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[1]).into(iv2);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[2]).into(iv3);
                            break;
                    }
                }
                break;
            // Game row: title, reward and address, plus the same comma-list cover handling as the
            // activity row. The reward is wrapped in currency text, so a game_money of "50" shows
            // "¥ 50元".
            case 1:
                helper.setGone(R.id.line1, true).setGone(R.id.line2, false)
                        .setText(R.id.title, item.getTitle())
                        .setText(R.id.reward, "¥ " + item.getGame_money() + "元")
                        .setText(R.id.area, item.getGame_address());
                ImageView iv4 = helper.getView(R.id.cover1);
                ImageView iv5 = helper.getView(R.id.cover2);
                ImageView iv6 = helper.getView(R.id.cover3);
                // Same params handling as the activity row. New params are built from the current
                // ones and applied only through setLayoutParams.
                LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(iv4.getLayoutParams());
                LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(iv5.getLayoutParams());
                LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(iv6.getLayoutParams());
                if (TextUtils.isEmpty(item.getCover())) {
                    helper.setGone(R.id.cover1, false).setGone(R.id.cover2, false).setGone(R.id.cover3, false);
                } else {
                    // Split as in the activity row. Trailing commas are dropped, and a cover made
                    // only of commas gives length 0.
                    String[] coverUrls = (item.getCover() + ",").split(",");
                    switch (coverUrls.length) {
                        case 0:
                            helper.setGone(R.id.cover1, false).setGone(R.id.cover2, false).setGone(R.id.cover3, false);
                            break;
                        case 1:
                            helper.setGone(R.id.cover1, true).setGone(R.id.cover2, false).setGone(R.id.cover3, false);
                            lp4.height = DensityUtils.dip2px(mContext, 205);
                            lp4.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            iv4.setLayoutParams(lp4);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[0]).into(iv4);
                            break;
                        case 2:
                            helper.setGone(R.id.cover1, true).setGone(R.id.cover2, true).setGone(R.id.cover3, false);
                            lp4.height = DensityUtils.dip2px(mContext, 150);
                            lp4.width = DensityUtils.dip2px(mContext, 150);
                            lp5.height = DensityUtils.dip2px(mContext, 150);
                            lp5.width = DensityUtils.dip2px(mContext, 150);
                            iv4.setLayoutParams(lp4);
                            iv5.setLayoutParams(lp5);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[0]).into(iv4);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[1]).into(iv5);
                            break;
                        case 3:
                            helper.setGone(R.id.cover1, true).setGone(R.id.cover2, true).setGone(R.id.cover3, true);
                            lp4.height = DensityUtils.dip2px(mContext, 205);
                            lp4.width = DensityUtils.dip2px(mContext, 205);
                            lp5.height = DensityUtils.dip2px(mContext, 100);
                            lp5.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp6.height = DensityUtils.dip2px(mContext, 100);
                            lp6.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp6.topMargin = DensityUtils.dip2px(mContext, 5);
                            iv4.setLayoutParams(lp4);
                            iv5.setLayoutParams(lp5);
                            iv6.setLayoutParams(lp6);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[0]).into(iv4);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[1]).into(iv5);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[2]).into(iv6);
                            break;
                        // Extra covers beyond three are ignored; the sizes match the three-cover
                        // case.
                        default:
                            helper.setGone(R.id.cover1, true).setGone(R.id.cover2, true).setGone(R.id.cover3, true);
                            lp4.height = DensityUtils.dip2px(mContext, 205);
                            lp4.width = DensityUtils.dip2px(mContext, 205);
                            lp5.height = DensityUtils.dip2px(mContext, 100);
                            lp5.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp6.height = DensityUtils.dip2px(mContext, 100);
                            lp6.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp6.topMargin = DensityUtils.dip2px(mContext, 5);
                            iv4.setLayoutParams(lp4);
                            iv5.setLayoutParams(lp5);
                            iv6.setLayoutParams(lp6);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[0]).into(iv4);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[1]).into(iv5);
                            Glide.with(mContext).load("http://www.images.example/" + coverUrls[2]).into(iv6);
                            break;
                    }
                }
                break;
            // Lesson row: duration, title, content, like and comment counts, a praise icon showing
            // whether the user liked it, and one cover image.
            case 2:
                String duration;
                // A missing or non-numeric duration falls back to "00:00:00" instead of reaching
                // Long.parseLong, which would throw.
                if (SomeUtils.isEmpty(item.getDuration()) || !SomeUtils.isNumbericString(item.getDuration())) {
                    duration = "00:00:00";
                } else {
                    // The duration is in seconds and is turned into milliseconds, then split into
                    // whole hours, leftover minutes and leftover seconds. For example, 3725 gives
                    // 3725000 ms, then 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds.
                    // These three numbers go into the video_duration format string.
                    long total = Long.parseLong(item.getDuration()) * 1000;
                    duration = String.format(mContext.getString(R.string.video_duration),
                            TimeUnit.MILLISECONDS.toHours(total),
                            TimeUnit.MILLISECONDS.toMinutes(total) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(total)),
                            TimeUnit.MILLISECONDS.toSeconds(total) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(total)));
                }
                // addOnClickListener registers praise_num as a child view, so taps on it reach the
                // adapter's item-child click listener instead of the row click.
                helper.setGone(R.id.line1, true).setGone(R.id.line2, false)
                        .setText(R.id.title, item.getClass_name())
                        .setText(R.id.content, item.getClass_name())
                        .setText(R.id.praise_num, item.getLike_num())
                        .setText(R.id.comment_num, item.getComment_num())
                        .setText(R.id.duration, duration)
                        .addOnClickListener(R.id.praise_num)
                ;
                // user_like "1" shows the praised icon; any other value, including null, shows the
                // plain icon.
                TextView tvPraise = helper.getView(R.id.praise_num);
                if ("1".equals(item.getUser_like())) {
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_praised_s);
                    // setCompoundDrawables draws using the drawable's own bounds. Without
                    // setBounds the bounds stay empty and the icon would not appear, so they are
                    // set to its minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvPraise.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_praise_s);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvPraise.setCompoundDrawables(drawable, null, null, null);
                }
                // The class cover is passed to Glide as is, without the base address that the
                // activity and game covers get.
                Glide.with(mContext).load(item.getClass_cover()).into((ImageView) helper.getView(R.id.cover));
                break;
            // Generic post row: author name and badges by rank, avatar, praise icon, title, time
            // with city, counts, and up to three images pulled from the post body.
            case 3:
                TextView tvNickname = helper.getView(R.id.name);
                tvNickname.setText(item.getUser_nicename());
                // Same rank rules as the activity row. In addition, the grade view shows getLevel
                // for ranks "0" and "2".
                if ("0".equals(item.getRank())) {
                    tvNickname.setTextColor(ContextCompat.getColor(mContext, R.color.color_202020));
                    helper.setGone(R.id.v, false)
                            .setGone(R.id.grade, true)
                            .setGone(R.id.label, false)
                            .setText(R.id.grade, item.getLevel())
                            .setText(R.id.sign, item.getSign());
                } else {
                    if ("2".equals(item.getRank())) {
                        tvNickname.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF8400));
                        helper.setGone(R.id.v, true)
                                .setGone(R.id.grade, true)
                                .setGone(R.id.label, false)
                                .setText(R.id.grade, item.getLevel())
                                .setText(R.id.sign, SomeUtils.isEmpty(item.getSign()) ? "签名未设置" :
                                        "平台认证：" + item.getSign());
                    } else {
                        tvNickname.setTextColor(ContextCompat.getColor(mContext, R.color.color_EB003B));
                        // For the remaining ranks the grade is hidden and the rank-name label is
                        // shown in its place.
                        helper.setGone(R.id.v, true)
                                .setGone(R.id.grade, false)
                                .setGone(R.id.label, true)
                                .setText(R.id.sign, SomeUtils.isEmpty(item.getSign()) ? "签名未设置" :
                                        "平台认证：" + item.getSign())
                                .setText(R.id.label, item.getRank_name());
                    }
                }
                // Same praise icon choice as the lesson row: "1" shows the praised icon and
                // anything else shows the plain one, with bounds set for setCompoundDrawables.
                TextView tvPraiseNum = helper.getView(R.id.praise_num);
                if ("1".equals(item.getUser_like())) {
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_praised_s);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvPraiseNum.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_praise_s);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvPraiseNum.setCompoundDrawables(drawable, null, null, null);
                }
                // Both head and praise_num are registered as child click targets, so the listener
                // can tell an avatar tap from a like tap.
                helper.setGone(R.id.line1, true).setGone(R.id.line2, false)
                        .setText(R.id.title, item.getPost_title())
                        .setText(R.id.time_and_area, TimeUtils.twoTimeDistance(item.getTime()) + "·" + item.getCity())
                        .setText(R.id.praise_num, item.getLikeNum())
                        .setText(R.id.comment_num, item.getCommentNum())
                        .addOnClickListener(R.id.head)
                        .addOnClickListener(R.id.praise_num)
                ;

                // SomeUtils.htmlIntoImgs turns the post body into a list of image URLs. The code
                // below accepts null and empty lists.
                List<String> imgUrls = SomeUtils.htmlIntoImgs(item.getPost_info());
                ImageView ivImg1 = helper.getView(R.id.img1);
                ImageView ivImg2 = helper.getView(R.id.img2);
                ImageView ivImg3 = helper.getView(R.id.img3);
                CircleImageView headImg = helper.getView(R.id.head);
                SomeUtils.imageStyle(mContext, item.getAvatar(), headImg);
                // With no images all three views become GONE and take no space. With at least one
                // image the unused views become INVISIBLE instead, so they keep their space.
                if (imgUrls == null || imgUrls.size() == 0) {
                    ivImg1.setVisibility(View.GONE);
                    ivImg2.setVisibility(View.GONE);
                    ivImg3.setVisibility(View.GONE);
                } else {
                    switch (imgUrls.size()) {
                        // Only one URL exists, so only the first view is loaded. The other two
                        // keep their space but show nothing.
                        case 1:
                            ivImg1.setVisibility(View.VISIBLE);
                            ivImg2.setVisibility(View.INVISIBLE);
                            ivImg3.setVisibility(View.INVISIBLE);
                            Glide.with(mContext).load(imgUrls.get(0)).into(ivImg1);
                            break;
                        case 2:
                            ivImg1.setVisibility(View.VISIBLE);
                            ivImg2.setVisibility(View.VISIBLE);
                            ivImg3.setVisibility(View.INVISIBLE);
                            Glide.with(mContext).load(imgUrls.get(0)).into(ivImg1);
                            Glide.with(mContext).load(imgUrls.get(1)).into(ivImg2);
                            break;
                        case 3:
                            ivImg1.setVisibility(View.VISIBLE);
                            ivImg2.setVisibility(View.VISIBLE);
                            ivImg3.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(imgUrls.get(0)).into(ivImg1);
                            Glide.with(mContext).load(imgUrls.get(1)).into(ivImg2);
                            Glide.with(mContext).load(imgUrls.get(2)).into(ivImg3);
                            break;
                        // More than three URLs are cut to the first three; four URLs show images 0
                        // to 2.
                        default:
                            ivImg1.setVisibility(View.VISIBLE);
                            ivImg2.setVisibility(View.VISIBLE);
                            ivImg3.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(imgUrls.get(0)).into(ivImg1);
                            Glide.with(mContext).load(imgUrls.get(1)).into(ivImg2);
                            Glide.with(mContext).load(imgUrls.get(2)).into(ivImg3);
                            break;
                    }
                }
                break;
        }
    }
}
