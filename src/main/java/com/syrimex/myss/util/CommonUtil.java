/*
 * Static helpers for the UI: a relative "time ago" label built from a past timestamp, a name
 * masked down to its first and last characters, the app's own version name, a server check for a
 * newer version, and a test for a task of this app rooted at MainActivity. The version check
 * passes getVersionName into the API call and reads the reply with JsonUtil. It then shows a
 * toast, or an update dialog whose positive button starts UpdataService. No state is kept between
 * calls.
 */
package com.syrimex.myss.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.base.UpdataService;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.ui.MainActivity;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommonUtil {
    /**
     * Elapsed time is split into seconds, minutes, hours and days, and the largest unit above one
     * is used. Seconds use whole-number division only; the other three are rounded up after the
     * final division by a float. Example: 90,000 ms gives seconds 90, minute 2, hour 1 and day 1,
     * so the minute branch yields 2分钟前. A timestamp in the future leaves every value at zero or
     * below and yields 刚刚, the only label without the 前 suffix.
     */
    public static String getStandardDate(long timestamp) {

        StringBuilder sb = new StringBuilder();

        long t = System.currentTimeMillis() - timestamp;
        long seconds = (long) Math.ceil(t / 1000);
        long minute = (long) Math.ceil(t / 60 / 1000f);
        long hour = (long) Math.ceil(t / 60 / 60 / 1000f);
        long day = (long) Math.ceil(t / 24 / 60 / 60 / 1000f);

        if (day - 1 > 0) {
            sb.append(day).append("天");
        } else if (hour - 1 > 0) {
            // day is at most 1 here, but hour rounds up to 24 when a little under a full day has
            // passed, so that case is shown as one day.
            if (hour >= 24)
                sb.append("1天");
            else
                sb.append(hour).append("小时");
        } else if (minute - 1 > 0) {
            // The same rounding edge one unit down: just over 59 minutes rounds minute up to 60,
            // which is shown as one hour.
            if (minute == 60)
                sb.append("1小时");
            else
                sb.append(minute).append("分钟");
        } else if (seconds - 1 > 0) {
            if (seconds == 60)
                sb.append("1分钟");
            else
                sb.append(seconds).append("秒");
        } else {
            sb.append("刚刚");
        }
        if (!sb.toString().equals("刚刚")) {
            sb.append("前");
        }
        return sb.toString();
    }


    /**
     * 隐藏姓名，只保留首尾字符，中间用*代替
     *
     * @param name name
     * @return 处理后的姓名
     */
    public static String realName(String name) {
        // Null or empty input gives an empty string; a single character is returned unchanged.
        if (TextUtils.isEmpty(name)) name = "";
        else if (name.length() == 1) name = name;
        else if (name.length() == 2)
            name = String.valueOf(name.charAt(0)) + "*";
        else if (name.length() >= 3) {
            // Three or more characters keep the first and last and put one * for each character
            // between, so "abcd" becomes "a**d". Two characters become the first plus a single *.
            String newName = String.valueOf(name.charAt(0));
            for (int i = 1, j = name.length() - 1; i < j; i++) newName += "*";
            newName += String.valueOf(name.charAt(name.length() - 1));
            name = newName;
        } else {
            name = "";
        }
        return name;
    }

    /**
     * Reads versionName for this app's own package; if PackageManager throws
     * NameNotFoundException, the trace is printed and an empty string is returned.
     */
    public static String getVersionName(Context mContext) {
        // 获取packagemanager的实例
        String versionName = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 检测更新版本
     */
    public static void checkAndroidVersion(final BaseActivity mContext, final boolean isMain) {
        // Sends the current version name with the fixed client type "merchant". The request runs
        // on the io scheduler and the reply is handled on the main thread. bindToLifecycle ends
        // the subscription with the activity, so the callbacks do not run against a finished
        // screen.
        ResultService.getInstance().getApi()
                .checkAndroidVersion(getVersionName(mContext), "merchant")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(mContext.<JsonObject>bindToLifecycle())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonObject) {
                        // Toasts and the service use the application context; the dialog below is
                        // built on the activity itself, because an AlertDialog needs an activity
                        // window.
                        final Context context = mContext.getApplicationContext();
                        KLog.i(jsonObject);
                        final JsonUtil util = JsonUtil.newInstance().setJson(jsonObject);
                        if (util.isFailed()) {
                            String msg = util.msg();
                            if (!TextUtils.isEmpty(msg))
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            JsonElement info = util.getJson().get("info");
                            // An info value that is not an object and reads as true means there is
                            // no newer version. The toast appears only when isMain is false.
                            if (!info.isJsonObject() && util.optBoolean("info")) {
                                if (!isMain) Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other info value is treated as an available update: a
                                // centred title plus the info string rendered as HTML.
                                util.setInfo();
                                final LinearLayout layout = new LinearLayout(context);
                                layout.setOrientation(LinearLayout.VERTICAL);
                                int margin = DensityUtil.getParentMargin();
                                TextView text = ViewFactory.getTitleView(context);
                                text.setText("亲，有新的版本哦！");
                                text.setGravity(Gravity.CENTER);
                                text.setPadding(margin, margin, margin, margin);
                                layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                                TextView msg = ViewFactory.getDescriptionView(context);
                                msg.setText(Html.fromHtml(util.optString("info")));
                                msg.setPadding(margin, margin, margin, margin);
                                // The description is capped at four fifths of the screen height
                                // and scrolls inside the TextView, so long text cannot push the
                                // buttons off screen.
                                msg.setMaxHeight(DensityUtil.getIntance().getScreenHeight() * 4 / 5);
                                msg.setMovementMethod(ScrollingMovementMethod.getInstance());
                                layout.addView(msg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                                new AlertDialog.Builder(mContext).setView(layout)
                                        .setNegativeButton("下次再说", null)
                                        .setPositiveButton("去更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Toast.makeText(context, "正在下载...", Toast.LENGTH_SHORT).show();
                                                // The version string from the reply is passed as the
                                                // "version" extra; the negative button only
                                                // dismisses the dialog.
                                                Intent intent = new Intent(context, UpdataService.class);
                                                intent.putExtra("version", util.optString("version"));
                                                context.startService(intent);
                                            }
                                        })
                                        .show();

                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        JsonUtil.showError(mContext, throwable);
                    }
                });
    }

    /**
     * Checks up to 100 running tasks. A task matches when its top or base activity belongs to this
     * package and its base activity is MainActivity. Returns false when no task matches.
     */
    public static boolean hasMainActivity(final Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        final String MY_PKG_NAME = activity.getPackageName();
        final String MAIN_ACTIVITY = MainActivity.class.getName();
        boolean has = false;
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(MY_PKG_NAME)
                    || info.baseActivity.getPackageName().equals(MY_PKG_NAME))
                if (info.baseActivity.getClassName().equals(MAIN_ACTIVITY)) {
                    has = true;
                    break;
                }
        }
        return has;
    }
}
