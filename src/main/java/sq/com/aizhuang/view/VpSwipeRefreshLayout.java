/*
 * Pull-to-refresh container that stops intercepting a gesture once it judges the gesture
 * horizontal. A nested horizontally scrolling child, such as a ViewPager, then keeps the rest of
 * that swipe.
 */
package sq.com.aizhuang.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 内含ViewPager的下拉刷新：横向滑动交给ViewPager
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX, startY;
    private boolean pagerDragging;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                // Each gesture starts undecided; the flag lasts only until UP or CANCEL.
                pagerDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged horizontal, it is never intercepted for the rest of its
                // course, even if it turns vertical.
                if (pagerDragging) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // Horizontal means past the touch slop and more sideways than vertical. With a
                // slop of 8, dx 20 and dy 5 hands the gesture off, while dx 20 and dy 30 stays
                // with the refresh logic.
                if (dx > touchSlop && dx > dy) {
                    pagerDragging = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pagerDragging = false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
