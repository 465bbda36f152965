// Stand-in for the WeChat SDK: the WeChat app's answer (errCode 0 ok, -2 cancelled by the user).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
