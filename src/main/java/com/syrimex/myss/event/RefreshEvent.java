/*
 * Event object carrying a tag string, for which the class offers the constants "user" and "order".
 * It also carries an optional position, which the one-argument constructor leaves at 0.
 */
package com.syrimex.myss.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RefreshEvent {
    public static final String TYPE_USER = "user";
    public static final String TYPE_ORDER = "order";
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE{  }

    public String tag;
    public int position;

    public RefreshEvent(String tag) {
        this.tag = tag;
    }

    public RefreshEvent(String tag, int position) {
        this.tag = tag;
        this.position = position;
    }
}
