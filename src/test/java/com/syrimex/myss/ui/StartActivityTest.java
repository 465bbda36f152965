/*
 * Covers how StartActivity routes. On a new version it shows a four-page guide whose last page
 * opens ProtocolActivity, and a later launch shows no guide. restart stores the current version
 * under "UserSetting" and clears queued starts, then waits for the splash to finish, so each test
 * sees only what the splash started. Tests check the profile refresh for a signed-in merchant and
 * sign-out for a stale token or another account.
 */
package com.syrimex.myss.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.lordazo.bean.User;
import com.lordazo.utils.UserHelper;
import com.lordazo.view.bannerview.BannerViewPager;
import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;
import com.syrimex.myss.util.CommonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppHarness {

    @Test
    public void newVersionShowsGuideThenAgreementAndNextLaunchGoesBySplash() throws Exception {
        StartActivity start = launch(StartActivity.class, null);
        BannerViewPager pager = find(start.getWindow().getDecorView(), BannerViewPager.class);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumps to the last page without animation; a down and an up at the same point act as a
        // tap that opens ProtocolActivity.
        pager.setCurrentItem(3, false);
        long now = android.os.SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        next(ProtocolActivity.class);
        assertTrue(start.isFinishing());

        StartActivity again = launch(StartActivity.class, null);
        // After the first launch has passed the guide, the second launch has no BannerViewPager at
        // all.
        assertEquals(null, find(again.getWindow().getDecorView(), BannerViewPager.class));
        next(ProtocolActivity.class);
    }

    /** Starts the app again past the guide, as a returning merchant would, until the splash has routed. */
    private void restart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the stored version is in place before StartActivity
        // reads it.
        app.getSharedPreferences("UserSetting", Context.MODE_PRIVATE).edit()
                .putString("VersionName", CommonUtil.getVersionName(app)).commit();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        StartActivity start = launch(StartActivity.class, null);
        await("splash routed", start::isFinishing);
    }

    @Test
    public void signedInStartRefreshesProfileAndOpensMeTab() throws Exception {
        signIn(MERCHANT, true);
        server.setPurchased(MERCHANT, true);
        restart();
        User user = UserHelper.getInstance().getOnLineUser();
        // The refreshed profile replaces the signed-in user with the server's name, sex and
        // purchase flag.
        assertEquals("张美丽", user.getName());
        assertEquals("female", user.getSex());
        assertTrue(user.getIsPurchased());
        MainActivity main = next(MainActivity.class);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // The Me tab shows the name masked with an asterisk.
        await("name on the Me tab", () -> screen(main).contains("张*丽"));
    }

    @Test
    public void staleTokenOrUnapprovedMerchantAtStartIsSignedOutOnTheMeTab() throws Exception {
        signIn(MERCHANT, true);
        User user = UserHelper.getInstance().getOnLineUser();
        // A stale token is saved into the signed-in user, so the refresh at start signs the app
        // out.
        user.setToken("stale");
        UserHelper.getInstance().update(user);
        restart();
        assertTrue(UserHelper.getInstance().getOnLineUser().isNot());
        MainActivity main = next(MainActivity.class);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        await("signed-out Me tab", () -> screen(main).contains("点击登录"));

        // A second account also ends signed out after restart.
        signIn("13811112222", true);
        restart();
        assertTrue(UserHelper.getInstance().getOnLineUser().isNot());
        next(MainActivity.class);
    }
}
