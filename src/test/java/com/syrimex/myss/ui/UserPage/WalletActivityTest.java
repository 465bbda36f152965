/*
 * Drives withdrawals through the wallet and withdraw screens. One test withdraws 50 from the
 * merchant's balance, hands the finished withdraw screen's result back to the wallet, and expects
 * a lower balance and an outflow bill. The other expects each bad amount to be refused with a
 * toast while the balance stays.
 */
package com.syrimex.myss.ui.UserPage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lordazo.view.InputView;
import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WalletActivityTest extends AppHarness {

    /** Delivers the finished callee's result to its caller. */
    static void answer(Activity caller, Activity callee) {
        // Robolectric does not pass a finished activity's result back by itself; receiveResult
        // matches the callee's starting intent to the caller's request and delivers the callee's
        // result code and data to the caller's onActivityResult.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /**
     * Opens the withdraw screen directly, with the balance it would otherwise get from the wallet
     * under the money extra.
     */
    static WithdrawActivity withdraw(double money) throws Exception {
        Bundle extras = new Bundle();
        extras.putDouble("money", money);
        return launch(WithdrawActivity.class, extras);
    }

    /** Clicks and returns the new toast (toasts show one after another). */
    static String messageOf(View view) throws InterruptedException {
        // Counting before the click means a repeated message with the same text still counts as
        // new.
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        await("message", () -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    @Test
    public void withdrawalWithinTheBalanceLowersItAndShowsAnOutflowBill() throws Exception {
        signIn(MERCHANT, true);
        WalletActivity wallet = launch(WalletActivity.class, null);
        await("balance", () -> screen(wallet).contains("账户余额：¥ 186.80"));
        wallet.findViewById(R.id.submitView).performClick();
        WithdrawActivity withdraw = next(WithdrawActivity.class);
        await("first card", () -> screen(withdraw).contains("卡    号  6222021202001234567"));
        ((InputView) withdraw.findViewById(R.id.withdrawContent)).setContent("50");
        assertEquals("发送成功!", messageOf(withdraw.findViewById(R.id.submitView)));
        assertTrue(withdraw.isFinishing());
        answer(wallet, withdraw);
        // 186.80 minus the 50 withdrawn gives 136.80.
        await("lower balance", () -> screen(wallet).contains("账户余额：¥ 136.80"));

        wallet.findViewById(R.id.actionBarMenuText).performClick();
        BillListActivity bills = next(BillListActivity.class);
        await("outflow bill", () -> screen(bills).startsWith("账单明细\n提现\n"));
        assertTrue(screen(bills).contains("-50.0"));
    }

    @Test
    public void withdrawalsOutsideTheBalanceAreRefusedBeforeSending() throws Exception {
        signIn("13900000001", true);
        WalletActivity empty = launch(WalletActivity.class, null);
        await("zero balance", () -> screen(empty).contains("¥ 0.00"));
        assertEquals("暂未余额可提现", messageOf(empty.findViewById(R.id.submitView)));

        signIn(MERCHANT, true);
        WithdrawActivity withdraw = withdraw(186.80);
        await("first card", () -> screen(withdraw).contains("6222021202001234567"));
        // Empty input, zero, one cent over 186.80 and a lone point must each be refused.
        String[][] cases = {{"", "请填写提现的金额!"}, {"0", "填写金额错误"}, {"186.81", "填写金额错误"}, {".", "填写金额错误"}};
        for (String[] c : cases) {
            ((InputView) withdraw.findViewById(R.id.withdrawContent)).setContent(c[0]);
            // The typed amount is the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], messageOf(withdraw.findViewById(R.id.submitView)));
        }
        // The screen is still open and a fresh wallet still shows 186.80, so no refused amount was
        // sent.
        assertFalse(withdraw.isFinishing());
        WalletActivity wallet = launch(WalletActivity.class, null);
        await("balance kept", () -> screen(wallet).contains("¥ 186.80"));
    }
}
