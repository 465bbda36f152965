package com.syrimex.myss.ui;

import android.view.MotionEvent;

import com.lordazo.view.bannerview.BannerViewPager;
import com.syrimex.myss.AppHarness;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartActivityTest extends AppHarness {

    @Test
    public void newVersionShowsGuideThenAgreementAndNextLaunchGoesBySplash() throws Exception {
        StartActivity start = launch(StartActivity.class, null);
        BannerViewPager pager = find(start.getWindow().getDecorView(), BannerViewPager.class);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        long now = android.os.SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        next(ProtocolActivity.class);
        assertTrue(start.isFinishing());

        StartActivity again = launch(StartActivity.class, null);
        assertEquals(null, find(again.getWindow().getDecorView(), BannerViewPager.class));
        next(ProtocolActivity.class);
    }
}
