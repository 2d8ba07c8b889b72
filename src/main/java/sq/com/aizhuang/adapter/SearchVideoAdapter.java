/*
 * Binds video search results into rv_search_video rows. convert casts each item to Videos, and
 * bindVideo loads the cover, falling back to icon_empty when Glide fails. It then sets the title,
 * the time and the look count followed by a click suffix.
 */
package sq.com.aizhuang.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import sq.com.aizhuang.R;
import sq.com.aizhuang.bean.Videos;

public class SearchVideoAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindVideo(helper, (Videos) item);
    }

    public SearchVideoAdapter(@Nullable List data) {
        super(R.layout.rv_search_video, data);
    }

    protected void bindVideo(BaseViewHolder helper, Videos item) {

        Glide.with(mContext)
                .load(item.getClass_cover())
                .error(R.drawable.icon_empty)
                .into((ImageView) helper.getView(R.id.cover));
        helper.setText(R.id.title, item.getClass_name())
                .setText(R.id.time, item.getTime())
                .setText(R.id.click_num, item.getLook_num() + "点击");
    }
}
