/*
 * Entry screen for live streaming with two buttons: one starts EnterLiveActivity and the other
 * starts EnterAudienceActivity, each through its static start method with the fragment's context.
 */
package sq.com.aizhuang.fragment.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.demo.live.base.BaseFragment;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.live.EnterAudienceActivity;
import sq.com.aizhuang.activity.live.EnterLiveActivity;

/**
 * 直播入口页
 */

public class LiveEnterFragment extends BaseFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root the view is inflated without a parent; the fragment attaches it to its
        // container afterwards.
        return inflater.inflate(R.layout.fragment_live_enter, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are set here because the inflated view exists only after onCreateView has
        // returned.
        findView(R.id.live_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnterLiveActivity.start(getContext());
            }
        });

        findView(R.id.audience_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnterAudienceActivity.start(getContext());
            }
        });

    }
}
