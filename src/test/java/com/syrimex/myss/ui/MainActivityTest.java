/*
 * Tests tab switching on the main screen. Signed out, the hall and orders tabs open login while
 * the Me tab stays shown and selected. Signed in, the tabs switch the pager. After recreation, the
 * highlight follows the restored page.
 */
package com.syrimex.myss.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // Each tab is tried in turn, and the pager must still show Me afterwards.
        for (int tab : new int[]{R.id.homeCenterView, R.id.meCenterView2}) {
            main.findViewById(tab).performClick();
            idle();
            Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // HAS_MAIN marks that login was opened from the main screen.
            assertTrue(login.getBooleanExtra(LoginActivity.HAS_MAIN, false));
            assertEquals(2, pager.getCurrentItem());
            assertTrue(main.findViewById(R.id.meCenterView3).isSelected());
        }
    }

    @Test
    public void signedInHallAndOrdersTabsOpen() throws Exception {
        // Granting location first keeps the hall from requesting permission when its tab opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HomeFragmentTest.LOCATION);
        signIn(MERCHANT, true);
        MainActivity main = meTab();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        main.findViewById(R.id.homeCenterView).performClick();
        // The hall is page 0 and the orders tab is page 1.
        assertEquals(0, pager.getCurrentItem());
        idle();
        main.findViewById(R.id.meCenterView2).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.meCenterView2).isSelected());
        idle();
        // Signed in, neither tab starts another activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void recreatedScreenHighlightsTheTabItShows() throws Exception {
        signIn(MERCHANT, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.POSITION, 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controller.get().findViewById(R.id.meCenterView2).performClick();
        idle();
        // After recreation the pager restores page 1, and the highlight must move to the orders
        // tab rather than stay on the Me tab from the launch intent.
        MainActivity main = controller.recreate().get();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.meCenterView2).isSelected());
        assertFalse(main.findViewById(R.id.meCenterView3).isSelected());
    }
}
