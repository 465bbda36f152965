/*
 * Tests the Orders screen: tab contents, paging and pull-to-refresh, the hotline and customer call
 * flows, opening order details, and rebuilding fragments. It also holds helpers that the other
 * order tests import. ordersTab signs in and switches to Orders. page selects a tab and waits for
 * its visible child list to load, and card binds each adapter position into a fresh holder to find
 * an order by its number. dialog, answerCallPermission and assertCall replay a call: confirm the
 * dialog, answer the CALL_PHONE request, then check the dial intent. click idles the main looper
 * so posted work lands before the next assertion.
 */
package com.syrimex.myss.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.ui.OrderPage.OrderInfoActivity;
import com.syrimex.myss.widget.OrderView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderFragmentTest extends AppHarness {

    @Test
    public void eachTabListsItsCategoryWithStatusTextsAndCustomerRowWhereAllowed() throws Exception {
        MainActivity main = ordersTab();
        RecyclerView list = page(main, 0);
        // For the merchant, page 0 holds three orders, and pages 1 and 2 hold two each.
        assertEquals(3, list.getAdapter().getItemCount());
        assertCard(list, "SN2001", true, "服务方式: 上门", "未支付", "项目名称：上门面部护理", "林小姐", "联系电话：13900000001", "¥ 134.4");
        assertCard(list, "SN2002", true, "服务方式: 到店", "待服务", "王先生");
        assertCard(list, "SN2003", true, "申请退款中");
        list = page(main, 1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertCard(list, "SN2004", true, "已完成", "赵先生");
        assertCard(list, "SN2005", true, "已完成");
        list = page(main, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // Cancelled order SN2006 is the only card asserted to hide its customer row.
        assertCard(list, "SN2006", false, "已取消");
        assertCard(list, "SN2007", true, "已退款", "王先生");
    }

    @Test
    public void endOfListLoadsTheNextPageAndPullReloadsTheFirst() throws Exception {
        signIn(MERCHANT, false);
        server.setPurchased(MERCHANT, true);
        // Eight more orders are taken through the API, each answering code 0, so page 0 has 3 + 8
        // = 11 orders: 10 load first and the 11th comes with the next page.
        for (String id : new String[]{"1001", "1002", "1004", "1005", "1006", "1008", "1009", "1010"}) {
            assertEquals(0, ResultService.getInstance().getApi().takeOrder(id).toBlocking().first().get("code").getAsInt());
        }
        MainActivity main = next(MainActivity.class);
        click(main.findViewById(R.id.meCenterView2));
        RecyclerView list = page(main, 0);
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling far past the end reaches the last item, which triggers loading the next page.
        list.scrollBy(0, 100_000);
        await("second page", () -> list.getAdapter().getItemCount() == 11);
        list.scrollBy(0, -100_000);
        // After returning to the top, a down at y 10 and an up at y 400 form a 390-pixel downward
        // drag, a pull that reloads only the first 10.
        list.dispatchTouchEvent(obtain(MotionEvent.ACTION_DOWN, 10));
        list.dispatchTouchEvent(obtain(MotionEvent.ACTION_UP, 400));
        await("first page again", () -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void hotlineOfHallAndOrdersTabsAsksForCallPermissionThenDials() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HomeFragmentTest.LOCATION);
        MainActivity main = ordersTab();
        click(main.findViewById(R.id.homeCenterView));
        // The hall's hotline is confirmed and CALL_PHONE is granted, so the hotline number is
        // dialled.
        tapHotline(main, HomeFragment.class);
        answerCallPermission(main, true);
        assertCall("tel:4000000000");

        // CALL_PHONE is denied before the second round from the Orders tab, so a refusal toast
        // follows and no call starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        click(main.findViewById(R.id.meCenterView2));
        tapHotline(main, OrderFragment.class);
        answerCallPermission(main, false);
        assertEquals("申请拨打电话权限失败", toast());
        // answerCallPermission already took the request intent off the queue, so an empty queue
        // proves no call was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void cardPhoneIconCallsTheCustomerAndCardOpensDetails() throws Exception {
        MainActivity main = ordersTab();
        OrderView card = card(page(main, 0), "SN2001");
        ViewGroup customer = card.findViewById(R.id.layoutCustomParent);
        // The phone icon is the last child of the card's customer row.
        click(customer.getChildAt(customer.getChildCount() - 1));
        AlertDialog dialog = dialog();
        assertEquals("需要拨打电话13900000001", message(dialog));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        answerCallPermission(main, true);
        assertCall("tel:13900000001");

        click(card);
        // The details screen gets the numeric id without the "SN" prefix, so SN2001 opens with
        // "2001".
        assertEquals("2001", next(OrderInfoActivity.class).getIntent().getStringExtra("order_id"));
    }

    @Test
    public void orderOfAWithdrawnServiceIsStillListed() throws Exception {
        // Withdrawing service 104 must not drop its order: page 0 still counts three, including
        // SN2003.
        server.withdrawService(104);
        RecyclerView list = page(ordersTab(), 0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertCard(list, "SN2003", true, "申请退款中");
    }

    @Test
    public void ordersScreenAndListRebuiltWhileKeptShowTheirPagesAgain() throws Exception {
        MainActivity main = ordersTab();
        OrderFragment orders = fragment(main.getSupportFragmentManager().getFragments(), OrderFragment.class);
        page(main, 0);
        Fragment first = null;
        // Picks the page-0 child fragment by its "position" argument, then detaches and reattaches
        // it synchronously so that its view is rebuilt.
        for (Fragment f : orders.getChildFragmentManager().getFragments()) if (f.getArguments().getInt("position") == 0) first = f;
        orders.getChildFragmentManager().beginTransaction().detach(first).commitNow();
        orders.getChildFragmentManager().beginTransaction().attach(first).commitNow();
        RecyclerView list = (RecyclerView) first.getView();
        // The rebuilt RecyclerView must get an adapter and refill to three orders.
        await("list rebuilt", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // The same detach and attach is applied to the Orders fragment itself, after which its
        // pager needs an adapter again and three tabs.
        main.getSupportFragmentManager().beginTransaction().detach(orders).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(orders).commitNow();
        assertTrue(orders.mViewPager.getAdapter() != null);
        assertEquals(3, orders.mTabLayout.getTabCount());
    }

    // ---- helpers shared by the order tests ----

    /** Signs in and opens the Orders tab from the Me tab, as the merchant would. */
    MainActivity ordersTab() throws Exception {
        signIn(MERCHANT, false);
        MainActivity main = next(MainActivity.class);
        click(main.findViewById(R.id.meCenterView2));
        return main;
    }

    /** A click, then the main looper runs what it posted (ButterKnife re-arms its click debounce so). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        // Returns the first fragment of the type, or null; the callers here dereference the result
        // unchecked, so a missing fragment fails with NullPointerException.
        for (Fragment f : fragments) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** Selects the tab of the Orders screen and waits for its list to load. */
    public static RecyclerView page(MainActivity main, int position) throws Exception {
        OrderFragment orders = fragment(main.getSupportFragmentManager().getFragments(), OrderFragment.class);
        // Tabs are awaited before selection, and getTabAt would return null for a missing tab.
        await("order tabs", () -> orders.mTabLayout != null && orders.mTabLayout.getTabCount() == 3);
        orders.mTabLayout.getTabAt(position).select();
        // A one-element array lets the wait lambda hand back the list it found.
        RecyclerView[] list = new RecyclerView[1];
        await("order page " + position, () -> {
            for (Fragment f : orders.getChildFragmentManager().getFragments()) {
                // The fragments list may contain nulls; the user-visible hint together with the
                // position argument picks the selected page's own fragment.
                if (f != null && f.getView() != null && f.getUserVisibleHint() && f.getArguments().getInt("position") == position) {
                    list[0] = (RecyclerView) f.getView();
                }
            }
            // The wait requires a non-empty adapter, so a page with no orders times out instead of
            // returning.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
        });
        return list[0];
    }

    /** The card the list's own adapter binds for the order number. */
    @SuppressWarnings("unchecked")
    public static OrderView card(RecyclerView list, String sn) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder of view type 0 is created and bound for each position, so rows never
            // laid out on screen are found too; this relies on the adapter building OrderView
            // cards for type 0.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            if (texts(holder.itemView).contains("订单编号：" + sn)) return (OrderView) holder.itemView;
        }
        throw new AssertionError("no card " + sn);
    }

    private static void assertCard(RecyclerView list, String sn, boolean customerRow, String... texts) {
        OrderView card = card(list, sn);
        for (String text : texts) assertTrue(sn + " shows " + text, texts(card).contains(text));
        // The customer row counts as shown only when it is exactly VISIBLE.
        assertEquals(sn + " customer row", customerRow, card.findViewById(R.id.layoutCustomParent).getVisibility() == View.VISIBLE);
    }

    public static List<String> texts(View view) {
        List<String> lines = new ArrayList<>();
        // An invisible or gone view skips its whole subtree; the result lists parent text before
        // the children's, depth-first.
        if (view.getVisibility() != View.VISIBLE) return lines;
        if (view instanceof TextView) lines.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lines.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return lines;
    }

    private static MotionEvent obtain(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; x is fixed at 100 and meta state is 0.
        return MotionEvent.obtain(now, now, action, 100, y, 0);
    }

    /** The last shown dialog with a message (MainActivity's update dialog may come up at any time). */
    public static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dialogs are scanned newest first, and dialogs without a visible message view are passed
        // over.
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView message = shown.get(i).findViewById(android.R.id.message);
            if (shown.get(i).isShowing() && message != null && message.isShown()) return (AlertDialog) shown.get(i);
        }
        throw new AssertionError("no dialog");
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void tapHotline(MainActivity main, Class<? extends Fragment> tab) {
        // The hotline icon sits in the given tab's action bar; its dialog must mention 4000000000
        // before being confirmed.
        click(fragment(main.getSupportFragmentManager().getFragments(), tab).getView().findViewById(R.id.actionBarMenuIcon));
        AlertDialog dialog = dialog();
        assertTrue(message(dialog).contains("4000000000"));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Answers the CALL_PHONE request the activity made, as the system's permission screen does. */
    public static void answerCallPermission(Activity activity, boolean grant) {
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric records the permission request as a started intent carrying the requested
        // names; the assertion requires exactly "[" + CALL_PHONE + "]".
        String[] names = asked == null ? null : asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals("CALL_PHONE asked", "[" + Manifest.permission.CALL_PHONE + "]", Arrays.toString(names));
        // The grant is recorded before the result is delivered, so a permission check made while
        // handling the result already sees it.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result carries the same names and a single grant or deny code, matching the one
        // requested permission.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    public static void assertCall(String tel) {
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Action and data are joined into one string so a failure shows both, with "no call" when
        // nothing was started.
        assertEquals(Intent.ACTION_CALL + " " + tel, call == null ? "no call" : call.getAction() + " " + call.getDataString());
    }
}
