/*
 * Checks that ProtocolActivity's next button finishes it and opens MainActivity on the Me tab
 * (pager index 2, its bottom item selected), which shows the signed-out sign-in prompt.
 */
package com.syrimex.myss.ui;

import android.support.v4.view.ViewPager;

import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProtocolActivityTest extends AppHarness {

    @Test
    public void nextOpensTheMeTabAskingToSignIn() throws Exception {
        ProtocolActivity protocol = launch(ProtocolActivity.class, null);
        protocol.findViewById(R.id.nextView).performClick();
        MainActivity main = next(MainActivity.class);
        assertTrue(protocol.isFinishing());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.meCenterView3).isSelected());
        await("点击登录", () -> screen(main).contains("点击登录"));
    }
}
