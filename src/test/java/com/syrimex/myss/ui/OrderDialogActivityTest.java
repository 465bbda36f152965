/*
 * Drives the order push flow under Robolectric and checks its notification, dialog and grab
 * result. A push body built by body is either handed to the app's push service through push, or
 * passed straight to OrderDialogActivity as its "model" extra through open. The resulting dialog
 * is read back through shownDialog and button. Expected outcomes are checked against the test
 * server's order status and the Orders tab's pages, using the text, tab and card helpers imported
 * from OrderFragmentTest.
 */
package com.syrimex.myss.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordazo.utils.UserHelper;
import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;
import com.syrimex.myss.base.UMengPushIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.syrimex.myss.ui.OrderFragmentTest.card;
import static com.syrimex.myss.ui.OrderFragmentTest.click;
import static com.syrimex.myss.ui.OrderFragmentTest.fragment;
import static com.syrimex.myss.ui.OrderFragmentTest.page;
import static com.syrimex.myss.ui.OrderFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderDialogActivityTest extends AppHarness {

    @Test
    public void nearbyOrderPushNotifiesOpensTheOrderAndGrabbingSelectsTheOrdersTab() throws Exception {
        signIn(MERCHANT, false);
        MainActivity main = next(MainActivity.class);
        click(main.findViewById(R.id.meCenterView2));
        // The third Orders page is selected before the push so that the later assertion that the
        // inner pager sits at page 0 shows the grab itself switched it.
        page(main, 2);
        server.setPurchased(MERCHANT, true);

        push(body("nearby_order", "1001"));
        // Exactly one notification must be posted, and its text is the push body's "text" field.
        List<Notification> shown = notifications().getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("附近有新订单", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        OrderDialogActivity activity = next(OrderDialogActivity.class);
        List<String> dialog = shownDialog(activity);
        assertTrue(dialog.contains("新订单提醒"));
        assertTrue(dialog.contains("上门面部护理"));
        assertTrue(dialog.contains("¥ 134.4"));
        click(button(activity, "立即抢单"));
        // The grab's answer arrives asynchronously, so the success toast is awaited rather than
        // read at once.
        await("taken", () -> toast().equals("接单成功"));
        assertEquals("taken", server.order(1001).get("status").getAsString());
        // After a successful grab the main pager is at index 1 and the Orders pager at index 0.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(0, fragment(main.getSupportFragmentManager().getFragments(), OrderFragment.class).mViewPager.getCurrentItem());
        RecyclerView list = page(main, 0);
        // Page 0 holds three orders before the grab, so 3 + 1 = 4 once order 1001 is listed.
        await("new order listed", () -> list.getAdapter().getItemCount() == 4);
        card(list, "SN1001");
    }

    @Test
    public void titleAndButtonFollowThePushTypeAndStatus() throws Exception {
        signIn(MERCHANT, false);
        // Each row holds the push type, order id, expected first dialog text (the title) and the
        // button that must be present; the "other" type shows an empty title and the grab button.
        String[][] cases = {{"nearby_order", "2001", "新订单提醒", "确定"}, {"user_cancell_order", "2006", "用户取消订单", "确定"},
                {"order_paid", "2002", "用户付款", "确定"}, {"order_finished", "2005", "用户完成订单", "确定"},
                {"order_evaluated", "2004", "用户评价了订单", "确定"}, {"other", "1002", "", "立即抢单"}};
        for (String[] c : cases) {
            OrderDialogActivity activity = open(body(c[0], c[1]));
            List<String> dialog = shownDialog(activity);
            assertEquals(c[0], c[2], dialog.get(0));
            assertTrue(c[0], dialog.contains(c[3]));
            // Dialogs offering "确定" are closed with it, and the grab dialog is closed with "取消",
            // so every case must leave the activity finishing.
            click(button(activity, c[3].equals("确定") ? "确定" : "取消"));
            assertTrue(c[0] + " closes", activity.isFinishing());
        }
        // One check after the loop: the application's queue of started activities must yield
        // StartActivity next.
        assertEquals(StartActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grabIsRefusedForTheWrongSexOrByTheServer() throws Exception {
        signIn(MERCHANT, false);
        next(MainActivity.class);
        // Opening order 1003 only after the refreshed profile reports "female" makes the grab
        // refusal a sex check, which toasts synchronously.
        await("profile refreshed", () -> "female".equals(UserHelper.getInstance().getOnLineUser().getSex()));
        OrderDialogActivity activity = open(body("nearby_order", "1003"));
        click(button(activity, "立即抢单"));
        assertEquals("您的性别不符合要求!", toast());
        assertTrue(activity.isFinishing());

        activity = open(body("nearby_order", "1001"));
        click(button(activity, "立即抢单"));
        await("refused", () -> toast().equals("订单可能已被抢走!"));
        assertTrue(activity.isFinishing());
        // The server refusal must leave order 1001 in its "created" status.
        assertEquals("created", server.order(1001).get("status").getAsString());
    }

    @Test
    public void signedOutOrUnapprovedMerchantGetsNothing() throws Exception {
        // Three pushes go out, the first while signed out and then one per other account; none may
        // post a notification.
        push(body("nearby_order", "1001"));
        signIn("13800000009", false);
        push(body("nearby_order", "1001"));
        signIn("13800000002", false);
        push(body("nearby_order", "1001"));
        assertEquals(0, notifications().getAllNotifications().size());
        Intent started;
        // Drains every queued activity start, so any OrderDialogActivity launched by a push fails
        // the test.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(OrderDialogActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void pushForAnOrderOfAWithdrawnServiceStillShowsTheOrder() throws Exception {
        signIn(MERCHANT, false);
        server.withdrawService(101);
        // Service 101 is withdrawn, yet the dialog still shows the title and price, only without
        // the service name.
        List<String> dialog = shownDialog(open(body("nearby_order", "1001")));
        assertEquals("新订单提醒", dialog.get(0));
        assertFalse(dialog.contains("上门面部护理"));
        assertTrue(dialog.contains("¥ 134.4"));
    }

    private static String body(String pushType, String orderId) {
        // Values are concatenated into the JSON unescaped, so pushType and orderId must contain no
        // quotes or backslashes.
        return "{\"ticker\":\"新订单\",\"title\":\"碧用\",\"text\":\"附近有新订单\",\"extra\":{\"push_type\":\"" + pushType
                + "\",\"param\":\"" + orderId + "\"}}";
    }

    /** Hands the push to the app's service as the UMeng stand-in does. */
    private static void push(String body) {
        // The service is built with the body under the "body" extra, created, and its intent
        // handled synchronously on the test thread.
        Robolectric.buildIntentService(UMengPushIntentService.class, new Intent().putExtra("body", body)).create().handleIntent();
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        // Robolectric's shadow of the system NotificationManager exposes every posted
        // notification.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Launches the dialog activity directly with the raw push body, skipping the push service and
     * the notification.
     */
    private OrderDialogActivity open(String body) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("model", body);
        return launch(OrderDialogActivity.class, extras);
    }

    private static List<String> shownDialog(OrderDialogActivity activity) throws Exception {
        // The dialog is created after the activity starts and may appear later, so this waits
        // until mDialog exists and is showing; texts lists visible texts depth-first, making index
        // 0 the first text in the layout.
        await("order dialog", () -> activity.mDialog != null && activity.mDialog.isShowing());
        return texts(activity.mDialog.getWindow().getDecorView());
    }

    private static View button(OrderDialogActivity activity, String text) throws Exception {
        shownDialog(activity);
        // Only touchable views are searched, so a matching but non-touchable TextView is never
        // returned; no match throws AssertionError.
        for (View v : activity.mDialog.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        }
        throw new AssertionError("no button " + text);
    }
}
