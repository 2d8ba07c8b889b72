/*
 * Binds each question-list entry to an rv_interlocution row in the same steps as the feed rows:
 * rank-based name colour and badges, like icon, reward, title, time and place, counts, and child
 * clicks on the avatar and praise. The body HTML decides the bottom area. With no images its plain
 * text is shown; otherwise the text view is hidden and up to three images load. The avatar and
 * images load through the application context, so those Glide requests follow the application's
 * lifecycle rather than the screen's.
 */
package sq.com.aizhuang.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import sq.com.aizhuang.R;
import sq.com.aizhuang.bean.InterlocutionList;
import sq.com.aizhuang.util.SomeUtils;
import sq.com.aizhuang.util.TimeUtils;

public class InterlocutionListAdapter extends BaseQuickAdapter<InterlocutionList, BaseViewHolder> {
    public InterlocutionListAdapter(@Nullable List<InterlocutionList> data) {
        // Every row inflates R.layout.rv_interlocution, and data may be null, as annotated.
        super(R.layout.rv_interlocution, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, InterlocutionList item) {
        fillInterlocutionListItem(helper, item);
    }

    //填充问答列表数据
    protected void fillInterlocutionListItem(BaseViewHolder helper, InterlocutionList item) {
        //设置不同用户类型名字颜色和标签
        TextView name = helper.getView(R.id.name);
        name.setText(item.getUser_nicename());
        // "0" shows the level and the plain signature without the mark. "2" adds the mark and a
        // prefixed or placeholder signature. Any other value shows the mark and the rank-name
        // label instead of the level.
        if ("0".equals(item.getRank())){
            name.setTextColor(ContextCompat.getColor(mContext, R.color.color_202020));
            helper.setGone(R.id.v,false)
                    .setGone(R.id.grade, true)
                    .setGone(R.id.label, false)
                    .setText(R.id.grade, item.getLevel())
                    .setText(R.id.sign, item.getSign());
        } else if ("2".equals(item.getRank())){
            name.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF8400));
            helper.setGone(R.id.v,true)
                    .setGone(R.id.grade, true)
                    .setGone(R.id.label, false)
                    .setText(R.id.grade, item.getLevel())
                    .setText(R.id.sign, SomeUtils.isEmpty(item.getSign()) ? "签名未设置" : "爱撞认证：" + item.getSign());
        } else {
            name.setTextColor(ContextCompat.getColor(mContext, R.color.color_EB003B));
            helper.setGone(R.id.v,true)
                    .setGone(R.id.grade, false)
                    .setGone(R.id.label, true)
                    .setText(R.id.sign, SomeUtils.isEmpty(item.getSign()) ? "签名未设置" : "爱撞认证：" + item.getSign())
                    .setText(R.id.label, item.getRank_name());
        }
        //是否喜欢图标
        TextView praiseNum = helper.getView(R.id.praise_num);
        // Only "1" selects the filled icon. Bounds come from the drawable's minimum size because
        // setCompoundDrawables uses existing bounds.
        if ("1".equals(item.getUser_like())) {
            Drawable drawable= ContextCompat.getDrawable(mContext, R.drawable.icon_praised_s);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            praiseNum.setCompoundDrawables(drawable, null, null,  null);
        } else {
            Drawable drawable= ContextCompat.getDrawable(mContext, R.drawable.icon_praise_s);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            praiseNum.setCompoundDrawables(drawable, null, null,  null);
        }

        // Only the avatar and praise clicks are registered here; the comment count is display-only
        // in this row.
        helper.setText(R.id.reward, item.getReward())//赏金
                .setText(R.id.title, item.getProblem())
                .setText(R.id.time_and_area, TimeUtils.twoTimeDistance(item.getTime())+"·"+item.getCity())
                .setText(R.id.praise_num, item.getLike())
                .setText(R.id.comment_num, item.getComment())
                .addOnClickListener(R.id.head)
                .addOnClickListener(R.id.praise_num);
        // The same HTML body feeds the image list and, when there are no images, the plain text.
        List<String> imgList = SomeUtils.htmlIntoImgs(item.getContent());
        ImageView img1 = helper.getView(R.id.img1);
        ImageView img2 = helper.getView(R.id.img2);
        ImageView img3 = helper.getView(R.id.img3);
        CircleImageView head = helper.getView(R.id.head);
        SomeUtils.imageStyle(mContext.getApplicationContext(), item.getAvatar(), head);
        if (imgList == null || imgList.size() == 0) {
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.GONE);
            img3.setVisibility(View.GONE);
            // Text content is shown only for questions without images.
            helper.setGone(R.id.content, true)
                    .setText(R.id.content, SomeUtils.htmlIntoText(item.getContent()));//内容
        } else {

            helper.setGone(R.id.content, false);
            // All three slots are made visible first, and the cases below then hide the unused
            // ones. Every path leaves each slot in a known state for a recycled row.
            img1.setVisibility(View.VISIBLE);
            img2.setVisibility(View.VISIBLE);
            img3.setVisibility(View.VISIBLE);
            switch (imgList.size()) {
                case 1:
                    // INVISIBLE keeps the space of the empty slots.
                    img2.setVisibility(View.INVISIBLE);
                    img3.setVisibility(View.INVISIBLE);
                    Glide.with(mContext.getApplicationContext())
                            .load(imgList.get(0))
                            .into(img1);
                    break;
                case 2:
                    img3.setVisibility(View.INVISIBLE);
                    Glide.with(mContext.getApplicationContext())
                            .load(imgList.get(0))
                            .into(img1);
                    Glide.with(mContext.getApplicationContext())
                            .load(imgList.get(1))
                            .into(img2);
                    break;
                case 3:
                    Glide.with(mContext.getApplicationContext())
                            .load(imgList.get(0))
                            .into(img1);
                    Glide.with(mContext.getApplicationContext())
                            .load(imgList.get(1))
                            .into(img2);
                    Glide.with(mContext.getApplicationContext())
                            .load(imgList.get(2))
                            .into(img3);
                    break;
                // With more than three images, only the first three load, the same as case 3.
                default:
                    Glide.with(mContext.getApplicationContext())
                            .load(imgList.get(0))
                            .into(img1);
                    Glide.with(mContext.getApplicationContext())
                            .load(imgList.get(1))
                            .into(img2);
                    Glide.with(mContext.getApplicationContext())
                            .load(imgList.get(2))
                            .into(img3);
                    break;
            }
        }
    }
}
