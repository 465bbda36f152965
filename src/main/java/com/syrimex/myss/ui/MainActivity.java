/*
 * Hosts a three-page ViewPager whose pages are switched by three tab views. initView installs the
 * adapter and selects the tab given by the intent extra. Every tab switch, whether from a tap, an
 * EventBus event or a restore, goes through click. click redirects to login for the first two tabs
 * when no user is online, marks one tab selected and moves the pager without animation. The
 * selected index is saved across recreation, and activity results are forwarded to the fragments.
 */
package com.syrimex.myss.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordazo.bean.User;
import com.lordazo.utils.UserHelper;
import com.lordazo.view.CenterDrawableView;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.base.LazyFragment;
import com.syrimex.myss.event.MainEvent;
import com.syrimex.myss.event.OrderEvent;
import com.syrimex.myss.event.RefreshEvent;
import com.syrimex.myss.util.CommonUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    public static final String POSITION = "position";

    /**
     * Its length of 3 sets both the page count and the offscreen limit, and its order matches the
     * tab view list.
     */
    public static String[] tabTitles = {"大厅", "订单", "我的"};
    @Bind(R.id.viewPager)
    ViewPager mViewPager;

    /**
     * A view's index in this list equals its ViewPager page index, which click finds with indexOf.
     */
    @Bind({R.id.homeCenterView, R.id.meCenterView2, R.id.meCenterView3})
    List<CenterDrawableView> views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.checkAndroidVersion(this, true);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectPager(MainEvent e) {

        // When isFinish is set, position is ignored.
        if (e.isFinish) {
            finish();
        } else {
            // Ignores events that arrive before initView has set the adapter. e.position must be 0
            // to 2, or views.get throws.
            if (mViewPager != null && mViewPager.
                    getAdapter() != null) {

                click(views.get(e.position));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshEvent e) {

        if (mViewPager != null && mViewPager.getAdapter() != null
                && TextUtils.equals(e.tag, "order")) {
            // This goes through the same login check as a tap, so a logged-out user is sent to
            // login while the OrderEvent is still posted.
            click(views.get(1));
            EventBus.getDefault().post(new OrderEvent(e.position));
        }
    }

    @Override
    protected void initView() {

        // Defaults to 0 (home). An out-of-range extra throws at views.get.
        int position = getIntent().getIntExtra(POSITION, 0);
        mViewPager.setAdapter(new MainAdapter(getSupportFragmentManager()));
        // With 3 tabs the limit is 2, so every created page stays alive while the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(tabTitles.length - 1);

        // If this tab needs login and no user is online, the pager stays on page 0 with no tab
        // marked selected.
        click(views.get(position));
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @OnClick({R.id.homeCenterView, R.id.meCenterView2, R.id.meCenterView3})
    public void click(CenterDrawableView v) {

        // The first two tabs require a logged-in user
        if (v == views.get(0) || v == views.get(1)) {

            User user = UserHelper.getInstance().getOnLineUser();

            // Opens LoginActivity with hasMain set to true and leaves the current selection
            // unchanged.
            if (user.isNot()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("hasMain", true);
                readyGo(LoginActivity.class, bundle);
                return;
            }
        }

        // All tabs are cleared before one is set, so exactly one appears selected.
        for (CenterDrawableView view : views) {
            view.setSelected(false);
        }

        v.setSelected(true);
        // Passing false skips the scroll animation. For example, meCenterView3 has index 2 and so
        // selects UserFragment's page.
        mViewPager.setCurrentItem(views.indexOf(v), false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (views != null) {
            for (CenterDrawableView view : views) {
                // If no tab is selected, for example after a login redirect at start, POSITION is
                // not written.
                if (view.isSelected()) outState.putInt(POSITION, views.indexOf(view));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (mViewPager != null && savedInstanceState != null)
            click(views.get(savedInstanceState.getInt(POSITION)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // getFragments may return null or contain null entries, hence the checks before forwarding
        // the result to each fragment.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment f : fragments) {
                if (f != null) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * The adapter builds a new fragment for each position that FragmentStatePagerAdapter asks for.
     * It keeps no state of its own besides the manager passed to super.
     */
    private static class MainAdapter extends FragmentStatePagerAdapter {

        public MainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            LazyFragment fragment;

            switch (position) {
                case 0:
                    fragment = new HomeFragment();
                    break;
                case 1:
                    fragment = new OrderFragment();
                    break;
                case 2:
                // Any position other than 0 or 1 yields a UserFragment, including out-of-range
                // values.
                default:
                    fragment = new UserFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return tabTitles[position];
        }
    }
}
