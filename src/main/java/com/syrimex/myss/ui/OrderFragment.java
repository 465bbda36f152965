/*
 * Shows order lists as tabs, one child page per title in a string array, and offers a dialog for
 * calling a customer hotline. initView builds the pager adapter only once, and only when the
 * fragment is visible and its views are bound. selectPager switches pages when an OrderEvent
 * arrives, but drops events that come before that setup. The call permission is requested from the
 * dialog when needed, and its result returns to onRequestPermissionsResult, which either places
 * the call or shows a failure message.
 */
package com.syrimex.myss.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.OnClick;

import com.syrimex.myss.R;
import com.syrimex.myss.base.LazyFragment;
import com.syrimex.myss.event.OrderEvent;
import com.syrimex.myss.ui.fragment.OrderInfoFragment;
import com.syrimex.myss.util.Constants;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderFragment extends LazyFragment {

    @Bind(R.id.tabLayout)
    TabLayout mTabLayout;
    @Bind(R.id.viewPager)
    ViewPager mViewPager;

    /**
     * Tab titles, filled once from the string array; their count is the number of pages and tabs.
     */
    private ArrayList<String> titles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectPager(OrderEvent e) {
        // Events that arrive before the adapter exists are dropped, not queued.
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            mViewPager.setCurrentItem(e.position);
        }
    }

    @Override
    protected void initView() {
        //初始化数据
        if (isNotOk() || !getUserVisibleHint() || mViewPager == null || mViewPager.getAdapter() != null) {
            // Waits for a later call when the fragment isn't ready, isn't visible, has no bound
            // pager, or already has an adapter; the last check keeps a repeat call from replacing
            // the pages.
            return;
        }
        // The emptiness check stops a rebuild from appending the array again, which would turn n
        // titles into 2n tabs.
        if (titles.isEmpty())
            Collections.addAll(titles, getResources().getStringArray(R.array.orderArray));
        //初始化tab
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page is a new OrderInfoFragment given its index, and the state adapter may
                // destroy it and create it again.
                return OrderInfoFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes every data-set change discard the existing pages and rebuild
                // them, instead of keeping them.
                return POSITION_NONE;
            }

        });

        // Creates one tab per page from getPageTitle, so it has to follow setAdapter.
        mTabLayout.setupWithViewPager(mViewPager);
        // Keeps one page on each side of the current page alive.
        mViewPager.setOffscreenPageLimit(1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the phone request code is handled here; any other code goes no further than the
        // superclass.
        switch (requestCode) {
            case Constants.REQUEST_PERMISSION_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only one permission was requested, so only grantResults[0] is checked.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:4000000000"));
                    startActivity(intent);
                } else {
                    showMsg("申请拨打电话权限失败");
                }
                return;
            }
        }
    }

    @OnClick(R.id.actionBarMenuIcon)
    public void checkPhone() {
        // The negative button has a null listener, so it just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_msg_title)
                .setMessage("如有相关疑问，请及时拨打官方客服热线：4000000000")
                .setNegativeButton("不需要", null)
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the permission is already held, the call starts at once. Otherwise a
                        // request is made only when the system would show no rationale.
                        if (ContextCompat.checkSelfPermission(mContext,
                                Manifest.permission.CALL_PHONE)
                                == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:4000000000"));
                            startActivity(intent);
                        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.CALL_PHONE)) {
                            // The fragment's own request, so the result comes back to it.
                            requestPermissions(
                                    new String[]{Manifest.permission.CALL_PHONE}, Constants.REQUEST_PERMISSION_PHONE);
                        } else {
                            // Reached when the system says a rationale should be shown, which
                            // happens after an earlier denial; in that case no request is made and
                            // only the message appears.
                            showMsg("申请拨打电话权限失败");
                        }
                    }
                })
                .show();
    }
}
