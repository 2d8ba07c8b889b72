/*
 * Binds User items to rows holding an avatar, a name, a bio, a subscribe button and a horizontal
 * strip of that user's lessons. The rank string picks the badge, name color, label and signature
 * format, and take picks the button text. Each bind builds a fresh inner adapter over the user's
 * lesson list, so a recycled row always shows the current item's lessons. Taps on the button go to
 * the adapter's child-click listener rather than being handled here.
 */
package sq.com.aizhuang.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import sq.com.aizhuang.R;
import sq.com.aizhuang.bean.User;
import sq.com.aizhuang.util.SomeUtils;

public class ECourseSubscribeAdapter extends BaseQuickAdapter<User,BaseViewHolder> {

    public ECourseSubscribeAdapter(@Nullable List data) {
        super(R.layout.rv_course_subscribe, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, User item) {
        bind(helper,item);
    }

    protected void bind(BaseViewHolder holder, User bean) {
        SomeUtils.imageStyle(mContext,bean.getAvatar(), holder.getView(R.id.head));
        holder.setText(R.id.name,bean.getUser_nicename())
                .addOnClickListener(R.id.scribe)
                .setText(R.id.info, SomeUtils.htmlIntoText(bean.getReferral()));

        // Rank "0" hides badge and label and shows the signature unchanged. "2" shows the badge
        // with an orange name and no label. Any other rank, null included, shows badge and label
        // with a red name and the rank name. For every rank except "0", an empty signature becomes
        // "签名未设置".
        if ("0".equals(bean.getRank())){
            holder.setGone(R.id.v,false)
                    .setTextColor(R.id.name, ContextCompat.getColor(mContext,R.color.color_202020))
                    .setGone(R.id.label,false)
                    .setText(R.id.sign,bean.getSign());
        } else if ("2".equals(bean.getRank())){
            holder.setGone(R.id.v,true)
                    .setTextColor(R.id.name, ContextCompat.getColor(mContext,R.color.color_FF8400))
                    .setGone(R.id.label,false)
                    .setText(R.id.sign,SomeUtils.isEmpty(bean.getSign())?"签名未设置":"爱撞认证："+bean.getSign());
        } else {
            holder.setGone(R.id.v,true)
                    .setTextColor(R.id.name, ContextCompat.getColor(mContext,R.color.color_EB003B))
                    .setGone(R.id.label,true)
                    .setText(R.id.sign,SomeUtils.isEmpty(bean.getSign())?"签名未设置":"爱撞认证："+bean.getSign())
                    .setText(R.id.label,bean.getRank_name());
        }

        // Only "0" counts as not subscribed; any other value, null included, shows the subscribed
        // text.
        if ("0".equals(bean.getTake())){
            holder.setText(R.id.scribe,"＋订阅");
        }else {
            holder.setText(R.id.scribe,"已订阅");
        }

        RecyclerView rv = holder.getView(R.id.rv_course);
        // With nested scrolling off, the inner horizontal list does not take over the outer list's
        // scrolling.
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(manager);
        rv.setAdapter(new BaseQuickAdapter<User.LessonBean,BaseViewHolder>(R.layout.rv_course_item, bean.getLesson()){
            @Override
            protected void convert(BaseViewHolder helper, User.LessonBean item) {
                bindLesson(helper,item);
            }

            protected void bindLesson(BaseViewHolder holder, User.LessonBean bean) {
                holder.setText(R.id.content,bean.getClass_name());

                Glide.with(mContext).load(bean.getClass_cover()).into((ImageView) holder.getView(R.id.cover));

                // The time color is set again on every bind because row views are recycled.
                TextView state = holder.getView(R.id.state);
                state.setTextColor(ContextCompat.getColor(mContext,R.color.color_666666));
                state.setText(bean.getTime());
            }
        });
    }
}
