/*
 * Drives the app-update flow end to end. The main screen shows an update dialog, and accepting it
 * starts the update service. The test then builds that service by hand and checks its download
 * request. Completion broadcasts open the installer only once the downloaded archive resolves to
 * this app's package. A second test restarts the service with no intent.
 */
package com.syrimex.myss.base;

import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.myss.AppHarness;
import com.syrimex.myss.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdataServiceTest extends AppHarness {

    /**
     * Walks the view tree depth-first and appends each TextView's text plus a newline, so the
     * dialog's lines can be matched as one string.
     */
    private static String texts(View view) {
        String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) text += texts(((ViewGroup) view).getChildAt(i));
        return text;
    }

    @Test
    public void mainScreenOffersTheNewVersionWhoseDownloadOpensTheInstallerOnlyForThisApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(MERCHANT, true);
        Bundle extras = new Bundle();
        extras.putInt(MainActivity.POSITION, 2);
        launch(MainActivity.class, extras);
        await("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = texts(dialog.getWindow().getDecorView());
        // The prompt, the app name with its version and the first change note must appear
        // consecutively, newline-separated, in the collected text.
        assertTrue(text, text.contains("亲，有新的版本哦！\n碧用商家端 1.1\n\n1. 订单大厅按区域筛选"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("downloading", () -> toast().equals("正在下载..."));

        // The positive button only records a service start, so the service is built from that
        // intent and given one start command to run its download.
        Intent start = shadowOf(app).getNextStartedService();
        UpdataService service = Robolectric.buildService(UpdataService.class, start).create().startCommand(0, 1).get();
        // service.id is the download id that the request was recorded under, so it is used to look
        // the request up.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(service.id));
        assertEquals("http://api.example/download/myss-merchant-1.1.apk", request.getUri().toString());
        assertEquals(service.file.getAbsolutePath(), request.getDestination().getPath());

        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, service.id);
        // Cleared so that the null check below sees only what the broadcast itself starts.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(done);
        idle();
        // With no archive info registered for the downloaded file, the completion broadcast opens
        // no installer.
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo apk = packages.getInternalMutablePackageInfo(app.getPackageName());
        // The archive is described with this app's own package info plus a signature array, so it
        // reports this app's package name.
        apk.signatures = new Signature[]{new Signature("30820122")};
        packages.setPackageArchiveInfo(service.file.getAbsolutePath(), apk);
        app.sendBroadcast(done);
        idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void serviceRestartedWithoutAnIntentStartsNoDownload() {
        UpdataService service = Robolectric.buildService(UpdataService.class).create().get();
        // A null intent leaves id at 0, so no download was enqueued.
        service.onStartCommand(null, 0, 1);
        assertEquals(0, service.id);
    }
}
