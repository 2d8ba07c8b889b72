/*
 * Base for this app's activities, fixing the setup order in onCreate. The layout is set, the
 * activity is registered with AppManager, then initUI, initData and addListener run. Every click
 * passed to setOnClickListener(this) arrives in handleClick. It also offers one reusable waiting
 * dialog and short toasts.
 */
package sq.com.aizhuang.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import sq.com.aizhuang.util.AppManager;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Context context;
    private ProgressDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initWindow();
        beforeSetView();
        // Subclasses can call findViewById from initUI onward because the layout from setView is
        // already in place.
        setContentView(setView());
        AppManager.getInstance().addActivity(this);
        afterSetView();
        // Views are found before data loads and listeners are attached last, so initData and
        // addListener can use fields set here.
        initUI();
        initData();
        addListener();
    }

    protected void initWindow() {
    }

    protected void beforeSetView() {
    }

    public abstract int setView();

    public abstract void initUI();

    public abstract void initData();

    public abstract void addListener();

    public abstract void handleClick(View v);

    protected void afterSetView() {
    }

    @Override
    public void onClick(View v) {
        // Subclasses register this activity as the listener and branch on the view id in
        // handleClick.
        handleClick(v);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * This overload builds a new Intent for cls; the no-argument getIntent() still returns the
     * launching intent.
     */
    public Intent getIntent(Class<?> cls) {
        return new Intent(this, cls);
    }

    public void showShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showCenterShort(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showWaitingDialog(String msg) {
        // Created once and reused; it cannot be cancelled by back or an outside tap, so
        // hideWaitingDialog is the only way to close it.
        if (waitingDialog == null) {
            waitingDialog = new ProgressDialog(this);
            waitingDialog.setCancelable(false);
        }
        waitingDialog.setMessage(msg);
        // Skips showing while finishing, because showing a dialog on a closing window fails; a
        // call while already showing only updates the message.
        if (!waitingDialog.isShowing() && !isFinishing()) {
            waitingDialog.show();
        }
    }

    public void hideWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, and the activity is removed from
        // AppManager to match the add in onCreate.
        hideWaitingDialog();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
