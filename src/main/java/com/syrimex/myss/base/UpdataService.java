/*
 * Started service that downloads an APK update with the system DownloadManager into a temporary
 * file made in onCreate, then offers it for install. onStartCommand takes the URL from the
 * "version" extra, enqueues the request, stores its id and registers a completion receiver. The
 * receiver matches the broadcast's download id against that stored id and checks the APK's package
 * name and signatures before starting the install screen. The receiver holds the service weakly
 * and is replaced on each new start.
 */
package com.syrimex.myss.base;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;

import com.syrimex.myss.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

public class UpdataService extends Service {

    DownLoadCompleteReceiver receiver = null;
    /**
     * The receiver reads id and file to recognize the finished download and verify it. Each start
     * overwrites id, so only the latest download can trigger an install.
     */
    long id;
    File file;

    @Override
    public IBinder onBind(Intent intent) {
        // Only used as a started service; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // If the temp file cannot be created, file stays null and onStartCommand ignores every
            // request.
            file = FileUtils.createDownloadTmpFile(getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The "version" extra is used as the download URL, and the temp file must already exist.
        if (intent != null && intent.hasExtra("version") && file != null && file.exists()) {
            String version = intent.getStringExtra("version");

            // Drops the previous receiver so repeated starts never leave two receivers registered
            // at once.
            if (receiver != null)
                unregisterReceiver(receiver);
            receiver = new DownLoadCompleteReceiver(this);

            // 创建下载管理器
            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // 创建下载请求

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version));
            request.setDestinationUri(Uri.fromFile(file));
            request.setTitle("碧用商家端版本更新");

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setMimeType("application/vnd.android.package-archive");
            request.setVisibleInDownloadsUi(true);// 在系统的下载管理中可见

            // The id is stored before the receiver is registered, because onReceive compares
            // against it.
            id = dm.enqueue(request);
            registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            return super.onStartCommand(intent, flags, startId);
        }

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
        stopSelf();
    }

    /**
     * Static with a WeakReference, so a pending receiver does not keep a destroyed service
     * reachable.
     */
    public static class DownLoadCompleteReceiver extends BroadcastReceiver {

        private WeakReference<UpdataService> weak = null;

        public DownLoadCompleteReceiver(UpdataService service){
            weak = new WeakReference<>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignores broadcasts once the service is gone, as well as other actions.
            if (weak != null && weak.get() != null && intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Skips downloads enqueued by other callers or by earlier starts of this service.
                if (id == weak.get().id) {
                    if (!hasAppSignature(context, weak.get().file)) {
                        return;
                    }
                    DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // The install uses DownloadManager's URI for this id, not the file path.
                    install.setDataAndType(dm.getUriForDownloadedFile(id), "application/vnd.android.package-archive");
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(install);
                }
            }
        }

        /**
         * Returns true only for an existing APK whose package name is this app's and whose
         * signature array equals the installed one element by element. An unreadable archive or
         * empty signatures returns false.
         */
        private static boolean hasAppSignature(Context context, File apk) {
            if (apk == null || !apk.exists()) {
                return false;
            }
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                return archive != null && archive.signatures != null && archive.signatures.length > 0
                        && context.getPackageName().equals(archive.packageName)
                        && Arrays.equals(archive.signatures, installed.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                // Looks up this app's own package, so a lookup failure is treated as no match.
                return false;
            }
        }

    }
}
