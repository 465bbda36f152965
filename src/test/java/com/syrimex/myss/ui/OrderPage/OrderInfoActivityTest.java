/*
 * Opens OrderInfoActivity for seeded order ids and checks the detail screen. It covers the text
 * sections and total, how many status steps are drawn in RED, the rating, the cancel-to-call flow,
 * and the link to the service page. open waits until the screen shows the total label, so each
 * test reads a loaded screen. view and litSteps walk every TextView in the window, visible or not.
 */
package com.syrimex.myss.ui.OrderPage;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.syrimex.myss.AppHarness;
import com.syrimex.myss.ui.HomeInfoActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.syrimex.myss.ui.OrderFragmentTest.answerCallPermission;
import static com.syrimex.myss.ui.OrderFragmentTest.assertCall;
import static com.syrimex.myss.ui.OrderFragmentTest.click;
import static com.syrimex.myss.ui.OrderFragmentTest.dialog;
import static com.syrimex.myss.ui.OrderFragmentTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrderInfoActivityTest extends AppHarness {

    /**
     * An opaque ARGB colour compared for exact equality with a step's current text colour.
     */
    private static final int RED = 0xfff97799;

    @Test
    public void takenOrderShowsItsSectionsAndCancelLeadsToCallingTheCustomer() throws Exception {
        signIn(MERCHANT, true);
        OrderInfoActivity info = open("2001");
        String screen = screen(info);
        for (String text : new String[]{"订单编号：SN2001", "上门面部护理", "60分钟", "林小姐", "13900000001",
                "预约地址：浙江省杭州市西湖区 文三路90号", "预约电话：13900000001", "预约人性别：女", "选择技师性别：女", "订单合计：¥ 134.4"}) {
            assertTrue(text, screen.contains(text));
        }
        // Unpaid order 2001 has only its first step lit.
        assertEquals(1, litSteps(info));

        click(view(info, "取消订单"));
        AlertDialog dialog = dialog();
        // Cancelling does not cancel the order directly; confirming the dialog leads to a second
        // dialog that offers to call the customer's number.
        assertTrue(message(dialog).contains("让用户取消订单"));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        dialog = dialog();
        assertEquals("需要拨打电话13900000001", message(dialog));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        answerCallPermission(info, true);
        assertCall("tel:13900000001");

        // The service name's grandparent is the clickable block that opens HomeInfoActivity for
        // service 101.
        click((android.view.View) view(info, "上门面部护理").getParent().getParent());
        assertEquals("101", next(HomeInfoActivity.class).getIntent().getStringExtra("service_id"));
    }

    @Test
    public void statusStepsTotalAndRatingFollowTheOrder() throws Exception {
        signIn(MERCHANT, true);
        OrderInfoActivity paid = open("2002");
        // Paid order 2002 lights two steps, shows a total of 134.4 → 218.4 depending on the order,
        // and has no cancel action.
        assertEquals(2, litSteps(paid));
        assertTrue(screen(paid).contains("订单合计：¥ 218.4"));
        assertFalse(screen(paid).contains("取消订单"));

        OrderInfoActivity evaluated = open("2004");
        // Evaluated order 2004 lights all four steps and shows the rating with a line break before
        // "5分"; finished order 2005 lights three and shows no rating.
        assertEquals(4, litSteps(evaluated));
        assertTrue(screen(evaluated).contains("用户评分\n5分"));
        OrderInfoActivity finished = open("2005");
        assertEquals(3, litSteps(finished));
        assertFalse(screen(finished).contains("用户评分"));

        assertTrue(screen(open("2006")).contains("订单已取消"));
        assertTrue(screen(open("2003")).contains("退款中"));
        String refunded = screen(open("2007"));
        assertTrue(refunded.contains("已退款"));
        // The refunded order's screen lacks the first step's label.
        assertFalse(refunded.contains("已接单"));
    }

    @Test
    public void orderWithoutItsServiceOrCustomerShowsTheRestAndCancelFindsNoPhone() throws Exception {
        signIn(MERCHANT, true);
        server.withdrawService(101);
        // With service 101 and customer 1 removed, the service length and user section disappear,
        // and cancelling finds no phone number to call.
        server.closeCustomer(1);
        OrderInfoActivity info = open("2001");
        String screen = screen(info);
        assertTrue(screen.contains("订单编号：SN2001"));
        assertFalse(screen.contains("60分钟"));
        assertFalse(screen.contains("用户信息"));
        click(view(info, "取消订单"));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("未获取到手机号", toast());
    }

    private OrderInfoActivity open(String orderId) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("order_id", orderId);
        OrderInfoActivity info = launch(OrderInfoActivity.class, extras);
        // The await lambda captures info, which is declared before it and effectively final.
        await("order " + orderId, () -> screen(info).contains("订单合计"));
        return info;
    }

    private static TextView view(OrderInfoActivity info, String text) {
        // Returns the first exact-text match in depth-first order, hidden views included.
        for (TextView v : textViews(info.getWindow().getDecorView())) if (v.getText().toString().equals(text)) return v;
        throw new AssertionError("no " + text);
    }

    /** How many of the four status steps are drawn red. */
    private static int litSteps(OrderInfoActivity info) {
        int lit = 0;
        for (TextView v : textViews(info.getWindow().getDecorView())) {
            String t = v.getText().toString();
            // One of the four step labels contains a line break, so it must match exactly.
            if ((t.equals("已接单") || t.equals("已支付") || t.equals("服务\n结束") || t.equals("用户评价")) && v.getCurrentTextColor() == RED) lit++;
        }
        return lit;
    }

    private static List<TextView> textViews(android.view.View view) {
        List<TextView> views = new ArrayList<>();
        // Unlike OrderFragmentTest.texts, visibility is ignored, so hidden views are collected
        // too.
        if (view instanceof TextView) views.add((TextView) view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) views.addAll(textViews(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return views;
    }
}
