package sq.com.aizhuang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import sq.com.aizhuang.net.RequesrQueueInstace;

/** Test helper: starts the backend stand-in and idles the main looper until a condition holds. */
public final class Wait {

    private Wait() {
    }

    /** Starts the stand-in; drops the answers an earlier test still waits for, and Glide's singletons, which a static
     *  keeps bound to an earlier test's application. */
    public static void backend() {
        Backend.start();
        RequesrQueueInstace.getInstance(RuntimeEnvironment.getApplication()).cancelAll(request -> true);
        // Nulling these statics makes Glide build its singletons again on next use, for the
        // current application.
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        ReflectionHelpers.setStaticField(DiskLruCacheWrapper.class, "wrapper", null);
    }

    /** Holds the request queue while {@code held} runs, then lets the answers through and waits until {@code count}
     *  requests whose URL contains {@code part} have finished. */
    public static void answersAfter(Runnable held, String part, int count) {
        RequestQueue queue = RequesrQueueInstace.getInstance(RuntimeEnvironment.getApplication());
        // This is a one-element array because the lambda may only capture effectively final
        // locals.
        int[] finished = {0};
        // Only URLs containing part are counted, so unrelated requests that finish do not move the
        // count.
        RequestQueue.RequestFinishedListener<Object> listener = request -> finished[0] += request.getUrl().contains(part) ? 1 : 0;
        queue.addRequestFinishedListener(listener);
        // The queue is stopped before held runs so the requests it issues are queued but not
        // answered until held has returned.
        queue.stop();
        try {
            held.run();
        } finally {
            // The queue is restarted in finally so a held that throws does not leave it stopped
            // for the rest of the test.
            queue.start();
        }
        try {
            // This waits for exactly count finishes. One finish too many means the condition never
            // holds, and the wait times out.
            until(() -> finished[0] == count);
        } finally {
            // The listener is removed even on timeout, so it cannot count requests in a later
            // call.
            queue.removeRequestFinishedListener(listener);
        }
    }

    public static void until(BooleanSupplier condition) {
        // The deadline is 15 s of wall time. Each pass runs the due main-looper tasks, checks,
        // then sleeps 10 ms so other threads can deliver.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }
}
