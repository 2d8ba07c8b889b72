package sq.com.aizhuang;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Test helper: lays a RecyclerView out on a tall screen and gives the row view at an adapter position. */
public final class Rows {

    private Rows() {
    }

    public static View row(RecyclerView rv, int position) {
        // The view is measured and laid out exactly at 1080×6000 so rows deep in the adapter get
        // bound. findViewHolderForAdapterPosition returns null for a position that was not laid
        // out, which would end in a NullPointerException here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
