/*
 * Checks AllCircleActivity in the three modes its from extra selects. With 0 it lists every circle
 * and opens one in SkilledQuizActivity; with 2 it lists circles of type 1 and returns the one
 * picked as its result; with 1 it lists circles of type 2 and either opens or returns the pick, as
 * the click extra says. open builds the activity from an intent and waits until the first row is
 * bound, and name reads a row's type_name text. The expected counts come from the backend's
 * circles table.
 */
package sq.com.aizhuang.activity.cirlce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;

@RunWith(RobolectricTestRunner.class)
public class AllCircleActivityTest {

    @Before
    public void setUp() {
        // Only the backend wait is shared; each test builds its own activity through open, since
        // each needs a different intent.
        Wait.backend();
    }

    private static AllCircleActivity open(Intent intent) {
        AllCircleActivity activity = Robolectric.buildActivity(AllCircleActivity.class, intent).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // Both conditions are needed, because a positive item count does not by itself mean a view
        // holder is bound at position 0, which the tests read and click.
        Wait.until(() -> rv.getAdapter().getItemCount() > 0 && rv.findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    private static String name(AllCircleActivity activity, int position) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // name only works for rows that already have holders.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.type_name)).getText().toString();
    }

    @Test
    public void circleTabListsEveryCircleAndOpensOne() {
        AllCircleActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AllCircleActivity.class).putExtra("from", 0));
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        assertEquals("全部圈子", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // With from 0 no circle is filtered out, so the count equals the whole table.
        assertEquals(Backend.rows("circles").size(), rv.getAdapter().getItemCount());
        assertEquals("斯诺克", name(activity, 0));
        // last is the final adapter position: for 5 items it is 4, and the checks read the holders
        // at 3 and 4, so only the final row hides its divider.
        int last = sq.com.aizhuang.Pick.laidOut(rv).getAdapter().getItemCount() - 1;
        assertEquals(android.view.View.VISIBLE, rv.findViewHolderForAdapterPosition(last - 1).itemView.findViewById(R.id.divider).getVisibility());
        assertEquals(android.view.View.INVISIBLE, rv.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.divider).getVisibility());

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent circle = shadowOf(activity).getNextStartedActivity();
        assertEquals(SkilledQuizActivity.class.getName(), circle.getComponent().getClassName());
        // The first circle's type, id, name and image path all travel to SkilledQuizActivity as
        // String extras.
        assertEquals("1", circle.getStringExtra("type"));
        assertEquals("1", circle.getStringExtra("type_id"));
        assertEquals("斯诺克", circle.getStringExtra("type_name"));
        assertEquals("data/upload/circle1.png", circle.getStringExtra("img"));
    }

    @Test
    public void pickingForAPostOffersPostCirclesAndReturnsThePick() {
        AllCircleActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AllCircleActivity.class).putExtra("from", 2));
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        assertEquals("圈子列表", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // With from 2 only circles whose type is "1" are listed.
        assertEquals(Backend.rows("circles", "type", "1").size(), rv.getAdapter().getItemCount());

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking sets RESULT_OK with the circle's id and name and finishes, rather than starting
        // another screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("2", result.getStringExtra("type_id"));
        assertEquals("中式八球", result.getStringExtra("type_name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void questionListKeepsQaCirclesAndOpensOrReturnsAsAsked() {
        Intent into = new Intent(RuntimeEnvironment.getApplication(), AllCircleActivity.class).putExtra("from", 1).putExtra("click", "into");
        AllCircleActivity browse = open(into);
        assertEquals("问答列表", ((TextView) browse.findViewById(R.id.title)).getText().toString());
        // With from 1 only circles whose type is "2" are listed.
        assertEquals(Backend.rows("circles", "type", "2").size(), ((RecyclerView) browse.findViewById(R.id.rv)).getAdapter().getItemCount());
        assertEquals("技术问答", name(browse, 0));
        ((RecyclerView) browse.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("4", shadowOf(browse).getNextStartedActivity().getStringExtra("type_id"));

        // new Intent(into) copies the extras, and the new click value replaces "into", so this
        // activity differs from the first only in that value.
        AllCircleActivity pick = open(new Intent(into).putExtra("click", "back"));
        ((RecyclerView) pick.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // With "back" the same first row is returned as a result carrying type "2", and the
        // activity finishes.
        assertEquals("2", shadowOf(pick).getResultIntent().getStringExtra("type"));
        assertTrue(pick.isFinishing());
    }
}
