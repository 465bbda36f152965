/*
 * Covers buying the yearly service with Alipay's PayTask or with WeChat pay. Their answers are set
 * through the static fields PayTask.resultStatus and WXAPIFactory.payErrCode. pay picks a method
 * by its index in purchaseType and submits. A paid answer marks the online user purchased,
 * finishes the screen and opens UserServiceActivity.
 */
package com.syrimex.myss.ui.UserPage;

import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.lordazo.bean.User;
import com.lordazo.utils.UserHelper;
import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;
import com.syrimex.myss.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseActivityTest extends AppHarness {

    /**
     * The static answer fields outlive a single test, so they are reset to the unpaid answers
     * after each test to keep a paid result from leaking into the next one.
     */
    @After
    public void unpaid() {
        PayTask.resultStatus = "6001";
        WXAPIFactory.payErrCode = -2;
    }

    /**
     * The tests' follow-ups show that index 0 goes to Alipay and index 1 goes to WeChat's
     * WXPayEntryActivity.
     */
    private PurchaseActivity pay(int type) throws Exception {
        PurchaseActivity purchase = launch(PurchaseActivity.class, null);
        ((ViewGroup) purchase.findViewById(R.id.purchaseType)).getChildAt(type).performClick();
        purchase.findViewById(R.id.submitView).performClick();
        return purchase;
    }

    private static boolean purchased() {
        return UserHelper.getInstance().getOnLineUser().getIsPurchased();
    }

    /** Checked before the services page refetches the profile (still unpurchased on the stand-in). */
    private static void servicesOpenedWhenPurchased(PurchaseActivity purchase) throws Exception {
        // peek leaves the started intent in place, so that next can still take it as
        // UserServiceActivity after the purchased flag is checked.
        await("paid answer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(purchased() && purchase.isFinishing());
        next(UserServiceActivity.class);
    }

    @Test
    public void bothStandInsAnswerUnpaidAndTheMerchantStaysUnpurchased() throws Exception {
        signIn(MERCHANT, true);
        PurchaseActivity purchase = launch(PurchaseActivity.class, null);
        assertTrue(screen(purchase).contains("120元/年"));
        purchase.findViewById(R.id.submitView).performClick();
        // Submitting before any method is chosen only shows the prompt and starts no payment.
        assertEquals("请选择一种支付方式", toast());

        pay(0);
        // The unpaid Alipay answer shows the cancel message and leaves the merchant unpurchased.
        await("alipay answer", () -> toast().equals("支付取消"));
        assertFalse(purchased());

        PurchaseActivity wx = pay(1);
        next(WXPayEntryActivity.class);
        idle();
        assertFalse(purchased() || wx.isFinishing());
        // When WeChat answers unpaid, the purchase screen stays open and starts nothing further.
        assertNull(shadowOf(wx).getNextStartedActivity());
    }

    @Test
    public void paidAnswersMarkThePurchaseAndOpenTheServicesPage() throws Exception {
        signIn(MERCHANT, true);
        PayTask.resultStatus = "9000";
        PurchaseActivity ali = pay(0);
        servicesOpenedWhenPurchased(ali);
        await("paid message", () -> toast().equals("购买成功！"));

        // 8000 shows the result-pending message and closes the screen, with no check of the
        // services page.
        PayTask.resultStatus = "8000";
        PurchaseActivity pending = pay(0);
        await("pending answer", () -> toast().equals("支付结果确认中"));
        assertTrue(pending.isFinishing());

        User user = UserHelper.getInstance().getOnLineUser();
        // Clears the flag set by the Alipay payment, so that servicesOpenedWhenPurchased proves
        // the WeChat answer set it again.
        user.setIsPurchased(false);
        UserHelper.getInstance().update(user);
        WXAPIFactory.payErrCode = 0;
        PurchaseActivity wx = pay(1);
        next(WXPayEntryActivity.class);
        servicesOpenedWhenPurchased(wx);
    }
}
