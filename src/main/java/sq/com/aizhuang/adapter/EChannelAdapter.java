/*
 * Binds a mixed feed of EChannel rows to one list, choosing each row's layout from the item's
 * numeric type (0 to 6) through a MultiTypeDelegate set up in the constructor. convert passes
 * every row to renderChannelItem, which switches on that view type to fill in a section header, a
 * paged grid of screens with a strip of cursor dots, a live entry, teaching and game cards showing
 * one or two entries, or an expand/collapse footer. Views registered with addOnClickListener
 * report taps through the base adapter's child-click callback, while the nested screen grid starts
 * ScreensActivity itself. The field num is state shared between the pager row's binding and its
 * page-change listener.
 */
package sq.com.aizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;

import java.util.ArrayList;
import java.util.List;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.home.ScreensActivity;
import sq.com.aizhuang.bean.EChannel;
import sq.com.aizhuang.util.SomeUtils;
import sq.com.aizhuang.util.TimeUtils;

public class EChannelAdapter extends BaseQuickAdapter<EChannel, BaseViewHolder> {

    /**
     * Index of the cursor dot that is currently enabled in the pager row. It is reset to 0 each
     * time that row is bound, and the page listener updates it so the previous dot can be switched
     * off.
     */
    private int num = 0;

    @Override
    protected void convert(BaseViewHolder helper, EChannel item) {
        renderChannelItem(helper, item);
    }

    public EChannelAdapter(@Nullable List<EChannel> data) {
        super(data);
        // The view type is read straight from EChannel.getType, so every item's type must be one
        // of the keys registered below, or no layout is found for it.
        setMultiTypeDelegate(new MultiTypeDelegate<EChannel>() {
            @Override
            protected int getItemType(EChannel channel) {
                return getChannelType(channel);
            }

            protected int getChannelType(EChannel channel) {
                return channel.getType();
            }
        });

        // These keys must match the cases in renderChannelItem's switch, so a new row kind needs
        // both a registration here and a case there.
        getMultiTypeDelegate()
                .registerItemType(0, R.layout.rv_mark)
                .registerItemType(1, R.layout.rv_view_pager)
                .registerItemType(2, R.layout.layout_divide_10)
                .registerItemType(3, R.layout.rv_living)
                .registerItemType(4, R.layout.rv_classic_teaching)
                .registerItemType(5, R.layout.rv_classic_game)
                .registerItemType(6, R.layout.rv_laod_more);
    }

    /**
     * 渲染item
     */
    protected void renderChannelItem(final BaseViewHolder helper, final EChannel item) {
        switch (helper.getItemViewType()) {
        case 0:
            helper.setText(R.id.title_left, item.getLeftMark());
            // In this holder, setGone(id, false) removes the view from layout and true shows it.
            // An empty right mark hides the right title.
            if (TextUtils.isEmpty(item.getRightMark())) {
                helper.setGone(R.id.title_right, false);
            } else {
                // The view is shown again explicitly because holders are recycled, and an earlier
                // bind may have hidden it.
                helper.setVisible(R.id.title_right, true)
                        .setText(R.id.title_right, item.getRightMark())
                        .addOnClickListener(R.id.title_right);
            }
            break;
        case 1:
            //homepage hot 推荐
            final ArrayList<View> viewPagerViews = new ArrayList<>();
            final ViewPager rvViewPager = helper.getView(R.id.vPager);
            final LinearLayout mCursorLayout = helper.getView(R.id.ll_cursor);
            // Dots from a previous bind of this recycled holder are cleared first; otherwise each
            // rebind would append another set.
            mCursorLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Pages hold six screens each, and the page count rounds up. For example, 14 screens
            // give ceil(2.33) = 3 pages covering indices 0–5, 6–11 and 12–13. An empty list gives
            // no pages and no dots.
            double number = item.getScreens().size() / 6.0;
            for (int i = 0; i < Math.ceil(number); i++) {
                View view = inflater.inflate(R.layout.layout_hot, null);
                RecyclerView rvHot = view.findViewById(R.id.rv);
                // Three columns with six screens per page make each page two rows of three.
                GridLayoutManager manager = new GridLayoutManager(mContext, 3);
                rvHot.setNestedScrollingEnabled(false);
                rvHot.setLayoutManager(manager);
                List<EChannel.Screen> mList;
                int position = i * 6;
                int end = position + 6;
                // The last, partial page takes the remainder. When the first page is already
                // partial (fewer than six screens in total), the whole list is used instead of a
                // sublist.
                if (end > item.getScreens().size()) {
                    mList = i == 0 ? item.getScreens() : item.getScreens().subList(position, item.getScreens().size());
                } else {
                    mList = item.getScreens().subList(position, end);
                }
                BaseQuickAdapter<EChannel.Screen, BaseViewHolder> adapter = new BaseQuickAdapter<EChannel.Screen, BaseViewHolder>(
                        R.layout.rv_screen, mList) {
                    @Override
                    protected void convert(BaseViewHolder helper, EChannel.Screen item) {
                        renderScreenItem(helper, item);
                    }

                    protected void renderScreenItem(BaseViewHolder helper, EChannel.Screen item) {
                        helper.setText(R.id.title, item.getName());
                        // The cover is appended to a fixed host prefix, so getCover is expected to
                        // return a relative path.
                        Glide.with(mContext.getApplicationContext()).load("http://www.media-host.example/" + item.getCover())
                                .into((ImageView) helper.getView(R.id.cover));
                    }

                };
                rvHot.setAdapter(adapter);
                // The click looks up the screen in this page's own mList, so the page-relative
                // position maps to the right screen, whose id is passed to ScreensActivity.
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        mContext.startActivity(new Intent(mContext, ScreensActivity.class)
                                .putExtra("id", mList.get(position).getId()));
                    }
                });
                viewPagerViews.add(view);
                // One dot per page, sized 20×5 in raw pixels with a 10 px gap before every dot
                // except the first. Every dot starts disabled, and the selector background draws
                // the enabled one differently.
                View v = new View(mContext);
                v.setBackgroundResource(R.drawable.selector_home_cursor);
                v.setEnabled(false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 5);
                if (i != 0) {
                    params.leftMargin = 10;
                }
                mCursorLayout.addView(v, params);
            }
            // The first dot is enabled to match page 0. The null check covers the empty case where
            // no pages or dots were created.
            if (mCursorLayout.getChildAt(0) != null) {
                mCursorLayout.getChildAt(0).setEnabled(true);
            }
            num = 0;
            rvViewPager.setAdapter(new MyHomePagerAdapter(viewPagerViews));
            // On a page change, the dot at num is disabled and the new page's dot is enabled. For
            // example, moving from page 0 to page 2 turns off dot 0, turns on dot 2 and sets num
            // to 2.
            rvViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    mCursorLayout.getChildAt(num).setEnabled(false);
                    mCursorLayout.getChildAt(position).setEnabled(true);
                    num = position;
                }

                @Override
                public void onPageScrolled(int position, float poffset, int poffsetpixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            break;
        // The divider layout has nothing to bind.
        case 2:
            break;
        case 3:
            // In a live row, the time shows as a distance computed by TimeUtils from the item's
            // time, and the divider is hidden.
            helper.setText(R.id.time, TimeUtils.twoTimeDistance(item.getTime()))
                    .setText(R.id.name, item.getUser_nicename())
                    .setText(R.id.grade, item.getLevel())
                    .setText(R.id.content, item.getLive_name())
                    .setText(R.id.num, item.getUserCount())
                    .setGone(R.id.divider, false)
                    .addOnClickListener(R.id.head);
            SomeUtils.imageStyle(mContext.getApplicationContext(), item.getAvatar(), helper.getView(R.id.head));
            // The live cover is applied as the background of the cover view through a custom
            // ViewTarget, using the drawable's current frame, rather than loaded as an image
            // source.
            Glide.with(mContext.getApplicationContext()).load("http://www.media-host.example/" + item.getLive_cover())
                    .into(new ViewTarget<View, GlideDrawable>(helper.getView(R.id.cover)) {
                        @Override
                        public void onResourceReady(GlideDrawable
                                resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            getView().setBackground(resource.getCurrent());
                        }
                    });
            break;
        case 4:
            // Rank drives styling. "0" gives a dark name, no v badge, the grade shown and the sign
            // unchanged. "2" gives an orange name, the v badge and the grade. Any other rank gives
            // a red name, the v badge, and the rank name shown as a label in place of the grade.
            if ("0".equals(item.getRank())) {
                helper.setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.color_202020))
                        .setText(R.id.name, item.getUser_name())
                        .setGone(R.id.v, false)
                        .setGone(R.id.grade, true)
                        .setGone(R.id.label, false)
                        .setText(R.id.grade, item.getLevel())
                        .setText(R.id.sign, item.getSign())
                        .addOnClickListener(R.id.head);
            } else if ("2".equals(item.getRank())) {
                // For non-zero ranks, an empty sign shows the "签名未设置" placeholder; otherwise the
                // sign is shown after the "平台认证：" prefix.
                helper.setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.color_FF8400))
                        .setGone(R.id.v, true)
                        .setText(R.id.name, item.getUser_name())
                        .setGone(R.id.grade, true)
                        .setGone(R.id.label, false)
                        .addOnClickListener(R.id.head)
                        .setText(R.id.grade, item.getLevel())
                        .setText(R.id.sign, SomeUtils.isEmpty(item.getSign()) ? "签名未设置" : "平台认证：" + item.getSign());
            } else {
                helper.setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.color_EB003B))
                        .setGone(R.id.v, true)
                        .setText(R.id.name, item.getUser_name())
                        .setGone(R.id.grade, false)
                        .setGone(R.id.label, true)
                        .addOnClickListener(R.id.head)
                        .setText(R.id.sign, SomeUtils.isEmpty(item.getSign()) ? "签名未设置" : "平台认证：" + item.getSign())
                        .setText(R.id.label, item.getRank_name());
            }
            SomeUtils.imageStyle(mContext.getApplicationContext(), item.getAvatar(), helper.getView(R.id.head));
            // Exactly one teaching entry hides the second slot. Any other size reads entries 0 and
            // 1 and shows only those two, so this branch needs at least two entries.
            if (item.getTeaching().size() == 1) {
                helper.addOnClickListener(R.id.more)
                        .setText(R.id.title1, item.getTeaching().get(0).getTitle())
                        .addOnClickListener(R.id.title1)
                        .addOnClickListener(R.id.cover1)
                        .setText(R.id.time1, item.getTeaching().get(0).getTimeX())
                        .setGone(R.id.cover2, false)
                        .setGone(R.id.time2, false)
                        .setGone(R.id.title2, false);
                // Teaching covers are loaded from getCover as given, without the host prefix used
                // for screens and live covers.
                Glide.with(mContext.getApplicationContext()).load(item.getTeaching().get(0).getCover())
                        .into(((ImageView) helper.getView(R.id.cover1)));
            } else {
                helper.addOnClickListener(R.id.more)
                        .setGone(R.id.cover2, true)
                        .setGone(R.id.time2, true)
                        .setGone(R.id.title2, true)
                        .setText(R.id.title1, item.getTeaching().get(0).getTitle())
                        .setText(R.id.title2, item.getTeaching().get(1).getTitle())
                        .addOnClickListener(R.id.title1)
                        .addOnClickListener(R.id.cover1)
                        .addOnClickListener(R.id.cover2)
                        .addOnClickListener(R.id.title2)
                        .setText(R.id.time1, item.getTeaching().get(0).getTimeX())
                        .setText(R.id.time2, item.getTeaching().get(1).getTimeX());
                Glide.with(mContext.getApplicationContext()).load(item.getTeaching().get(0).getCover())
                        .into(((ImageView) helper.getView(R.id.cover1)));
                Glide.with(mContext.getApplicationContext()).load(item.getTeaching().get(1).getCover())
                        .into(((ImageView) helper.getView(R.id.cover2)));
            }
            break;
        case 5:
            // Game rows follow the same one-or-two-slot pattern as teaching rows, over getList,
            // and also set the section title in content.
            if (item.getList().size() == 1) {
                helper.addOnClickListener(R.id.more)
                        .setText(R.id.content, item.getTitle())
                        .setText(R.id.title1, item.getList().get(0).getTitle())
                        .addOnClickListener(R.id.title1)
                        .addOnClickListener(R.id.cover1)
                        .setText(R.id.time1, item.getList().get(0).getTimeX())
                        .setGone(R.id.cover2, false)
                        .setGone(R.id.time2, false)
                        .setGone(R.id.title2, false);
                Glide.with(mContext.getApplicationContext()).load(item.getList().get(0).getCover())
                        .into(((ImageView) helper.getView(R.id.cover1)));
            } else {
                helper.addOnClickListener(R.id.more)
                        .setGone(R.id.cover2, true)
                        .setGone(R.id.time2, true)
                        .setGone(R.id.title2, true)
                        .setText(R.id.content, item.getTitle())
                        .setText(R.id.title1, item.getList().get(0).getTitle())
                        .setText(R.id.title2, item.getList().get(1).getTitle())
                        .addOnClickListener(R.id.title1)
                        .addOnClickListener(R.id.title2)
                        .addOnClickListener(R.id.cover1)
                        .addOnClickListener(R.id.cover2)
                        .setText(R.id.time1, item.getList().get(0).getTimeX())
                        .setText(R.id.time2, item.getList().get(1).getTimeX());
                Glide.with(mContext.getApplicationContext()).load(item.getList().get(0).getCover())
                        .into(((ImageView) helper.getView(R.id.cover1)));
                Glide.with(mContext.getApplicationContext()).load(item.getList().get(1).getCover())
                        .into(((ImageView) helper.getView(R.id.cover2)));
            }
            break;
        case 6:
            TextView textView = helper.getView(R.id.title);
            // When isLoad is true, the section is treated as expanded and the footer offers "收起"
            // with an up arrow; otherwise it offers "展开更多" with a down arrow.
            if (item.isLoad()) {
                textView.setText("收起");
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_drop_up);
                // setCompoundDrawables draws a drawable using the bounds already set on it, so the
                // bounds must be set to the drawable's size first, or nothing appears.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, drawable, null);
            } else {
                textView.setText("展开更多");
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_drop_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, drawable, null);
            }
            break;
        }
    }

}
