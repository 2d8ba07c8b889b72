/*
 * Fragment base whose findView looks up a child of getView() by id.
 */
package com.netease.demo.live.base;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

    protected <T extends View> T findView(int id) {
        return getView().findViewById(id);
    }
}
