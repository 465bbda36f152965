package com.syrimex.myss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import com.syrimex.myss.R;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordazo.utils.UserHelper;
import com.lordazo.view.InputView;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.ui.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against a fresh backend stand-in per test, reached as the HTTP and HTTPS proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    public static final String MERCHANT = "13800000000";
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        proxyTo(server);
        clearStatic(ResultService.class, "service");
    }

    /** Starts the stand-in and makes it the JVM's HTTP and HTTPS proxy, its test certificate trusted. */
    public static void proxyTo(StubServer server) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.httpsProxyPort()));
        System.setProperty("javax.net.ssl.trustStore", StubServer.KEY_STORE.toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", StubServer.KEY_STORE_PASSWORD);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        clearStatic(EventBus.class, "defaultInstance");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, while requests finish on their own threads. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity started, asserts its class and brings it up as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        await(type.getSimpleName() + " started", () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertTrue("started " + started[0].getComponent(), started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    public static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The text of every shown TextView of the activity, one line each. */
    public static String screen(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        return String.join("\n", lines);
    }

    private static void collect(View view, List<String> lines) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), lines);
        }
    }

    /** Signs in through LoginActivity's own fields and buttons, as a merchant would. */
    public LoginActivity signIn(String phone, boolean hasMain) throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean(LoginActivity.HAS_MAIN, hasMain);
        LoginActivity login = launch(LoginActivity.class, extras);
        ((InputView) login.findViewById(R.id.phoneNumber)).setContent(phone);
        login.findViewById(R.id.sendView).performClick();
        await("SMS code", () -> server.smsCode(phone) != null);
        ((InputView) login.findViewById(R.id.captchaView)).setContent(server.smsCode(phone));
        login.findViewById(R.id.submitView).performClick();
        await("signed in", () -> phone.equals(UserHelper.getInstance().getOnLineUser().getPhone()));
        return login;
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** ButterKnife's click debounce is a static flag re-armed by a posted runnable: a test that ends
     *  before the looper runs it would leave every click of the later tests dead. */
    @Before
    public void rearmClicks() throws Exception {
        Field field = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        field.setAccessible(true);
        field.set(null, true);
    }
}
