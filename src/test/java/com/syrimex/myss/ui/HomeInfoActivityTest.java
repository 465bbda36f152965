/*
 * Opens a hall card's service detail and checks its summary, kind labels, description and picture
 * proportions, then opens a service that offers both kinds by id.
 */
package com.syrimex.myss.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@Config(shadows = HomeFragmentTest.HangzhouGeocoder.class)
public class HomeInfoActivityTest extends AppHarness {

    @Test
    public void cardOpensItsServiceWithSummaryKindAndDescription() throws Exception {
        HomeFragmentTest.placeDevice(30.2600, 120.1310);
        HomeFragment home = HomeFragmentTest.openHall(this);
        RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.recyclerView);
        // Tapping the card's content area opens the service detail screen.
        HomeFragmentTest.bind(home, list, 0).getView(R.id.contentLayout).performClick();
        HomeInfoActivity info = next(HomeInfoActivity.class);
        await("detail", () -> screen(info).contains("深层清洁补水，专业美容师上门服务"));
        String shown = screen(info);
        assertTrue(shown, shown.contains("60分钟\n326人推荐\n上门\n服务内容\n清洁、去角质、补水面膜、按摩。\n服务须知\n请提前准备好干净的毛巾。"));
        assertFalse(shown.contains("到店"));
        ViewGroup content = (ViewGroup) info.findViewById(R.id.homeInfoContentParent);
        ViewGroup.LayoutParams picture = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(1).getLayoutParams();
        // The last content block's second child is sized at three quarters of its width, so a
        // width of 400 gives a height of 300.
        assertEquals((int) (picture.width * 0.75), picture.height);

        Bundle extras = new Bundle();
        // Service 103 offers both kinds, so both labels appear together.
        extras.putString("service_id", "103");
        HomeInfoActivity both = launch(HomeInfoActivity.class, extras);
        await("detail", () -> screen(both).contains("上门\n到店"));
    }
}
