/*
 * Binds Course items to rv_course rows: the name, a description rendered from HTML, two count
 * fields and a cover image, with the price label shown only when the adapter's type is "1".
 */
package sq.com.aizhuang.adapter;

import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import sq.com.aizhuang.R;
import sq.com.aizhuang.bean.Course;

public class CourseAdapter extends BaseQuickAdapter<Course, BaseViewHolder> {

    private String type;

    public CourseAdapter(@Nullable List<Course> data, String type) {
        super(R.layout.rv_course, data);
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, Course item) {
        bind(helper,item);
    }

    protected void bind(BaseViewHolder helper, Course item) {
        helper.setText(R.id.title,item.getClass_name())
                .setText(R.id.content, Html.fromHtml(item.getClass_info()))
                .setText(R.id.time,item.getClass_num())
                .setText(R.id.num,item.getLook_num());

        // setGone(id, true) makes the view visible, so type "1" shows "¥" followed by the price,
        // and any other type, null included, hides it.
        if ("1".equals(type)){
            helper.setGone(R.id.price,true)
                    .setText(R.id.price,"¥"+item.getPrice());
        }else {
            helper.setGone(R.id.price,false);
        }

        // When the cover fails to load, icon_empty is shown in its place.
        Glide.with(mContext).load(item.getClass_cover()).error(R.drawable.icon_empty).into((ImageView) helper.getView(R.id.cover));
    }
}
