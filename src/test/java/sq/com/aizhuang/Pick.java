package sq.com.aizhuang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Test helper: taps list rows and popup entries, likes a listed post, and answers the gallery or camera intent with a real image file. */
public final class Pick {

    /**
     * Numbers the image files so each call writes a new one.
     */
    private static int count;

    private Pick() {
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the view of that id in the latest popup window. */
    public static void tap(int id) {
        View view = popup().getContentView().findViewById(id);
        view.performClick();
    }

    /** The row at that adapter position, after a layout pass of the list. */
    public static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        // Only positions within the 4000 px height get a holder; others give null and throw here.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out tall enough for all its rows. */
    public static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1000, 50000);
        return rv;
    }

    /** Likes the first listed post that uid has not liked yet; waits for the stand-in's row and the row's new count. */
    public static void likePost(RecyclerView rv, String uid) {
        for (int i = 0; i < laidOut(rv).getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            TextView title = (TextView) row.findViewById(sq.com.aizhuang.R.id.title);
            List<Map<String, String>> posts = Backend.rows("posts", "post_title", title == null ? "" : title.getText().toString(), "type", "1");
            // Skips rows with no matching post and posts uid has already liked.
            if (posts.isEmpty() || !Backend.rows("likes", "uid", uid, "type", "posts", "type_id", posts.get(0).get("id")).isEmpty()) {
                continue;
            }
            TextView praise = (TextView) row.findViewById(sq.com.aizhuang.R.id.praise_num);
            // The expected count is read before the tap, so "7" becomes "8"; parseInt throws if
            // the text is not a number.
            String after = String.valueOf(Integer.parseInt(praise.getText().toString()) + 1);
            praise.performClick();
            // i changes each pass, so the lambdas below need this effectively final copy.
            int pos = i;
            // The stored like is awaited before the count, so the count check never runs ahead of
            // the backend.
            Wait.until(() -> !Backend.rows("likes", "uid", uid, "type", "posts", "type_id", posts.get(0).get("id")).isEmpty());
            // Lays out again and looks the holder up afresh, since the rebound row may be a
            // different view.
            Wait.until(() -> after.equals(((TextView) laidOut(rv).findViewHolderForAdapterPosition(pos).itemView
                    .findViewById(sq.com.aizhuang.R.id.praise_num)).getText().toString()));
            return;
        }
        throw new AssertionError("no post left to like");
    }

    /** Taps the row at that position of the list in the latest popup window. */
    public static void choose(int position) {
        row((RecyclerView) popup().getContentView().findViewById(sq.com.aizhuang.R.id.rv), position).performClick();
    }

    /** Taps the view of that id, then sets the date in the date picker it shows and confirms. */
    public static void date(int id, Activity activity, int year, int month, int day) {
        activity.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the callbacks the date set posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small PNG written to the app's cache. */
    public static File image() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + (++count) + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Answers the gallery intent the activity started last with one image. */
    public static void gallery(Activity activity) {
        // Takes the intent off the queue, so each started activity is answered once.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));
    }

    /** Answers the camera intent the activity started last: the photo is written where the picker asked. */
    public static void camera(Activity activity, File target) {
        Intent capture = shadowOf(activity).getNextStartedActivity();
        File shot = image();
        if (!shot.renameTo(target)) {
            throw new AssertionError("cannot place the photo");
        }
        // No result data: the photo already sits at target, the path the camera intent asked for.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }
}
