/*
 * Checks SettingActivity's cache row, which shows the cache size and clears it, and its version
 * row, which shows the version name and checks for a newer one.
 */
package com.syrimex.myss.ui.UserPage;

import com.lordazo.view.InfoView;
import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.syrimex.myss.ui.UserPage.WalletActivityTest.messageOf;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppHarness {

    @Test
    public void cacheSizeIsShownAndClearingEmptiesIt() throws Exception {
        // A file of 3 * 1024 = 3072 bytes is shown as 3.0KB. After clearing, zero bytes is shown
        // as 0.0Byte.
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg").toPath(), new byte[3 * 1024]);
        SettingActivity setting = launch(SettingActivity.class, null);
        InfoView clear = (InfoView) setting.findViewById(R.id.settingClear);
        assertEquals("3.0KB", clear.getContent());
        clear.performClick();
        await("cleared", () -> clear.getContent().equals("0.0Byte"));
        // Once the cache is empty, the row stops taking clicks and the cache directory holds no
        // files.
        assertFalse(clear.isClickable());
        assertEquals(0, RuntimeEnvironment.getApplication().getCacheDir().list().length);
    }

    @Test
    public void versionRowShowsTheVersionAndChecksIt() throws Exception {
        SettingActivity setting = launch(SettingActivity.class, null);
        InfoView version = (InfoView) setting.findViewById(R.id.settingVersion);
        assertEquals("v1.0", version.getContent());
        version.performClick();
        // At version v1.0, clicking the row brings up a dialog. It is dismissed so that it does
        // not carry into the next check.
        await("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();

        // Raising the installed version name to 1.1 makes the same click report that the app is up
        // to date instead of showing a dialog.
        shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName()).versionName = "1.1";
        assertEquals("已经是最新版本", messageOf(version));
    }
}
