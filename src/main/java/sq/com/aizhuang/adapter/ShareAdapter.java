/*
 * Shows a fixed grid of share targets, each a text with an icon above it, and reports taps by
 * position. create builds the option list on every call, and both getItemCount and
 * onBindViewHolder use it, so positions map to the same order each time. Type "1" drops the
 * trailing collect option. A tap on an item's text goes to the OnItemClickListener set through
 * setOnItemClickListener, which the host must set before any tap.
 */
package sq.com.aizhuang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import sq.com.aizhuang.R;
import sq.com.aizhuang.bean.ShareOption;

public class ShareAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private String type;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ShareAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_share_button, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // The holder's adapter position picks the option: positions 0 to 4 are the five social
        // targets, and 5 is collect when present.
        ShareOption option = create().get(holder.getAdapterPosition());
        Drawable drawable = ContextCompat.getDrawable(context, option.getResId());
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        TextView tv = holder.getView(R.id.tv);
        tv.setText(option.getName());
        tv.setCompoundDrawables(null, drawable, null, null);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it matches the holder's current place.
                // The listener is called with no check, so a tap before setOnItemClickListener
                // throws NullPointerException.
                onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return create().size();
    }

    /**
     * Builds a new list on each call, with nothing cached. Type "1" gives 5 options; any other
     * value, null included, gives 6.
     */
    private ArrayList<ShareOption> create() {
        ArrayList<ShareOption> options = new ArrayList<>();
        options.add(new ShareOption("朋友圈", R.drawable.icon_share_circle));
        options.add(new ShareOption("微信", R.drawable.icon_share_weixin));
        options.add(new ShareOption("QQ", R.drawable.icon_share_qq));
        options.add(new ShareOption("QQ空间", R.drawable.icon_share_qzon));
        options.add(new ShareOption("微博", R.drawable.icon_share_weibo));
        if (!"1".equals(type)) {
            options.add(new ShareOption("收藏", R.drawable.icon_share_collect));
        }
        return options;
    }

    /**
     * Callback for a tapped option; the position indexes the order built in create.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
