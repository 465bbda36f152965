// Stand-in for the UMeng analytics SDK's settings: a flag nothing reads.
package com.umeng.analytics;

public class AnalyticsConfig {
    public static boolean sEncrypt;
}
