package sq.com.aizhuang;

import android.support.v7.widget.RecyclerView;

/** Test helper: the row count an adapter has announced to its observers, which is all its RecyclerView knows of. */
public final class Announced {

    private Announced() {
    }

    /** Starts counting from the adapter's present rows; read the count from the first element. */
    public static int[] count(final RecyclerView.Adapter<?> adapter) {
        // Starts from the present count. The one-element array lets the observer update a value
        // the caller still holds.
        final int[] count = {adapter.getItemCount()};
        // Range changes and moves keep the count and are not overridden. A full onChanged rereads
        // the adapter. The observer is never unregistered.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                count[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                count[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                count[0] -= itemCount;
            }
        });
        return count;
    }
}
