// Stand-in for the UMeng analytics SDK: collects nothing.
package com.umeng.analytics;

public class MobclickAgent {

    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }
}
