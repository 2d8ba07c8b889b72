/*
 * Binds gym search results into rv_search_ballgym rows. convert casts each item to SearchBallGym,
 * and bindGym loads the cover from a host prefix plus the relative path. It then fills the name,
 * address, star rating, hourly fee, distance in km and the league badge.
 */
package sq.com.aizhuang.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import sq.com.aizhuang.R;
import sq.com.aizhuang.bean.SearchBallGym;

public class SearchBallGymAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindGym(helper, (SearchBallGym) item);
    }

    public SearchBallGymAdapter(@Nullable List data) {
        super(R.layout.rv_search_ballgym, data);
    }

    protected void bindGym(BaseViewHolder helper, SearchBallGym item) {
        Glide.with(mContext)
                .load("http://www.media.example/" + item.getRoom_cover())
                .into((ImageView) helper.getView(R.id.cover));
        helper.setText(R.id.title, item.getRoom_name())
                .setText(R.id.location, item.getRoom_address())
                .setRating(R.id.ratingbar, Float.parseFloat(item.getLike()))
                .setText(R.id.fee, "¥ " + item.getRoom_money() + "/时")
                .setText(R.id.distance, item.getDistance() + "Km");
        // Only an alliance value of "1" shows the league badge; the else branch hides it again so
        // a recycled row does not keep it.
        if ("1".equals(item.getAlliance())) {
            helper.setGone(R.id.is_league, true);
        } else {
            helper.setGone(R.id.is_league, false);
        }
    }
}
