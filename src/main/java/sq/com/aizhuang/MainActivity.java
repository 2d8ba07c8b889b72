/*
 * Hosts five tab fragments in one container and switches between them by hiding and showing. It
 * also wraps them in a pull-to-refresh layout and handles back presses and banner taps. The radio
 * group's checked button decides which tab is shown: the checked-change listener, onNewIntent,
 * switchTab and onRefresh all act on it. Each fragment is kept in a field and added under a fixed
 * tag (A home, B local, C teaching, D circle, E mine), so a field can be re-linked to an instance
 * the FragmentManager already holds. initData needs initUI to have run first, because it uses the
 * teaching fragment that initUI creates.
 */
package sq.com.aizhuang;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.activity.cirlce.InterLocutionDetailActivity;
import sq.com.aizhuang.activity.cirlce.PostDetailActivity;
import sq.com.aizhuang.activity.mine.CustomerActivity;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.Board;
import sq.com.aizhuang.fragment.CircleFragment;
import sq.com.aizhuang.fragment.HomeFragment;
import sq.com.aizhuang.fragment.LocalFragment;
import sq.com.aizhuang.fragment.MineFragment;
import sq.com.aizhuang.fragment.TeachingFragment;
import sq.com.aizhuang.util.AppManager;
import sq.com.aizhuang.view.VpSwipeRefreshLayout;

public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bottom tab bar. Its checked button id decides which fragment is visible and which data
     * onRefresh reloads.
     */
    public RadioGroup barLayout;
    public Gson gson;
    private VpSwipeRefreshLayout refreshLayout;

    /**
     * Home and teaching are created in initUI. The other three stay null unless initData finds
     * them by tag, or until their tab is first selected and FragmentFactory creates them.
     */
    public HomeFragment mHomeFragment;
    public LocalFragment mLocalFragment;
    public TeachingFragment mTeachingFragment;
    public CircleFragment mCircleFragment;
    public MineFragment mMineFragment;

    @Override
    protected void initWindow() {
        // Drops the window's background drawable, so only the layout's own views draw behind the
        // content.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void handleClick(View v) {

    }

    @Override
    public void initUI() {
        barLayout = (RadioGroup) findViewById(R.id.rg);
        // Home and teaching are created up front. initData may swap these for instances already
        // held under tags A and C.
        mHomeFragment = (HomeFragment)  FragmentFactory.createFragment("home");
        mTeachingFragment = (TeachingFragment) FragmentFactory.createFragment("teach");
        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.transparent);
        refreshLayout.setColorSchemeResources(R.color.color_EB003B);
        // The user must pull 500 px to trigger a refresh. The next line parks the spinner 200 px
        // from the top without scaling it.
        refreshLayout.setDistanceToTriggerSync(500);
        refreshLayout.setProgressViewEndTarget(false, 200);
        // Makes the status bar translucent, with alpha 50, over fragment content.
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 50, null);

        // Shared Gson instance for the activity. It is set to null again in onDestroy.
        gson = new Gson();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntExtra defaults to 0, so an intent with no "jump" extra also returns to the home
        // tab. Any nonzero value leaves the current tab as it is.
        if (intent.getIntExtra("jump", 0) == 0) {
            ((RadioButton) findViewById(R.id.rb1)).setChecked(true);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Hides only fragments that are visible, added and still registered under their tag.
            // Hiding an absent or already hidden fragment is skipped.
            if (mLocalFragment != null && !mLocalFragment.isHidden() && mLocalFragment.isAdded()
                    && fm.findFragmentByTag("B") != null) {
                ft.hide(mLocalFragment);
            }
            if (mTeachingFragment != null && !mTeachingFragment.isHidden() && mTeachingFragment.isAdded()
                    && fm.findFragmentByTag("C") != null) {
                ft.hide(mTeachingFragment);
            }
            if (mCircleFragment != null && !mCircleFragment.isHidden() && mCircleFragment.isAdded()
                    && fm.findFragmentByTag("D") != null) {
                ft.hide(mCircleFragment);
            }
            if (mMineFragment != null && !mMineFragment.isHidden() && mMineFragment.isAdded()
                    && fm.findFragmentByTag("E") != null) {
                ft.hide(mMineFragment);
            }
            if (mHomeFragment == null) {
                mHomeFragment = (HomeFragment)  FragmentFactory.createFragment("home");
            }
            // Adds home under tag A when it is not attached or the tag lookup fails, so show()
            // always acts on an attached fragment.
            if (!mHomeFragment.isAdded() || fm.findFragmentByTag("A") == null) {
                ft.add(R.id.layFrame, mHomeFragment, "A");
            }
            // Hides and show go into one transaction, so the tab change applies as a single step.
            ft.show(mHomeFragment).commit();
        }
    }


    @Override
    public int setView() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Prefers the instance the FragmentManager already holds under tag A, so a fresh home
        // fragment is not stacked on top of it.
        mHomeFragment = fm.findFragmentByTag("A") != null ? (HomeFragment) fm.findFragmentByTag("A") : (HomeFragment)  FragmentFactory.createFragment("home");
        // Replaces initUI's teaching instance only when one exists under tag C. Otherwise the
        // field keeps the instance from initUI, which must not be null here.
        if (fm.findFragmentByTag("C") != null) mTeachingFragment = (TeachingFragment) fm.findFragmentByTag("C");
        // Local, circle and mine are null unless already registered. The tab listener creates them
        // when they are first needed.
        mLocalFragment = (LocalFragment) fm.findFragmentByTag("B");
        mCircleFragment = (CircleFragment) fm.findFragmentByTag("D");
        mMineFragment = (MineFragment) fm.findFragmentByTag("E");
        // Adds only when the instance is not attached and no fragment holds the tag, which avoids
        // registering tag A twice.
        if (!mHomeFragment.isAdded() && fm.findFragmentByTag("A") == null) {
            ft.add(R.id.layFrame, mHomeFragment, "A");
        }
        if (!mTeachingFragment.isAdded() && fm.findFragmentByTag("C") == null) {
            ft.add(R.id.layFrame, mTeachingFragment, "C");
        }
        // Teaching is added but hidden at start, so later switches to its tab only need show().
        ft.show(mHomeFragment).hide(mTeachingFragment).commit();
    }

    @Override
    public void addListener() {
        // Pull-to-refresh calls onRefresh below.
        refreshLayout.setOnRefreshListener(this);
        barLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                FragmentManager fm = getSupportFragmentManager();
                // Runs queued commits first, so isAdded() and isHidden() reflect earlier switches.
                // Otherwise a fragment from a still-pending add could look unattached and be added
                // a second time.
                fm.executePendingTransactions();//下面按各页当前的显示状态隐藏
                FragmentTransaction ft = fm.beginTransaction();
                // Reads the id from barLayout rather than the checkedId argument. Inside this
                // callback both hold the same button.
                switch (barLayout.getCheckedRadioButtonId()) {
                    case R.id.rb1:
                        // Every case follows one pattern. It hides the other four if they are
                        // shown, creates the target if its field is null, and adds the target
                        // under its tag if it is absent. Then it shows and commits in one
                        // transaction.
                        if (mLocalFragment != null && !mLocalFragment.isHidden() && mLocalFragment.isAdded()
                                && fm.findFragmentByTag("B") != null) {
                            ft.hide(mLocalFragment);
                        }
                        if (mTeachingFragment != null && !mTeachingFragment.isHidden() && mTeachingFragment.isAdded()
                                && fm.findFragmentByTag("C") != null) {
                            ft.hide(mTeachingFragment);
                        }
                        if (mCircleFragment != null && !mCircleFragment.isHidden() && mCircleFragment.isAdded()
                                && fm.findFragmentByTag("D") != null) {
                            ft.hide(mCircleFragment);
                        }
                        if (mMineFragment != null && !mMineFragment.isHidden() && mMineFragment.isAdded()
                                && fm.findFragmentByTag("E") != null) {
                            ft.hide(mMineFragment);
                        }
                        if (mHomeFragment == null) {
                            mHomeFragment = (HomeFragment)  FragmentFactory.createFragment("home");
                        }
                        if (!mHomeFragment.isAdded() || fm.findFragmentByTag("A") == null) {
                            ft.add(R.id.layFrame, mHomeFragment, "A");
                        }
                        ft.show(mHomeFragment).commit();
                        break;
                    case R.id.rb2:
                        if (mHomeFragment != null && !mHomeFragment.isHidden() && mHomeFragment.isAdded()
                                && fm.findFragmentByTag("A") != null) {
                            ft.hide(mHomeFragment);
                        }
                        if (mTeachingFragment != null && !mTeachingFragment.isHidden() && mTeachingFragment.isAdded()
                                && fm.findFragmentByTag("C") != null) {
                            ft.hide(mTeachingFragment);
                        }
                        if (mCircleFragment != null && !mCircleFragment.isHidden() && mCircleFragment.isAdded()
                                && fm.findFragmentByTag("D") != null) {
                            ft.hide(mCircleFragment);
                        }
                        if (mMineFragment != null && !mMineFragment.isHidden() && mMineFragment.isAdded()
                                && fm.findFragmentByTag("E") != null) {
                            ft.hide(mMineFragment);
                        }
                        if (mLocalFragment == null) {
                            mLocalFragment = (LocalFragment)  FragmentFactory.createFragment("local");
                        }
                        if (!mLocalFragment.isAdded() || fm.findFragmentByTag("B") == null) {
                            ft.add(R.id.layFrame, mLocalFragment, "B");
                        }
                        ft.show(mLocalFragment).commit();
                        break;
                    case R.id.rb3:
                        if (mHomeFragment != null && !mHomeFragment.isHidden() && mHomeFragment.isAdded()
                                && fm.findFragmentByTag("A") != null) {
                            ft.hide(mHomeFragment);
                        }
                        if (mLocalFragment != null && !mLocalFragment.isHidden() && mLocalFragment.isAdded()
                                && fm.findFragmentByTag("B") != null) {
                            ft.hide(mLocalFragment);
                        }
                        if (mCircleFragment != null && !mCircleFragment.isHidden() && mCircleFragment.isAdded()
                                && fm.findFragmentByTag("D") != null) {
                            ft.hide(mCircleFragment);
                        }
                        if (mMineFragment != null && !mMineFragment.isHidden() && mMineFragment.isAdded()
                                && fm.findFragmentByTag("E") != null) {
                            ft.hide(mMineFragment);
                        }
                        if (mTeachingFragment == null) {
                            mTeachingFragment = (TeachingFragment) FragmentFactory.createFragment("teach");
                        }
                        if (!mTeachingFragment.isAdded() || fm.findFragmentByTag("C") == null) {
                            ft.add(R.id.layFrame, mTeachingFragment, "C");
                        }
                        ft.show(mTeachingFragment).commit();
                        break;
                    case R.id.rb4:
                        if (mHomeFragment != null && !mHomeFragment.isHidden() && mHomeFragment.isAdded()
                                && fm.findFragmentByTag("A") != null) {
                            ft.hide(mHomeFragment);
                        }
                        if (mLocalFragment != null && !mLocalFragment.isHidden() && mLocalFragment.isAdded()
                                && fm.findFragmentByTag("B") != null) {
                            ft.hide(mLocalFragment);
                        }
                        if (mTeachingFragment != null && !mTeachingFragment.isHidden() && mTeachingFragment.isAdded()
                                && fm.findFragmentByTag("C") != null) {
                            ft.hide(mTeachingFragment);
                        }
                        if (mMineFragment != null && !mMineFragment.isHidden() && mMineFragment.isAdded()
                                && fm.findFragmentByTag("E") != null) {
                            ft.hide(mMineFragment);
                        }
                        if (mCircleFragment == null) {
                            mCircleFragment = (CircleFragment) FragmentFactory.createFragment("circle");
                        }
                        if (!mCircleFragment.isAdded() || fm.findFragmentByTag("D" ) == null) {
                            ft.add(R.id.layFrame, mCircleFragment, "D");
                        }
                        ft.show(mCircleFragment).commit();
                        break;
                    case R.id.rb5:
                        if (mHomeFragment != null && !mHomeFragment.isHidden() && mHomeFragment.isAdded()
                                && fm.findFragmentByTag("A") != null) {
                            ft.hide(mHomeFragment);
                        }
                        if (mLocalFragment != null && !mLocalFragment.isHidden() && mLocalFragment.isAdded()
                                && fm.findFragmentByTag("B") != null) {
                            ft.hide(mLocalFragment);
                        }
                        if (mTeachingFragment != null && !mTeachingFragment.isHidden() && mTeachingFragment.isAdded()
                                && fm.findFragmentByTag("C") != null) {
                            ft.hide(mTeachingFragment);
                        }
                        if (mCircleFragment != null && !mCircleFragment.isHidden() && mCircleFragment.isAdded()
                                && fm.findFragmentByTag("D") != null) {
                            ft.hide(mCircleFragment);
                        }
                        if (mMineFragment == null) {
                            mMineFragment = (MineFragment)  FragmentFactory.createFragment("mine");
                        }
                        if (!mMineFragment.isAdded() || fm.findFragmentByTag("E") == null) {
                            ft.add(R.id.layFrame, mMineFragment, "E");
                        }
                        ft.show(mMineFragment).commit();
                        break;
                }
            }
        });
    }


    /**
     * Window in milliseconds within which a second back press exits.
     */
    private static final int EXIT_INTERVAL = 2000;
    /**
     * Time of the last press that showed the exit hint. It starts at 0, so the first press always
     * shows the hint.
     */
    private long exitTime;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Consumes every back event, both down and up. Only the first down (repeat count 0)
        // counts, so holding the key never counts as a second press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                exitApp();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    private void exitApp() {
        // Example: a press at t=10000 with exitTime 0 shows the hint and sets exitTime to 10000. A
        // press at 11500 gives 1500, which is not above 2000, so the app exits. A press at 12500
        // instead would show the hint again.
        if ((System.currentTimeMillis() - exitTime) > EXIT_INTERVAL) {
            showShort("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            // Closes the activities AppManager tracks, then ends the process.
            AppManager.getInstance().appExit();
            System.exit(0);
        }
    }

    @Override
    public void onRefresh() {
        if (barLayout == null)return;
        // Waits 1000 ms before reloading, so the spinner stays on screen for at least that long.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the reload when the activity is finishing, so fragments are not touched
                // during teardown.
                if (!isFinishing()) {
                    switch (barLayout.getCheckedRadioButtonId()) {
                        case R.id.rb1:
                            mHomeFragment.initData();
                            // Home also reloads its nested fragment.
                            mHomeFragment.fragment.initData();
                            break;
                        case R.id.rb2:
                            mLocalFragment.getTopData();
                            mLocalFragment.getOfficicalData();
                            mLocalFragment.getNearbyData();
                            break;
                        case R.id.rb3:
                            mTeachingFragment.fragment1.onLazy();
                            // Sets fragment2's isFirst flag back to true before calling its
                            // onLazy.
                            mTeachingFragment.fragment2.isFirst = true;
                            mTeachingFragment.fragment2.onLazy();
                            break;
                        case R.id.rb4:
                            mCircleFragment.getTopData();
                            mCircleFragment.getBottomData(1);
                            mCircleFragment.getBottomData(3);
                            break;
                        case R.id.rb5:
                            // The mine tab refreshes by calling its onResume directly.
                            mMineFragment.onResume();
                            break;
                    }
                    // Hides the spinner once the reload calls have been made.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        }, 1000);
    }

    //动态改变教学状态
    public void switchTab (int position) {
        // Does nothing before initUI has set barLayout.
        if (barLayout != null) {
            // Positions 0 and 1 check the teaching tab, whose listener shows that fragment, then
            // pass the position to change(). Position 2 checks the circle tab, and any other value
            // does nothing.
            if (position == 0) {
                ((RadioButton) findViewById(R.id.rb3)).setChecked(true);
                if (mTeachingFragment != null) {
                    mTeachingFragment.change(position);
                }
            } else if (position == 1) {
                ((RadioButton) findViewById(R.id.rb3)).setChecked(true);
                if (mTeachingFragment != null) {
                    mTeachingFragment.change(position);
                }
            } else if (position == 2) {
                ((RadioButton) findViewById(R.id.rb4)).setChecked(true);
            }
        }
    }

    //轮播图跳转
    public void openBoard (Board board) {
        // Maps infotype to a target screen. Types outside 1 to 6 open nothing. Case 1 passes
        // board.getId(), while every other case passes board.getInfoid().
        switch (board.getInfotype()) {
            case 1:
                startActivity(new Intent(this, CustomerActivity.class).putExtra("from", 1)
                .putExtra("id", board.getId()));
                break;
            case 2:
                startActivity(new Intent(this, InterLocutionDetailActivity.class)
                        .putExtra("id", board.getInfoid()));
                break;
            case 3:
                startActivity(new Intent(this, PostDetailActivity.class).putExtra("id", board.getInfoid()));
                break;
            case 4:
                startActivity(new Intent(this, DemoActivity.class).putExtra("from", 2)
                    .putExtra("coach_id", board.getInfoid()));
                break;
            case 5:
                startActivity(new Intent(this, DemoActivity.class).putExtra("from", 12)
                        .putExtra("type", "2")
                        .putExtra("lesson_id", board.getInfoid()));
                break;
            case 6:
                startActivity(new Intent(this, DemoActivity.class).putExtra("from", 15)
                        .putExtra("shop_id", board.getInfoid()));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the shared Gson, so any code that reads the field after destroy gets null.
        gson = null;
    }
}
