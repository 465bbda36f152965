/*
 * Tests the area picker started from the hall's label. A province, city and district, or the
 * current place, can be picked, and the result is fed back so the hall reloads for that area. A
 * second test covers the location permission request on first use.
 */
package com.syrimex.myss.ui;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static com.syrimex.myss.ui.HomeFragmentTest.clickText;
import static com.syrimex.myss.ui.HomeFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = HomeFragmentTest.HangzhouGeocoder.class)
public class LocationActivityTest extends AppHarness {

    /** Taps the hall's area label and brings up the picker it starts, with its list read. */
    static LocationActivity openPicker(MainActivity main, HomeFragment home) throws Exception {
        home.getView().findViewById(R.id.actionBarBack).performClick();
        // The picker is started for a result and is not run by Robolectric, so it is built from
        // the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), started.intent.getComponent().getClassName());
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, started.intent).setup().get();
        await("provinces", () -> text(picker.getWindow().getDecorView()).contains("浙江省"));
        return picker;
    }

    /**
     * Robolectric does not return the picker's result, so its code and intent are handed to the
     * main activity by hand.
     */
    static void returnTo(MainActivity main, LocationActivity picker) {
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void pickedDistrictOrCurrentPlaceBecomesTheHallsArea() throws Exception {
        HomeFragmentTest.placeDevice(30.2600, 120.1310);
        HomeFragment home = HomeFragmentTest.openHall(this);
        MainActivity main = (MainActivity) home.getActivity();
        TextView label = (TextView) home.getView().findViewById(R.id.actionBarBack);

        LocationActivity picker = openPicker(main, home);
        View screen = picker.getWindow().getDecorView();
        clickText(screen, "浙江省");
        await("cities", () -> text(screen).contains("宁波市"));
        clickText(screen, "杭州市");
        await("districts", () -> text(screen).contains("滨江区"));
        clickText(screen, "滨江区");
        returnTo(main, picker);
        // 滨江区 has 2 orders, the same as after relocating by pull-down.
        await("orders of 滨江区", () -> home.mAdapter.getItemCount() == 2);
        assertEquals("滨江区", label.getText().toString());
        assertTrue(HomeFragmentTest.cards(home).get(0).contains("所在地：浙江省杭州市滨江区"));

        LocationActivity again = openPicker(main, home);
        TextView here = (TextView) again.findViewById(R.id.addressContent);
        // The current place is the geocoder's address line for the device's fix, which lies in
        // 西湖区.
        await("current place", () -> "浙江省杭州市西湖区".equals(here.getText().toString()));
        here.performClick();
        returnTo(main, again);
        await("orders of 西湖区", () -> home.mAdapter.getItemCount() == 10);
        assertEquals("西湖区", label.getText().toString());
    }

    @Test
    public void pickerAsksForLocationOnFirstUseAndShowsTheCurrentPlaceOnceGranted() throws Exception {
        HomeFragmentTest.placeDevice(30.2600, 120.1310);
        HomeFragment home = HomeFragmentTest.openHall(this);
        // Denied after the hall has loaded, so only the picker asks for permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(HomeFragmentTest.LOCATION);
        LocationActivity picker = openPicker((MainActivity) home.getActivity(), home);
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HomeFragmentTest.LOCATION);
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TextView here = (TextView) picker.findViewById(R.id.addressContent);
        await("current place", () -> "浙江省杭州市西湖区".equals(here.getText().toString()));
    }
}
