/*
 * Tests the order hall on the main screen against the test server and a geocoder shadow. The
 * device is placed at a fix, the seeded merchant signs in, and the hall's cards are read by
 * binding each position. The static helpers here are reused by other tests in this package. The
 * tests cover the first page and paging, relocation by pull-down, location permission on first
 * use, server-side filters, and grabbing with its refusals.
 */
package com.syrimex.myss.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordazo.bean.User;
import com.lordazo.utils.UserHelper;
import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;
import com.syrimex.myss.base.CommonHolder;
import com.syrimex.myss.ui.UserPage.PurchaseActivity;
import com.syrimex.myss.ui.UserPage.UserServiceActivity;
import com.syrimex.myss.ui.fragment.OrderInfoFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = HomeFragmentTest.HangzhouGeocoder.class)
public class HomeFragmentTest extends AppHarness {
    /**
     * The tests grant or deny both permissions together, and permission results answer them as a
     * pair.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** The device's geocoder: points east of 120.18 lie in 滨江区, the rest in 西湖区 of 杭州市. */
    @Implements(Geocoder.class)
    public static class HangzhouGeocoder {
        /**
         * Reporting the geocoder as present lets a Geocoder.isPresent() check pass.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores lat and max and returns one address; only the longitude picks the district, so
         * 120.1310 gives 西湖区 and 120.2080 gives 滨江区.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.CHINA);
            a.setCountryName("中国");
            a.setAdminArea("浙江省");
            a.setLocality("杭州市");
            a.setSubLocality(lon > 120.18 ? "滨江区" : "西湖区");
            // Yields 浙江省杭州市西湖区 or 浙江省杭州市滨江区, the text the picker tests expect as the current
            // place.
            a.setAddressLine(0, "浙江省杭州市" + a.getSubLocality());
            return Collections.singletonList(a);
        }
    }

    /** Grants location and puts the device's last known fix at lat/lon. */
    static void placeDevice(double lat, double lon) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Signs in as the seeded merchant (Me tab), waits for the profile, opens the Hall tab and waits for its first page. */
    static HomeFragment openHall(AppHarness test) throws Exception {
        HomeFragment home = hall(signedIn(test));
        await("hall list", () -> home.mAdapter.getItemCount() > 0);
        return home;
    }

    static MainActivity signedIn(AppHarness test) throws Exception {
        // Waiting until the online user's sex reads "female" ensures the profile has loaded before
        // the hall is opened.
        test.signIn(MERCHANT, false);
        MainActivity main = next(MainActivity.class);
        await("profile", () -> "female".equals(UserHelper.getInstance().getOnLineUser().getSex()));
        return main;
    }

    static HomeFragment hall(MainActivity main) {
        main.findViewById(R.id.homeCenterView).performClick();
        return fragment(main, HomeFragment.class);
    }

    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Searches only the activity's own fragment manager, not child managers, and returns the
        // first instance of the type, or null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** The text of each card of the hall, bound as the list binds it. */
    static List<String> cards(HomeFragment home) {
        RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.recyclerView);
        List<String> cards = new ArrayList<>();
        // Each position is bound into a fresh holder instead of being read from laid-out children,
        // so cards below the visible area are included.
        for (int i = 0; i < home.mAdapter.getItemCount(); i++) cards.add(text(bind(home, list, i).itemView));
        return cards;
    }

    static CommonHolder bind(HomeFragment home, RecyclerView list, int position) {
        // The holder is created with view type 0 and is never attached to the list.
        CommonHolder holder = home.mAdapter.createViewHolder(list, 0);
        home.mAdapter.bindViewHolder(holder, position);
        return holder;
    }

    static String text(View view) {
        // A TextView gives its text plus "|", a group joins its children in order, and any other
        // view gives "", so a card reads like 上门面部护理|服务类型: 上门|….
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(text(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** Clicks the first view showing this text, or its nearest clickable parent. */
    static void clickText(View root, String text) {
        // If no view shows the text, v is null and the loop throws; otherwise the loop climbs
        // parents until one has a click listener.
        View v = findText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static View findText(View view, String text) {
        // contentEquals compares characters, so styled text still matches; the first match in
        // depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Counts the lobby requests the stand-in logs while the action runs and until done holds. */
    static int lobbyRequests(Runnable action, BooleanSupplier done) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Lobby requests are counted from what is printed to System.out, so it is redirected into
        // a buffer and restored in finally, even if await fails.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            action.run();
            await("answered", done);
            // Idling after done holds lets any request started by the answer run before the log is
            // counted.
            idle();
        } finally {
            System.setOut(out);
        }
        // The limit of -1 keeps trailing empty pieces, so pieces minus one is the number of
        // occurrences: a log containing the path twice splits into 3 pieces, giving 2.
        return log.toString("UTF-8").split("order/getOrderLobbyList", -1).length - 1;
    }

    @Test
    public void hallShowsNearbyOrdersReportsTheFixPagesAndOffersPurchase() throws Exception {
        // Longitude 120.1310 lies west of the geocoder's boundary, so the area label must read
        // 西湖区.
        placeDevice(30.2600, 120.1310);
        HomeFragment home = openHall(this);
        View view = home.getView();
        assertEquals("西湖区", ((TextView) view.findViewById(R.id.actionBarBack)).getText().toString());
        // The fix reaches the server as the merchant's position and is saved to UserSetting with
        // the longitude formatted to six decimals.
        assertEquals(30.26, server.merchant(MERCHANT).get("lat").getAsDouble(), 1e-9);
        assertEquals("120.131000", RuntimeEnvironment.getApplication().getSharedPreferences("UserSetting", 0).getString("lon", null));
        List<String> cards = cards(home);
        assertEquals(10, cards.size());
        assertTrue(cards.get(0), cards.get(0).startsWith("上门面部护理|服务类型: 上门|60分钟|预约时间："));
        assertTrue(cards.get(0), cards.get(0).endsWith("|预约人性别：女性|服务要求：无|所在地：浙江省杭州市西湖区|2.1千米|¥ 134.4|抢单|"));
        assertTrue(cards.get(1), cards.get(1).contains("服务要求：限女性美容师"));

        RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The first scroll to the end loads one page (10 to 12 cards); the second gets done at
        // once and counts 0, so no request follows the last page.
        assertEquals(1, lobbyRequests(() -> list.scrollBy(0, 100000), () -> home.mAdapter.getItemCount() == 12));
        assertEquals(0, lobbyRequests(() -> list.scrollBy(0, 100000), () -> true));

        // The device moves into 滨江区, and after scrolling back to the top, a drag from y 10 to 400
        // refreshes the hall with the new fix, leaving 2 orders.
        placeDevice(30.2090, 120.2080);
        list.scrollBy(0, -100000);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        await("relocated", () -> home.mAdapter.getItemCount() == 2);
        assertEquals("滨江区", ((TextView) view.findViewById(R.id.actionBarBack)).getText().toString());

        // The merchant has not purchased, so a banner offers 立即开通, which opens the purchase screen
        // with hasMain set.
        assertTrue(text(view).contains("您还未开通服务，不能抢单，赶紧开通服务吧！"));
        clickText(view, "立即开通");
        Intent purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertTrue(purchase.getBooleanExtra("hasMain", false));
    }

    @Test
    public void locationAskedOnFirstUseLoadsTheHallOnceGranted() throws Exception {
        placeDevice(30.2600, 120.1310);
        MainActivity main = signedIn(this);
        // Denying after sign-in but before the hall opens makes the hall request permission and
        // load nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
        HomeFragment home = hall(main);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(0, home.mAdapter.getItemCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Robolectric shows no permission dialog, so the grant is delivered by hand; both granted
        // loads the first page of 10.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        await("hall list", () -> home.mAdapter.getItemCount() == 10);
    }

    @Test
    public void eachFilterReloadsFromTheFirstPageWithTheServerFiltering() throws Exception {
        placeDevice(30.2600, 120.1310);
        HomeFragment home = openHall(this);
        View view = home.getView();
        ((RecyclerView) view.findViewById(R.id.recyclerView)).scrollBy(0, 100000);
        await("page 2", () -> home.mAdapter.getItemCount() == 12);

        // Each filter opens by its header and picks an option; the header then shows the choice,
        // which is why the kind menu is reopened through 上门服务.
        clickText(view, "服务类别");
        clickText(view, "上门服务");
        // The counts narrow as the filters combine: 6 home visits, 2 of them by men, 1 requiring a
        // female beautician; setting the kind back to all gives 2.
        await("home orders", () -> home.mAdapter.getItemCount() == 6);
        for (String card : cards(home)) assertTrue(card, card.contains("服务类型: 上门"));
        clickText(view, "用户性别");
        clickText(view, "男");
        await("home orders of men", () -> home.mAdapter.getItemCount() == 2);
        clickText(view, "服务要求");
        clickText(view, "限女性");
        await("home orders of men for women", () -> home.mAdapter.getItemCount() == 1);
        clickText(view, "上门服务");
        clickText(view, "全部类别");
        await("any orders of men for women", () -> home.mAdapter.getItemCount() == 2);
        assertTrue(text(view).contains("服务类别|男|限女性|"));
    }

    /**
     * Binds the card, taps its grab button and confirms the latest dialog; idle lets the request
     * and its answer run.
     */
    static void grab(HomeFragment home, int position) throws InterruptedException {
        RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.recyclerView);
        bind(home, list, position).getView(R.id.crawlOrder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void grabbedOrderMovesToTheOrdersTabAndCannotBeTakenTwice() throws Exception {
        // A purchased merchant sees no banner and can grab.
        server.setPurchased(MERCHANT, true);
        placeDevice(30.2600, 120.1310);
        HomeFragment home = openHall(this);
        MainActivity main = (MainActivity) home.getActivity();
        assertFalse(text(home.getView()).contains("您还未开通服务"));

        grab(home, 0);
        await("taken", () -> "接单成功".equals(toast()));
        // A successful grab moves the pager to the orders tab, index 1, and the server marks order
        // 1001 as taken.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("taken", server.order(1001).get("status").getAsString());
        OrderInfoFragment processing = null;
        for (Fragment f : fragment(main, OrderFragment.class).getChildFragmentManager().getFragments())
            if (f instanceof OrderInfoFragment && f.getUserVisibleHint()) processing = (OrderInfoFragment) f;
        View orders = processing.getView();
        await("order listed", () -> text(orders).contains("SN1001"));

        grab(home, 0);
        await("refused", () -> "订单已被抢走".equals(toast()));
    }

    @Test
    public void grabIsRefusedWithoutApprovalForTheKindOrTheRequiredSex() throws Exception {
        placeDevice(30.2600, 120.1310);
        HomeFragment home = openHall(this);
        User user = UserHelper.getInstance().getOnLineUser();
        // With home approval set to approving, grabbing a home-visit card offers the service
        // screen instead of sending a request.
        user.setHomeApprovalStatus("approving");
        UserHelper.getInstance().update(user);

        grab(home, 0);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(offer.getWindow().getDecorView()).contains("上门服务未开通或正在审核中，是否前去开通？"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserServiceActivity.class.getName(), service.getComponent().getClassName());

        // Position 6 requires the other sex, so the refusal is local and order 1007 stays created
        // on the server.
        grab(home, 6);
        assertEquals("您的性别不符合要求!", toast());
        assertEquals("created", server.order(1007).get("status").getAsString());

        grab(home, 1);
        // Position 1 passes the local checks, so the refusal comes back from the server.
        await("server refusal", () -> "您还未开通服务，不能抢单".equals(toast()));
    }
}
