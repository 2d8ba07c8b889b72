/*
 * Shows official referral items in one of three row layouts, chosen by how many comma-separated
 * cover paths each item has. The constructor installs a MultiTypeDelegate that maps each item to a
 * view type from 0 to 3 and registers a layout for each type. BaseQuickAdapter then calls convert,
 * which passes the item to bindRefer to fill the author block, title, time, distance and the
 * covers for that type. The imgs field is shared: the delegate writes it while picking a type, and
 * bindRefer overwrites it from its own item before reading it.
 */
package sq.com.aizhuang.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;

import java.util.List;

import sq.com.aizhuang.R;
import sq.com.aizhuang.bean.OfficialRefer;
import sq.com.aizhuang.util.SomeUtils;
import sq.com.aizhuang.util.TimeUtils;

public class OfficialReferAdapter extends BaseQuickAdapter {

    /**
     * Split cover paths of whichever item was last typed or bound; bindRefer reads it only right
     * after recomputing it.
     */
    private String[] imgs;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindRefer(helper, (OfficialRefer) item);
    }

    public OfficialReferAdapter(@Nullable List data) {
        super(data);
        setMultiTypeDelegate(new MultiTypeDelegate<OfficialRefer>() {
            @Override
            protected int getItemType(OfficialRefer entity) {
                return resolveItemType(entity);
            }

            protected int resolveItemType(OfficialRefer entity) {
                // An empty cover gives type 0. Otherwise the paths are split on commas and capped
                // at 3. For example, "a.jpg,b.jpg" becomes "a.jpg,b.jpg,", splits into two entries
                // because Java drops trailing empty strings, and gives type 2; four paths give
                // type 3.
                if (TextUtils.isEmpty(entity.getCover())) {
                    return 0;
                } else {
                    imgs = (entity.getCover() + ",").split(",");
                    return Math.min(imgs.length, 3);
                }
            }
        });
        // Types 0 and 1 share the single-cover layout; bindRefer hides the cover view for type 0.
        getMultiTypeDelegate()
                .registerItemType(0, R.layout.rv_official_refer)
                .registerItemType(1, R.layout.rv_official_refer)
                .registerItemType(2, R.layout.rv_official_refer_two)
                .registerItemType(3, R.layout.rv_official_refer_three);
    }

    protected void bindRefer(BaseViewHolder helper, OfficialRefer referBean) {

        SomeUtils.imageStyle(mContext, referBean.getAvatar(), helper.getView(R.id.head));
        helper.setText(R.id.title, referBean.getTitle())
                .setText(R.id.time_and_area, TimeUtils.twoTimeDistance(referBean.getTime()) + "·" + referBean.getCity())
                .setText(R.id.tv_distance, referBean.getDistance() + "Km")
                .addOnClickListener(R.id.head);

        TextView name = helper.getView(R.id.name);
        name.setText(referBean.getUser_nicename());

        // Same rank scheme as the post list: "0" is plain with badge and label hidden, "2" is
        // orange with the badge, and any other value is red with the badge and rank label. Ranks
        // other than "0" show the placeholder or prefixed signature.
        if ("0".equals(referBean.getRank())) {
            name.setTextColor(ContextCompat.getColor(mContext, R.color.color_202020));
            helper.setGone(R.id.v, false)
                    .setGone(R.id.label, false)
                    .setText(R.id.sign, referBean.getSign());
        } else if ("2".equals(referBean.getRank())) {
            name.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF8400));
            helper.setGone(R.id.v, true)
                    .setGone(R.id.label, false)
                    .setText(R.id.sign, SomeUtils.isEmpty(referBean.getSign()) ? "签名未设置" : ("爱撞认证：" + referBean.getSign()));
        } else {
            name.setTextColor(ContextCompat.getColor(mContext, R.color.color_EB003B));
            helper.setGone(R.id.v, true)
                    .setGone(R.id.label, true)
                    .setText(R.id.sign, SomeUtils.isEmpty(referBean.getSign()) ? "签名未设置" : ("爱撞认证：" + referBean.getSign()))
                    .setText(R.id.label, referBean.getRank_name());
        }

        // Recomputed here because the delegate may have written another item's split since this
        // item was typed. The view type limits which indexes are read, so index 1 or 2 is reached
        // only when the split produced that many entries.
        imgs = (referBean.getCover() + ",").split(",");
        switch (helper.getItemViewType()) {
            // Type 0 hides the cover, so the single-cover layout shows text only.
            case 0:
                helper.setGone(R.id.cover, false);
                break;
            case 1:
                // Cover entries are relative paths, loaded under a fixed host prefix.
                Glide.with(mContext)
                        .load("http://www.media.example/" + imgs[0])
                        .into((ImageView) helper.getView(R.id.cover));
                break;
            case 2:
                Glide.with(mContext)
                        .load("http://www.media.example/" + imgs[0])
                        .into((ImageView) helper.getView(R.id.cover1));
                Glide.with(mContext)
                        .load("http://www.media.example/" + imgs[1])
                        .into((ImageView) helper.getView(R.id.cover2));
                break;
            case 3:
                helper.setGone(R.id.line1, true)
                        .setGone(R.id.line2, false);
                Glide.with(mContext)
                        .load("http://www.media.example/" + imgs[0])
                        .into((ImageView) helper.getView(R.id.cover1));
                Glide.with(mContext)
                        .load("http://www.media.example/" + imgs[1])
                        .into((ImageView) helper.getView(R.id.cover2));
                Glide.with(mContext)
                        .load("http://www.media.example/" + imgs[2])
                        .into((ImageView) helper.getView(R.id.cover3));
                break;
        }

    }
}
