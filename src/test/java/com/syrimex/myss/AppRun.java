/*
 * Robolectric test that drives the app from StartActivity through every screen it opens on its
 * own. If the start screen holds a BannerViewPager, each page is recorded and then a tap is sent
 * to the pager; otherwise the splash is recorded. After that it keeps taking the next started
 * activity, creates it from the intent it was given, lets pending work settle and records it. The
 * run ends when no activity starts within 250 polls. show prints each screen's texts and saves a
 * numbered PNG.
 */
package com.syrimex.myss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lordazo.view.bannerview.BannerViewPager;
import com.syrimex.myss.ui.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn test -Dtest=AppRun): launches StartActivity against the backend stand-in,
 * advances the clock, follows each activity started, prints what each screen shows and saves a screenshot
 * of each under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun extends AppHarness {
    /**
     * Prefixed to each screenshot name, so the files sort in the order they were taken.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        Activity activity = launch(StartActivity.class, null);
        BannerViewPager guide = find(activity.getWindow().getDecorView(), BannerViewPager.class);
        if (guide != null) {
            for (int page = 0; page < guide.getAdapter().getCount(); page++) {
                guide.setCurrentItem(page, false);
                show(activity, "guide page " + (page + 1));
            }
            long now = android.os.SystemClock.uptimeMillis();
            // A down and an up at the same point and time form a tap at (10, 10) on the pager.
            guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        } else {
            show(activity, "splash");
        }
        // Continues while each screen starts another activity; a screen that starts none ends the
        // run.
        for (Intent intent; (intent = nextStarted()) != null; ) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume, so its views are shown.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Gives replies to requests made in initView time to reach the main thread before the
            // screen is recorded.
            idle();
            show(activity, type.getSimpleName());
        }
    }

    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            // idleFor moves the looper clock 20 ms, so delayed posts such as timers can fire, and
            // the sleep gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(20);
        }
        return null;
    }

    private void show(Activity activity, String title) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("==== " + title + " ====\n" + screen(activity));
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Spaces become dashes, so a third shot titled "guide page 1" is saved as
        // 3-guide-page-1.png.
        File file = new File("target/screens/" + (++shots) + "-" + title.replace(' ', '-') + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot " + file + ")");
    }
}
