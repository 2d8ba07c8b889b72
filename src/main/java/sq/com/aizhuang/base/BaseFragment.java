/*
 * Base for this app's fragments. It inflates the setView layout into mView, then runs initUI,
 * initData and addListener before returning the view. The waiting dialog is forwarded to the host
 * when the host is a BaseActivity.
 */
package sq.com.aizhuang.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected AppCompatActivity mActivity;
    protected View mView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; any other host makes this cast throw.
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(setView(), container, false);
        initUI();
        initData();
        addListener();
        return mView;
    }

    public abstract int setView();

    public abstract void initUI();

    public abstract void initData();

    public abstract void addListener();

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Uses mView instead of getView() because initUI runs inside onCreateView, before
        // getView() returns anything.
        return (T) mView.findViewById(id);
    }

    public void showWaitingDialog(String msg) {
        // With any other AppCompatActivity host, both dialog methods do nothing.
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).showWaitingDialog(msg);
        }
    }

    public void hideWaitingDialog() {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).hideWaitingDialog();
        }
    }
}
