package com.syrimex.myss.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppHarness {

    private static MainActivity meTab() {
        Bundle extras = new Bundle();
        extras.putInt(MainActivity.POSITION, 2);
        return launch(MainActivity.class, extras);
    }

    @Test
    public void signedOutHallAndOrdersTabsOpenLoginAndStayOnMe() throws Exception {
        MainActivity main = meTab();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        for (int tab : new int[]{R.id.homeCenterView, R.id.meCenterView2}) {
            main.findViewById(tab).performClick();
            idle();
            Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertTrue(login.getBooleanExtra(LoginActivity.HAS_MAIN, false));
            assertEquals(2, pager.getCurrentItem());
            assertTrue(main.findViewById(R.id.meCenterView3).isSelected());
        }
    }

    @Test
    public void signedInHallAndOrdersTabsOpen() throws Exception {
        signIn(MERCHANT, true);
        MainActivity main = meTab();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        main.findViewById(R.id.homeCenterView).performClick();
        assertEquals(0, pager.getCurrentItem());
        idle();
        main.findViewById(R.id.meCenterView2).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.meCenterView2).isSelected());
        idle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
