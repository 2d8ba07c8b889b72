/*
 * A title-less dialog with a fixed layout whose two buttons report to one listener; the views are
 * looked up once in the constructor, so the setters only change text.
 */
package sq.com.aizhuang.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import sq.com.aizhuang.R;

/**
 * 带标题、内容和确定/取消按钮的提示框
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    private TextView title, content;
    private Button sure, cancel;
    private CustomDialogListener listener;

    public CustomDialog(Context context) {
        super(context);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        title = findViewById(R.id.dialog_title);
        content = findViewById(R.id.dialog_content);
        sure = findViewById(R.id.dialog_sure);
        cancel = findViewById(R.id.dialog_cancel);
        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public static CustomDialog getInstance(Context context) {
        return new CustomDialog(context);
    }

    public void setsTitle(String text) {
        title.setText(text);
    }

    public void setsContent(String text) {
        content.setText(text);
    }

    public void setListener(CustomDialogListener listener) {
        this.listener = listener;
    }

    public void setListener(CustomDialogListener listener, String sureText, String cancelText) {
        this.listener = listener;
        sure.setText(sureText);
        cancel.setText(cancelText);
    }

    public void display() {
        show();
    }

    public void relieve() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Without a listener either button just dismisses; with one, neither button dismisses, so
        // the listener must call relieve or dismiss itself.
        if (listener == null) {
            dismiss();
        } else if (v == sure) {
            listener.onSure();
        } else {
            listener.onCancel();
        }
    }

    public interface CustomDialogListener {
        void onSure();

        void onCancel();
    }
}
