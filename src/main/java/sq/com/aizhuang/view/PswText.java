/*
 * Custom view that acts as its own text editor for a six-digit numeric PIN. A tap focuses it and
 * asks for the soft keyboard. onCheckIsTextEditor and onCreateInputConnection make the IME treat
 * it as a numeric password field, and digit and delete key events edit an internal buffer. Each
 * change redraws the six boxes with one dot per entered digit, and the callback fires when the
 * sixth digit arrives.
 */
package sq.com.aizhuang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * 6位数字密码输入框：每位一格，已输入的位显示圆点
 */
public class PswText extends View {

    private static final int LENGTH = 6;
    /**
     * Holds only the characters 0 to 9 and never grows past LENGTH; getPsw and clearPsw read and
     * reset it.
     */
    private final StringBuilder psw = new StringBuilder();
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private InputCallBack inputCallBack;

    public PswText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2);
        boxPaint.setColor(Color.GRAY);
        dotPaint.setColor(Color.BLACK);
    }

    public void setInputCallBack(InputCallBack inputCallBack) {
        this.inputCallBack = inputCallBack;
    }

    public String getPsw() {
        return psw.toString();
    }

    public void clearPsw() {
        psw.setLength(0);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        // Consumes every touch so that the gesture's UP event reaches this view; the keyboard is
        // requested on UP only.
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        // With fullEditor false, BaseInputConnection turns text the IME commits into key events,
        // which is how typed digits reach onKeyDown.
        return new BaseInputConnection(this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (psw.length() < LENGTH) {
                // Maps the key code to its digit character: KEYCODE_7 gives '0' + 7, which is '7'.
                psw.append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
                invalidate();
                // Fires once, on the digit that brings the length to exactly 6. Digits after that
                // are ignored but still consumed.
                if (psw.length() == LENGTH && inputCallBack != null) {
                    inputCallBack.onInputFinish(psw.toString());
                }
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (psw.length() > 0) {
                psw.deleteCharAt(psw.length() - 1);
                invalidate();
            }
            return true;
        }
        // Other keys, such as back, keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each box is a sixth of the width. A 300px-wide, 60px-high view gives 50px boxes and a
        // dot radius of min(50, 60) / 8 = 6.25px.
        float box = getWidth() / (float) LENGTH;
        float h = getHeight();
        for (int i = 0; i < LENGTH; i++) {
            // Inset by 1px on each side so the 2px strokes of neighbouring boxes do not overlap.
            canvas.drawRect(i * box + 1, 1, (i + 1) * box - 1, h - 1, boxPaint);
            if (i < psw.length()) {
                canvas.drawCircle(i * box + box / 2, h / 2, Math.min(box, h) / 8, dotPaint);
            }
        }
    }

    public interface InputCallBack {
        void onInputFinish(String result);
    }
}
