/*
 * Launches the points activity with no extras and expects its screen to read exactly 我的积分.
 */
package com.syrimex.myss.ui.UserPage;

import com.syrimex.myss.AppHarness;

import org.junit.Test;

import static org.junit.Assert.*;

public class UserPointsActivityTest extends AppHarness {

    @Test
    public void pointsPageOpensUnderItsTitle() {
        assertEquals("我的积分", screen(launch(UserPointsActivity.class, null)));
    }
}
