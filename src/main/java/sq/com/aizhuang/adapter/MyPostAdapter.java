/*
 * Binds a list of MyPost.PostBean items into the rv_home_list row layout. Every row's author block
 * comes from the single UserBean given to the constructor, so all rows show that one user.
 * BaseQuickAdapter calls convert for each row shown; convert casts the item and hands it to
 * bindPost. bindPost styles the name and badges by rank, picks the praise icon, and fills the
 * title, time, counts and up to three thumbnails taken from the post's HTML body. The avatar and
 * praise count are registered as child clicks, so the host handles them through the adapter's
 * child-click callback.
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
import sq.com.aizhuang.bean.MyPost;
import sq.com.aizhuang.util.SomeUtils;
import sq.com.aizhuang.util.TimeUtils;

public class MyPostAdapter extends BaseQuickAdapter {

    /**
     * Author shared by every row; it must be non-null before the first bind, because bindPost
     * reads it with no check.
     */
    private MyPost.UserBean userBean;

    public MyPostAdapter(@Nullable List<MyPost.PostBean> data, MyPost.UserBean userBean) {
        super(R.layout.rv_home_list, data);
        this.userBean = userBean;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The cast assumes every item is a PostBean; any other type throws ClassCastException.
        bindPost(helper, (MyPost.PostBean) item);
    }

    protected void bindPost(BaseViewHolder helper, MyPost.PostBean item) {
        TextView name = helper.getView(R.id.name);
        name.setText(userBean.getUser_nicename());
        // Rank "0" is the plain style: dark name, badge v hidden, level grade shown, rank label
        // hidden, and the signature shown as is.
        if ("0".equals(userBean.getRank())) {
            name.setTextColor(ContextCompat.getColor(mContext, R.color.color_202020));
            helper.setGone(R.id.v, false)
                    .setGone(R.id.grade, true)
                    .setGone(R.id.label, false)
                    .setText(R.id.grade, userBean.getLevel())
                    .setText(R.id.sign, userBean.getSign());
        } else if ("2".equals(userBean.getRank())) {
            // Rank "2" gets an orange name with badge v and level grade. An empty signature shows
            // a not-set placeholder; otherwise the signature gets a certification prefix.
            name.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF8400));
            helper.setGone(R.id.v, true)
                    .setGone(R.id.grade, true)
                    .setGone(R.id.label, false)
                    .setText(R.id.grade, userBean.getLevel())
                    .setText(R.id.sign, SomeUtils.isEmpty(userBean.getSign()) ? "签名未设置" : ("爱撞认证：" + userBean.getSign()));
        } else {
            // Any other rank, null included, lands here: red name, badge v and rank label shown,
            // grade hidden, and the signature handled as for rank "2".
            name.setTextColor(ContextCompat.getColor(mContext, R.color.color_EB003B));
            helper.setGone(R.id.v, true)
                    .setGone(R.id.grade, false)
                    .setGone(R.id.label, true)
                    .setText(R.id.sign, SomeUtils.isEmpty(userBean.getSign()) ? "签名未设置" : ("爱撞认证：" + userBean.getSign()))
                    .setText(R.id.label, userBean.getRank_name());
        }
        TextView tvPraiseNum = helper.getView(R.id.praise_num);
        // A user_like of "1" selects the praised icon; any other value, null included, gets the
        // unpraised icon.
        if ("1".equals(item.getUser_like())) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_praised_s);
            // Bounds must be set because setCompoundDrawables draws at the drawable's current
            // bounds; without them it has zero size and does not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvPraiseNum.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_praise_s);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvPraiseNum.setCompoundDrawables(drawable, null, null, null);
        }
        SomeUtils.imageStyle(mContext, userBean.getAvatar(), helper.getView(R.id.head));
        helper.setText(R.id.title, item.getPost_title())
                .setText(R.id.time_and_area, TimeUtils.twoTimeDistance(item.getTime()) + "·" + item.getCity())
                .setText(R.id.praise_num, item.getLike_num())
                .setText(R.id.comment_num, item.getComment_num())
                .addOnClickListener(R.id.head)
                .addOnClickListener(R.id.praise_num);

        // Image URLs are pulled from the post's HTML body; at most the first three are shown.
        List<String> imgs = SomeUtils.htmlIntoImgs(item.getPost_info());
        ImageView img_1 = helper.getView(R.id.img1);
        ImageView img_2 = helper.getView(R.id.img2);
        ImageView img_3 = helper.getView(R.id.img3);
        CircleImageView head = helper.getView(R.id.head);

        SomeUtils.imageStyle(mContext, userBean.getAvatar(), head);

        // Every branch sets the visibility of all three slots, so a recycled row never keeps the
        // previous post's layout. With no images the slots are GONE and take no space. With one or
        // two images the unused slots are INVISIBLE, so the filled ones keep their places.
        if (imgs != null && imgs.size() != 0) {
            switch (imgs.size()) {
                case 1:
                    img_1.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.INVISIBLE);
                    img_3.setVisibility(View.INVISIBLE);
                    Glide.with(mContext)
                            .load(imgs.get(0))
                            .into(img_1);
                    break;
                case 2:
                    img_1.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.VISIBLE);
                    img_3.setVisibility(View.INVISIBLE);
                    Glide.with(mContext)
                            .load(imgs.get(0))
                            .into(img_1);
                    Glide.with(mContext)
                            .load(imgs.get(1))
                            .into(img_2);
                    break;
                case 3:
                    img_1.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.VISIBLE);
                    img_3.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                            .load(imgs.get(0))
                            .into(img_1);
                    Glide.with(mContext)
                            .load(imgs.get(1))
                            .into(img_2);
                    Glide.with(mContext)
                            .load(imgs.get(2))
                            .into(img_3);

                    break;
                // Four or more images fall here, and only the first three are loaded.
                default:
                    img_1.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.VISIBLE);
                    img_3.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                            .load(imgs.get(0))
                            .into(img_1);
                    Glide.with(mContext)
                            .load(imgs.get(1))
                            .into(img_2);
                    Glide.with(mContext)
                            .load(imgs.get(2))
                            .into(img_3);
                    break;
            }
        } else {
            img_1.setVisibility(View.GONE);
            img_2.setVisibility(View.GONE);
            img_3.setVisibility(View.GONE);
        }
    }
}
