/*
 * Tests PostActivity, the form for publishing a post (type "1") or a question (type "2"), with
 * user 1 signed in before each test. The helpers fill the title field and the rich editor's
 * focused text box. pickCity runs the city picker end to end: the click's for-result intent builds
 * a CityPickerActivity, a list item is clicked in it, and its result is fed back to the form. The
 * first test picks a circle the same way through AllCircleActivity, attaches a JPEG through the
 * album intent and publishes. It then checks the stored row and that the post heads its circle's
 * list. The other tests cover a question with a reward and the order in which empty fields are
 * reported.
 */
package sq.com.aizhuang.activity.cirlce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sq.com.aizhuang.R;
import sq.com.aizhuang.Wait;
import sq.com.aizhuang.activity.home.CityPickerActivity;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.richedit.RichTextEditor;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    /**
     * Set by openNewPost or directly by a test, and read by every helper.
     */
    private PostActivity activity;

    @Before
    public void setUp() {
        Wait.backend();
        // Every test publishes as user 1, which is why the backend rows checked below are filtered
        // by uid "1".
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "uid", "1");
    }

    /** As PostHomeActivity opens a new post: no circle yet. */
    private void openNewPost() {
        // An empty type_name leaves the circle unchosen, and the last check of
        // emptyFieldsAreNamedOneByOne relies on that.
        activity = Robolectric.buildActivity(PostActivity.class, new Intent(RuntimeEnvironment.getApplication(), PostActivity.class)
                .putExtra("type", "1").putExtra("type_name", "")).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void typeContent(String text) {
        // The editor's currently focused text box is written to, not a view found by id, and the
        // cursor is put at its end as typing would leave it.
        EditText edit = ((RichTextEditor) activity.findViewById(R.id.editor)).lastFocusEdit;
        edit.setText(text);
        edit.setSelection(edit.length());
    }

    private void pickCity(int position) {
        activity.findViewById(R.id.item_2).performClick();
        // The for-result start is only recorded; its from extra must be "RELEASE" for the picker
        // to return a city.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("RELEASE", asked.intent.getStringExtra("from"));
        CityPickerActivity picker = Robolectric.buildActivity(CityPickerActivity.class, asked.intent).setup().get();
        shadowOf((ListView) picker.findViewById(R.id.lv)).performItemClick(position);
        assertTrue(picker.isFinishing());
        // receiveResult matches asked.intent to the recorded request and hands the picker's result
        // code and intent to the form's onActivityResult.
        shadowOf(activity).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void publishesAPostWithAPhotoThatShowsInItsCircle() throws Exception {
        openNewPost();
        assertEquals("发帖子", text(R.id.title));
        activity.findViewById(R.id.tv_circle).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // from 2 is the AllCircleActivity mode that returns a picked circle instead of opening it.
        assertEquals(2, asked.intent.getIntExtra("from", 0));
        AllCircleActivity circles = Robolectric.buildActivity(AllCircleActivity.class, asked.intent).setup().get();
        RecyclerView rv = (RecyclerView) circles.findViewById(R.id.rv);
        // The list loads asynchronously, so the holder at position 2 is awaited; that circle is
        // stored later as circle_id "3".
        Wait.until(() -> rv.findViewHolderForAdapterPosition(2) != null);
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(circles).getResultCode(), shadowOf(circles).getResultIntent());
        assertEquals("球房推荐", text(R.id.tv_circle));
        pickCity(4);
        assertEquals("杭州", text(R.id.tv_area));

        type(R.id.et_title, "城西新开的球房");
        typeContent("台面很新，周末人多");
        // A real 64 by 48 JPEG is written to the cache dir so that the picked Uri points at a
        // readable image.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "room.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // Answers the GET_CONTENT request with RESULT_OK and a file Uri, as a gallery app would.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        RichTextEditor editor = (RichTextEditor) activity.findViewById(R.id.editor);
        // The editor holds two items once the picture is in: the text at index 0 and the image at
        // index 1.
        Wait.until(() -> editor.buildEditData().size() == 2);
        String image = editor.buildEditData().get(1).imagePath;
        // The image path must be an uploaded URL with a numeric folder and name; the message shows
        // the actual path on failure.
        assertTrue(image, image.matches("http://app\\.example/data/upload/\\d+/\\d+\\.jpg"));

        activity.findViewById(R.id.release).performClick();
        // Publishing completes asynchronously, so the success toast is awaited before the
        // finishing check.
        Wait.until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        List<Map<String, String>> posts = Backend.rows("posts", "uid", "1", "post_title", "城西新开的球房");
        assertEquals(1, posts.size());
        assertEquals("3", posts.get(0).get("circle_id"));
        assertEquals("1", posts.get(0).get("type"));
        assertEquals("杭州", posts.get(0).get("city"));
        // post_info is stored as HTML: the text in a p element, then an img tag with the uploaded
        // URL, each followed by a newline.
        assertEquals("<p>台面很新，周末人多</p>\n<img src=\"" + image + "\"/>\n", posts.get(0).get("post_info"));

        // Reopens circle 3 of type "1"; the new post must be the list's first row and show its
        // picture in img1.
        SkilledQuizActivity circle = SkilledQuizActivityTest.open("1", "3", "球房推荐");
        RecyclerView list = (RecyclerView) circle.findViewById(R.id.rv);
        assertEquals("城西新开的球房", SkilledQuizActivityTest.text(list, 0, R.id.title));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img1).getVisibility());
    }

    @Test
    public void asksAQuestionWithARewardInItsQaCircle() {
        // The stored city fills tv_area without running the picker.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "city", "杭州");
        activity = Robolectric.buildActivity(PostActivity.class, new Intent(RuntimeEnvironment.getApplication(), PostActivity.class)
                .putExtra("type", "2").putExtra("type_id", "6").putExtra("type_name", "规则问答")).setup().get();
        assertEquals("提问题", text(R.id.title));
        // For type "2" with a circle given in the intent, the form hides item_1 and shows item_3.
        assertEquals(View.GONE, activity.findViewById(R.id.item_1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_3).getVisibility());
        assertEquals("杭州", text(R.id.tv_area));
        type(R.id.et_title, "翻袋怎么找角度");
        typeContent("中袋翻袋总是偏，求方法");
        type(R.id.et_reward, "30");
        activity.findViewById(R.id.release).performClick();
        Wait.until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> asked = Backend.rows("posts", "uid", "1", "post_title", "翻袋怎么找角度").get(0);
        assertEquals("2", asked.get("type"));
        assertEquals("6", asked.get("circle_id"));
        assertEquals("30", asked.get("reward"));
        // This text-only question is stored as one p element with no newline.
        assertEquals("<p>中袋翻袋总是偏，求方法</p>", asked.get("post_info"));
    }

    @Test
    public void emptyFieldsAreNamedOneByOne() {
        openNewPost();
        activity.findViewById(R.id.release).performClick();
        assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
        type(R.id.et_title, "标题");
        activity.findViewById(R.id.release).performClick();
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        typeContent("内容");
        activity.findViewById(R.id.release).performClick();
        assertEquals("请选择位置！", ShadowToast.getTextOfLatestToast());
        // Picking the first city leaves the circle as the only missing field.
        pickCity(0);
        assertEquals("北京", text(R.id.tv_area));
        activity.findViewById(R.id.release).performClick();
        assertEquals("请选择圈子！", ShadowToast.getTextOfLatestToast());
        // None of the four rejected presses wrote a row.
        assertTrue(Backend.rows("posts", "post_title", "标题").isEmpty());
    }
}
