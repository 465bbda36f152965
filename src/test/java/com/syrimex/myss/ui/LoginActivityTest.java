/*
 * Tests sign-in by SMS code. A signed-out tap on the hall tab leads to login, and afterwards the
 * Me tab shows the masked name. A new number is sent to approval, while an approved one opens the
 * Me tab. Bad phone numbers or codes each show their own message and sign nobody in.
 */
package com.syrimex.myss.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lordazo.bean.User;
import com.lordazo.utils.UserHelper;
import com.lordazo.view.InputView;
import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;
import com.syrimex.myss.ui.UserPage.PerfectInformationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppHarness {

    private static void type(LoginActivity login, int field, String text) {
        ((InputView) login.findViewById(field)).setContent(text);
    }

    /** Taps and lets ButterKnife's click debounce re-arm. */
    private static void tap(LoginActivity login, int button) throws InterruptedException {
        login.findViewById(button).performClick();
        idle();
    }

    @Test
    public void hallTabWhileSignedOutSignsInAndReturnsToMeTabWithTheName() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt(MainActivity.POSITION, 2);
        MainActivity main = launch(MainActivity.class, extras);
        // Signed out, the hall tab opens login instead of switching tabs.
        main.findViewById(R.id.homeCenterView).performClick();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.phoneNumber, MERCHANT);
        tap(login, R.id.sendView);
        await("SMS code", () -> server.smsCode(MERCHANT) != null);
        // The code is read from the server, which records the code it sent for each number.
        type(login, R.id.captchaView, server.smsCode(MERCHANT));
        tap(login, R.id.submitView);
        await("signed in", login::isFinishing);
        assertEquals("登录成功！", toast());
        User user = UserHelper.getInstance().getOnLineUser();
        assertEquals(1, user.getId());
        assertTrue(user.isApproved());
        // After sign-in the pager is back on the Me tab, index 2.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        await("name on the Me tab", () -> screen(main).contains("张*丽"));
    }

    @Test
    public void newMerchantGoesToApprovalAndApprovedOneWithoutMainOpensMeTab() throws Exception {
        // This number is not yet approved, so sign-in opens the information form with HAS_MAIN set
        // and the user stays unapproved.
        signIn("13811112222", true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PerfectInformationActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(LoginActivity.HAS_MAIN, false));
        assertEquals("unapproved", UserHelper.getInstance().getOnLineUser().getApprovalStatus());

        signIn(MERCHANT, false);
        assertEquals(MERCHANT, UserHelper.getInstance().getOnLineUser().getPhone());
        MainActivity main = next(MainActivity.class);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void badPhoneOrCodeShowsItsMessageAndSignsNobodyIn() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.phoneNumber, "");
        tap(login, R.id.sendView);
        assertEquals("请输入手机号", toast());
        type(login, R.id.phoneNumber, "1380000000");
        tap(login, R.id.sendView);
        // A ten-digit number is refused locally and no code is sent.
        assertEquals("手机号错误", toast());
        assertNull(server.smsCode("1380000000"));

        type(login, R.id.phoneNumber, MERCHANT);
        tap(login, R.id.sendView);
        await("code sent", () -> toast().equals("验证码已发送"));
        String code = server.smsCode(MERCHANT);
        type(login, R.id.captchaView, "");
        tap(login, R.id.submitView);
        assertEquals("请输入验证码", toast());
        // A four-character code fails the local check before any request.
        type(login, R.id.captchaView, code.substring(0, 4));
        tap(login, R.id.submitView);
        assertEquals("验证码不正确", toast());
        // Keeps the first five characters and makes the sixth differ, so "123450" becomes
        // "123451"; the code passes the local check, but the server refuses it.
        type(login, R.id.captchaView, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        tap(login, R.id.submitView);
        await("server refusal", () -> toast().equals("验证码错误"));
        assertTrue(UserHelper.getInstance().getOnLineUser().isNot());
        // The screen stays open after a refusal.
        assertFalse(login.isFinishing());
    }
}
