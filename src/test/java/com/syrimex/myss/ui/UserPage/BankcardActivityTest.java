/*
 * Tests the bank card screen through the AppHarness helpers. One test goes from WithdrawActivity
 * into BankcardActivity, adds a card through AddBankcardActivity, picks it and checks that the
 * withdraw screen shows it. The other deletes the only card with a long press and then checks that
 * withdrawing asks for a card. Screens hand results back with answer, and each check first waits
 * with await, because lists and text fill in only after the server answers. The withdraw, answer
 * and messageOf helpers are shared from WalletActivityTest.
 */
package com.syrimex.myss.ui.UserPage;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lordazo.view.InputView;
import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.syrimex.myss.ui.UserPage.WalletActivityTest.answer;
import static com.syrimex.myss.ui.UserPage.WalletActivityTest.messageOf;
import static com.syrimex.myss.ui.UserPage.WalletActivityTest.withdraw;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BankcardActivityTest extends AppHarness {

    /**
     * getChildCount counts the rows laid out on screen, so the tests wait on it after each server
     * round trip rather than reading it once.
     */
    private static RecyclerView list(BankcardActivity cards) {
        return (RecyclerView) cards.findViewById(R.id.recyclerView);
    }

    @Test
    public void addedCardCanBePickedForTheWithdrawal() throws Exception {
        signIn(MERCHANT, true);
        WithdrawActivity withdraw = withdraw(186.80);
        // The seeded merchant already has one card, and the withdraw screen shows it before any
        // card is chosen.
        await("first card", () -> screen(withdraw).contains("6222021202001234567"));
        withdraw.findViewById(R.id.withdrawCard).performClick();
        BankcardActivity cards = next(BankcardActivity.class);
        await("cards", () -> list(cards).getChildCount() == 1);

        cards.findViewById(R.id.actionBarMenuText).performClick();
        AddBankcardActivity add = next(AddBankcardActivity.class);
        int[] fields = {R.id.bankcardNo, R.id.bankcardName, R.id.bankcardUser, R.id.bankcardPhone};
        String[] values = {"6217001234567890123", "中国建设银行", "张美丽", "13800000000"};
        String[] missing = {"请输入您的银行卡号", "请输入开户银行", "请输入持卡人姓名", "请输入银行绑定手机号"};
        // Each pass tries to submit before filling field i, so the message is always the one for
        // the first field still empty, in field order. After four passes every field is set and
        // the next submit succeeds.
        for (int i = 0; i < 4; i++) {
            assertEquals(missing[i], messageOf(add.findViewById(R.id.actionBarMenuText)));
            ((InputView) add.findViewById(fields[i])).setContent(values[i]);
        }
        assertEquals("添加成功", messageOf(add.findViewById(R.id.actionBarMenuText)));
        assertTrue(add.isFinishing());
        // Delivering AddBankcardActivity's result to the list makes it reload, which brings the
        // row count to two.
        answer(cards, add);
        await("two cards", () -> list(cards).getChildCount() == 2);

        // The newly added card is row 0, and tapping it picks it, finishes the list and returns it
        // to the withdraw screen.
        list(cards).getChildAt(0).performClick();
        assertTrue(cards.isFinishing());
        answer(withdraw, cards);
        assertTrue(screen(withdraw).contains("卡    号  6217001234567890123\n开户行  中国建设银行"));
    }

    @Test
    public void longPressDeletesACardAndWithdrawingThenAsksForOne() throws Exception {
        signIn(MERCHANT, true);
        BankcardActivity cards = launch(BankcardActivity.class, null);
        await("cards", () -> list(cards).getChildCount() == 1);
        View row = list(cards).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // A down event, one second of main-looper time and an up event at the same point make a
        // long press. A plain tap would pick the card and finish the screen, which the assertFalse
        // below rules out.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertFalse(cards.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The adapter count is checked here because it follows the data once the confirmed delete
        // comes back from the server.
        await("deleted", () -> list(cards).getAdapter().getItemCount() == 0);

        WithdrawActivity withdraw = withdraw(186.80);
        // With no card left, the withdraw screen shows the choose-a-card prompt, and submitting an
        // amount of 10 returns the same prompt as its message.
        await("no card", () -> screen(withdraw).contains("请选择银行卡"));
        ((InputView) withdraw.findViewById(R.id.withdrawContent)).setContent("10");
        assertEquals("请选择银行卡!", messageOf(withdraw.findViewById(R.id.submitView)));
    }
}
