/*
 * Binds each reply in a question thread to an rv_interlocution_comment row. convert passes every
 * item to fillCommentItem, which fills the avatar, text, level, time and place and the like icon.
 * It also registers child clicks for adopt, praise, avatar and the nested reply count. It then
 * decides which owner, adopt and adopted markers show, from the isPost flag fixed at construction
 * plus the item's me, building_owner, accept and state strings. A nested reply block appears only
 * when the item's back record has a non-empty id.
 */
package sq.com.aizhuang.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import sq.com.aizhuang.R;
import sq.com.aizhuang.bean.InterlocutorComment;
import sq.com.aizhuang.util.SomeUtils;
import sq.com.aizhuang.util.TimeUtils;

public class InterLocutionCommentAdapter extends BaseQuickAdapter<InterlocutorComment, BaseViewHolder> {
    /**
     * isPost is assigned only here and is read for every row.
     */
    public InterLocutionCommentAdapter(@Nullable List<InterlocutorComment> data, boolean isPost) {
        super(R.layout.rv_interlocution_comment, data);
        this.isPost = isPost;
    }

    @Override
    protected void convert(BaseViewHolder helper, InterlocutorComment item) {
        fillCommentItem(helper, item);
    }


    //是否为发布者查看
    private boolean isPost;

    //填充回复列表数据
    protected void fillCommentItem(BaseViewHolder helper, InterlocutorComment item) {
        //头像
        ImageView head = helper.getView(R.id.head);
        SomeUtils.imageStyle(mContext, item.getAvatar(),head);
        //内容
        helper.setText(R.id.content, item.getContent())
        //昵称
                .setText(R.id.name, item.getUser_nicename())
                .setText(R.id.grade, item.getLevel())
        //评论时间和地点
                .setText(R.id.time_and_area, TimeUtils.twoTimeDistance(item.getTime())+"·"+item.getCity())
        //采纳点击
                .addOnClickListener(R.id.iv_adapt)
        //喜欢人数
                .setText(R.id.praise_num, item.getLikecount())
        //喜欢点击
                .addOnClickListener(R.id.praise_num)
        //头像点击
                .addOnClickListener(R.id.head)
        //楼中楼回复点击
                .addOnClickListener(R.id.comment_num);
        //是否喜欢
        TextView praiseNum = helper.getView(R.id.praise_num);
        // Only "1" counts as liked. Bounds are set before setCompoundDrawables because that call
        // uses the drawable's existing bounds.
        if ("1".equals(item.getLike())) {
            Drawable drawable= ContextCompat.getDrawable(mContext, R.drawable.icon_praised_s);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            praiseNum.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable= ContextCompat.getDrawable(mContext, R.drawable.icon_praise_s);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            praiseNum.setCompoundDrawables(drawable, null, null, null);
        }
        //根据用户类型显示认证标识
        if ("0".equals(item.getRank())) {
            helper.setGone(R.id.v, false);
        } else {
            helper.setGone(R.id.v, true);
        }

        //发布者
        if (isPost) {
            //采纳点击隐藏、被采纳隐藏
            helper
                    .setGone(R.id.iv_adapt, false)
                    .setGone(R.id.adapted, false);
            if ("1".equals(item.getMe())) {
                helper.setGone(R.id.isOwner, true);
            } else {
                helper.setGone(R.id.isOwner, false);
            }
        } else {
            //回复人
            if("1".equals(item.getMe())) {
                //是自己的回复
                //采纳点击隐藏
                //被采纳隐藏
                helper
                        .setGone(R.id.isOwner, true)
                        .setGone(R.id.iv_adapt, false)
                        .setGone(R.id.adapted, false);
            } else {
                helper.setGone(R.id.isOwner, false);
                //查看他人回复
                //根据是否是当前用户发布的帖子
                if ("1".equals(item.getBuilding_owner())) {
                    if ("0".equals(item.getAccept())) {
                        //采纳点击显示、被采纳隐藏
                        helper
                                .setGone(R.id.iv_adapt, true)
                                .setGone(R.id.adapted, false);
                    } else {
                        //采纳点击隐藏、根据状态显示被采纳图片
                        helper.setGone(R.id.iv_adapt, false);
                        if ("0".equals(item.getState())) {
                            //被采纳隐藏
                            helper.setGone(R.id.adapted, false);
                        } else {
                            //被采纳显示
                            helper.setGone(R.id.adapted, true);
                        }
                    }
                } else {
                    //采纳点击隐藏
                    helper.setGone(R.id.iv_adapt, false);
                    if ("0".equals(item.getAccept())) {
                        //不显示采纳
                        helper.setGone(R.id.adapted, false);
                    } else {
                        if ("0".equals(item.getState())) {
                            //被采纳隐藏
                            helper.setGone(R.id.adapted, false);
                        } else {
                            //被采纳显示
                            helper.setGone(R.id.adapted, true);
                        }
                    }
                }
            }
        }
        //楼中楼回复
        InterlocutorComment.BackBean back = item.getBack();
        if (TextUtils.isEmpty(back.getId())) {
            helper.setGone(R.id.rl_back, false);
        } else {
            helper.setGone(R.id.rl_back, true)
                    .setText(R.id.back_name, back.getUser_nicename())
                    .setText(R.id.back_grade, back.getLevel())
                    .setText(R.id.back_content, back.getContent());
            // The nested owner marker follows the nested reply's own me flag, independent of the
            // outer row.
            if ("1".equals(back.getMe())) {
                helper.setGone(R.id.back_isOwner, true);
            } else {
                helper.setGone(R.id.back_isOwner, false);
            }
        }
    }
}
