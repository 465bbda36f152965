/*
 * Event object carrying a single public boolean flag, set at construction.
 */
package com.syrimex.myss.event;

public class LoginEvent {
    public boolean isLogin;

    public LoginEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
