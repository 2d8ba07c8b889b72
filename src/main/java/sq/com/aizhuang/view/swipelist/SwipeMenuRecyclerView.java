/*
 * Adds no behaviour of its own; both constructors only delegate to RecyclerView, so the class can
 * be declared in XML or built in code.
 */
package sq.com.aizhuang.view.swipelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 可侧滑出菜单的列表：行布局本身横向可滑（菜单在右侧），列表照常
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
