/*
 * Binds recommended users into rv_recommand_follow rows. convert casts each item to User, and
 * bindUser sets the nickname and loads the avatar into the round head view through
 * SomeUtils.imageStyle.
 */
package sq.com.aizhuang.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import sq.com.aizhuang.R;
import sq.com.aizhuang.bean.User;
import sq.com.aizhuang.util.SomeUtils;

public class RecommandAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be User instances; anything else throws ClassCastException.
        bindUser(helper, (User) item);
    }

    public RecommandAdapter(@Nullable List data) {
        super(R.layout.rv_recommand_follow, data);
    }

    protected void bindUser(BaseViewHolder helper, User item) {
        helper.setText(R.id.tv, item.getUser_nicename());
        CircleImageView head = helper.getView(R.id.head);
        SomeUtils.imageStyle(mContext,item.getAvatar(),head);
    }
}
