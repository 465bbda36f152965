/*
 * Application setup for the whole process: onCreate initializes logging, the Fresco image
 * pipeline, the user and density helpers, the Baidu map SDK, Umeng analytics, push and sharing,
 * and then a shared OSS client. The steps run in a fixed sequence, with initYoumeng before
 * initOSS. Other code reads the static oss client, the share platform list and the key constants
 * without holding an instance. getCurProcessName is a standalone lookup that does not depend on
 * this setup.
 */
package com.syrimex.myss.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.lordazo.ossmodule.ClientConfiguration;
import com.lordazo.ossmodule.OSS;
import com.lordazo.ossmodule.OSSClient;
import com.lordazo.ossmodule.common.auth.OSSCredentialProvider;
import com.lordazo.ossmodule.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.lordazo.utils.UserHelper;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.util.DensityUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class BaseApplication extends Application {

    /**
     * Assigned only in initOSS during onCreate, so it stays null until the application has been
     * created.
     */
    public static OSS oss;

    /**
     * This key pair is handed to OSSPlainTextAKSKCredentialProvider in initOSS as the OSS client's
     * credentials.
     */
    public static final String accessKey = "YOUR_OSS_ACCESS_KEY_ID";
    public static final String screctKey = "YOUR_OSS_ACCESS_KEY_SECRET";
    public static final String OSSNAME = "biyong";


    //友盟相关
    public static final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE};
    /**
     * Holds the same string that initYoumeng passes as the WeChat id to PlatformConfig.setWeixin.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    public void onCreate() {
        // super.onCreate must run before any library setup that reads this context.
        super.onCreate();
        KLog.init(false);
        KLog.e("BaseApplication");

        //开启fresco的图片缩放采样
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setDownsampleEnabled(true).build());
        UserHelper.init(this);
        DensityUtil.init(this);
        // 初始化地图API
        SDKInitializer.initialize(getApplicationContext());

        initYoumeng();
        initOSS();
    }

    private void initYoumeng() {

        MobclickAgent.openActivityDurationTrack(false);
        AnalyticsConfig.sEncrypt = true; // 开启保密选项
        MobclickAgent.setCatchUncaughtExceptions(true);
        // 开启推送并设置注册的回调处理
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // The second enable call registers the callback, and the device token it receives is only
        // logged.
        mPushAgent.enable();
        mPushAgent.enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String device_token) {
                KLog.i("device_token",device_token);
            }
        });
        // Incoming push messages go to UMengPushIntentService, which decides whether to show a
        // notification.
        mPushAgent.setPushIntentServiceClass(UMengPushIntentService.class);

        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID",
                "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    private void initOSS() {
        String endpoint = "https://oss-cn-hangzhou.aliyuncs.com";
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKey, screctKey);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

        // The application context is used, so the client is tied to the process and not to an
        // activity.
        oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
    }

    /**
     * Scans the running app processes for the entry whose pid equals myPid and returns its name,
     * or returns null when no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
