/*
 * Binds each live stream to an rv_living row with its relative time, host name, level, stream
 * title, viewer count and avatar. It then loads the cover image through a custom Glide target and
 * sets it as the background of the cover view.
 */
package sq.com.aizhuang.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import sq.com.aizhuang.R;
import sq.com.aizhuang.bean.Live;
import sq.com.aizhuang.util.SomeUtils;
import sq.com.aizhuang.util.TimeUtils;

public class LiveAdapter extends BaseQuickAdapter<Live, BaseViewHolder> {

    public LiveAdapter(@Nullable List<Live> data) {
        super(R.layout.rv_living, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Live item) {
        fillLiveItem(helper, item);
    }

    protected void fillLiveItem(BaseViewHolder helper, final Live item) {
        helper.setText(R.id.time, TimeUtils.twoTimeDistance(item.getTime()))
                .setText(R.id.name, item.getUser_nicename())
                .setText(R.id.grade, item.getLevel())
                .setText(R.id.content, item.getLive_name())
                .setText(R.id.num, item.getUserCount());
        SomeUtils.imageStyle(mContext.getApplicationContext(), item.getAvatar(), helper.getView(R.id.head));
        //封面
        Glide.with(mContext.getApplicationContext())
                .load("http://www.media-host.example/" + item.getLive_cover())
                .into(new ViewTarget<View, GlideDrawable>(helper.getView(R.id.cover)) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        this.view.setBackground(resource.getCurrent());
                    }
                });
    }
}
