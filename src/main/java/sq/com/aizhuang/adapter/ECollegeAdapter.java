/*
 * Binds a course feed of User rows, choosing each row's layout from the item's type string parsed
 * as an integer. renderUserItem first builds a duration prefix used by the course rows, then
 * switches on view type to fill in a section header, two course-card variants that differ only in
 * when the price appears, a teacher card with a subscribe label and a nested horizontal lesson
 * list, or a divider. Tapping a nested lesson starts DemoActivity with that lesson's type and id.
 */
package sq.com.aizhuang.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;

import java.util.List;
import java.util.concurrent.TimeUnit;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.bean.User;
import sq.com.aizhuang.util.SomeUtils;

public class ECollegeAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, User item) {
        renderUserItem(helper, item);
    }

    public ECollegeAdapter(@Nullable List<User> data) {
        super(data);
        setMultiTypeDelegate(new MultiTypeDelegate<User>() {
            @Override
            protected int getItemType(User user) {
                return getUserType(user);
            }

            protected int getUserType(User user) {
                // The type arrives as a string. It must be a decimal integer matching a registered
                // key, since Integer.parseInt throws NumberFormatException for anything else.
                return Integer.parseInt(user.getType());
            }
        });

        // Types 1 and 2 share the rv_course layout and differ only in the rule for showing the
        // price.
        getMultiTypeDelegate().registerItemType(0, R.layout.rv_mark)
                .registerItemType(1, R.layout.rv_course)
                .registerItemType(2, R.layout.rv_course)
                .registerItemType(3, R.layout.rv_course_subscribe)
                .registerItemType(4, R.layout.layout_divide_10);
    }

    /**
     * 渲染item
     */
    protected void renderUserItem(BaseViewHolder helper, final User item) {
        // Duration is read as seconds and turned into whole minutes, truncated. For example, "150"
        // gives 150000 ms, then 2 minutes, then "2分钟/". An empty duration leaves the prefix blank,
        // so the time text is just the lesson count.
        String time = "";
        if (!TextUtils.isEmpty(item.getDuration())) {
            long mesc = Long.parseLong(item.getDuration()) * 1000;
            time = TimeUnit.MILLISECONDS.toMinutes(mesc) + "分钟/";
        }
        switch (helper.getItemViewType()) {
        case 0:
            // The header always shows its right title and makes it clickable, whatever its text.
            helper.setGone(R.id.title_right, true)
                    .addOnClickListener(R.id.title_right)
                    .setText(R.id.title_left, item.getTitleLeft())
                    .setText(R.id.title_right, item.getTitleRight());
            break;
        case 1:
            helper.setText(R.id.title, item.getClass_name())
                    .setText(R.id.content, SomeUtils.htmlIntoText(item.getClass_info()))
                    .setText(R.id.time, time + item.getClass_num() + "节课")
                    .setText(R.id.num, item.getLook_num());
            // For type 1, the price appears only when getPos returns 1, regardless of whether a
            // price is set.
            if (1 == item.getPos()) {
                helper.setGone(R.id.price, true)
                        .setText(R.id.price, "¥" + item.getPrice());
            } else {
                helper.setGone(R.id.price, false);
            }
            Glide.with(mContext)
                    .load(item.getClass_cover())
                    .error(R.drawable.icon_empty)
                    .into(((ImageView) helper.getView(R.id.cover)));
            break;
        case 2:
            helper.setText(R.id.title, item.getClass_name())
                    .setText(R.id.content, SomeUtils.htmlIntoText(item.getClass_info()))
                    .setText(R.id.time, time + item.getClass_num() + "节课")
                    .setText(R.id.num, item.getLook_num());
            // For type 2, the price appears whenever the price string is non-empty.
            if (!TextUtils.isEmpty(item.getPrice())) {
                helper.setGone(R.id.price, true)
                        .setText(R.id.price, "¥" + item.getPrice());
            } else {
                helper.setGone(R.id.price, false);
            }
            Glide.with(mContext)
                    .load(item.getClass_cover())
                    .error(R.drawable.icon_empty)
                    .into(((ImageView) helper.getView(R.id.cover)));
            break;
        case 3:
            SomeUtils.imageStyle(mContext, item.getAvatar(), helper.getView(R.id.head));
            helper.setText(R.id.name, item.getUser_nicename())
                    .setText(R.id.info, SomeUtils.htmlIntoText(item.getReferral()));
            // Rank styling: "0" gives a dark name, no v badge and the plain sign. "2" gives an
            // orange name and the v badge. Any other rank gives a red name, the v badge and a
            // label with the rank name. Those last two show "签名未设置" for an empty sign and
            // otherwise prefix the sign with "平台认证：".
            if ("0".equals(item.getRank())) {
                helper.setGone(R.id.v, false)
                        .setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.color_202020))
                        .setGone(R.id.label, false)
                        .setText(R.id.sign, item.getSign());
            } else if ("2".equals(item.getRank())) {
                helper.setGone(R.id.v, true)
                        .setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.color_FF8400))
                        .setGone(R.id.label, false)
                        .setText(R.id.sign, SomeUtils.isEmpty(item.getSign()) ? "签名未设置" : "平台认证：" + item
                                .getSign());
            } else {
                helper.setGone(R.id.v, true)
                        .setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.color_EB003B))
                        .setGone(R.id.label, true)
                        .setText(R.id.sign, SomeUtils.isEmpty(item.getSign()) ? "签名未设置" : "平台认证：" + item
                                .getSign())
                        .setText(R.id.label, item.getRank_name());
            }
            // Only take equal to "0" counts as not subscribed; any other value, including null,
            // shows "已订阅".
            if ("0".equals(item.getTake())) {
                //没订阅
                helper.setText(R.id.scribe, "＋订阅");
            } else {
                helper.setText(R.id.scribe, "已订阅");
            }
            // The nested horizontal list gets a fresh layout manager and adapter over
            // item.getLesson() on every bind, so a recycled holder always shows the current
            // teacher's lessons.
            RecyclerView rv = helper.getView(R.id.rv_course);
            rv.setNestedScrollingEnabled(false);
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rv.setLayoutManager(manager);
            BaseQuickAdapter<User.LessonBean, BaseViewHolder> adapter = new BaseQuickAdapter<User
                    .LessonBean, BaseViewHolder>(R
                    .layout.rv_course_item, item.getLesson()) {
                @Override
                protected void convert(BaseViewHolder helper, User.LessonBean item) {
                    renderLessonItem(helper, item);
                }

                protected void renderLessonItem(BaseViewHolder helper, User.LessonBean item) {
                    helper.setText(R.id.content, item.getClass_name());
                    Glide.with(mContext)
                            .load(item.getClass_cover())
                            .into(((ImageView) helper.getView(R.id.cover)));
                    TextView textView = helper.getView(R.id.state);
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                    textView.setText(item.getTime());
                }
            };
            rv.setAdapter(adapter);
            // The listener reads the lesson from the captured item, so the position indexes this
            // teacher's lessons. It passes from=12 together with the lesson's type and id.
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    mContext.startActivity(new Intent(mContext, DemoActivity.class)
                            .putExtra("from", 12)
                            .putExtra("type", item.getLesson().get(position).getType())
                            .putExtra("lesson_id", item.getLesson().get(position).getId()));
                }
            });
            break;
        // The divider row has nothing to bind.
        case 4:
            break;
        }
    }
}
