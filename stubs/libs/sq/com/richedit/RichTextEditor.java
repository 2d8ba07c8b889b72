// Small working replacement for the project's own rich-text editor module (sq.com.richedit, not in the tree, not served):
// a ScrollView holding a column of text blocks and images; images go in at the cursor, splitting the text block there.
package sq.com.richedit;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class RichTextEditor extends ScrollView {

    public EditText lastFocusEdit;
    private final LinearLayout allLayout;

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        allLayout = new LinearLayout(context);
        allLayout.setOrientation(LinearLayout.VERTICAL);
        addView(allLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lastFocusEdit = addEdit(0, "");
        lastFocusEdit.setHint("请输入内容");
    }

    private EditText addEdit(int index, CharSequence text) {
        final EditText edit = new EditText(getContext());
        edit.setBackground(null);
        edit.setText(text);
        edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lastFocusEdit = edit;
                }
            }
        });
        allLayout.addView(edit, index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return edit;
    }

    /** Focuses the text block last written in, cursor at its end. */
    public void getFocus() {
        lastFocusEdit.requestFocus();
        lastFocusEdit.setSelection(lastFocusEdit.getText().length());
    }

    /** Inserts the image at the cursor of the last focused block (the text after the cursor moves below it). */
    public void insertImage(String imageUrl, int width) {
        Editable text = lastFocusEdit.getText();
        int cursor = Math.max(0, lastFocusEdit.getSelectionStart());
        CharSequence after = text.subSequence(cursor, text.length());
        text.delete(cursor, text.length());
        int index = allLayout.indexOfChild(lastFocusEdit) + 1;
        ImageView image = new DataImageView(getContext(), imageUrl);
        image.setAdjustViewBounds(true);
        allLayout.addView(image, index, new LinearLayout.LayoutParams(width > 0 ? width : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Glide.with(getContext()).load(imageUrl).into(image);
        EditText next = addEdit(index + 1, after);
        next.requestFocus();
        lastFocusEdit = next;
    }

    /** The blocks in order: text (blank blocks left out) or an image url. */
    public List<EditData> buildEditData() {
        List<EditData> dataList = new ArrayList<>();
        for (int i = 0; i < allLayout.getChildCount(); i++) {
            View child = allLayout.getChildAt(i);
            EditData data = new EditData();
            if (child instanceof EditText) {
                String text = ((EditText) child).getText().toString();
                if (text.trim().isEmpty()) {
                    continue;
                }
                data.inputStr = text;
            } else {
                data.imagePath = ((DataImageView) child).path;
            }
            dataList.add(data);
        }
        return dataList;
    }

    /** An image block and the url it shows (Glide keeps the view's tag for itself). */
    private static class DataImageView extends ImageView {
        final String path;

        DataImageView(Context context, String path) {
            super(context);
            this.path = path;
        }
    }

    public static class EditData {
        public String inputStr;
        public String imagePath;
    }
}
