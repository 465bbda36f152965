// Stand-in for the UMeng push SDK: registers this device under a locally made token and remembers the push service class.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

    static final String PREFS = "umeng_push", TOKEN = "device_token";

    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void enable() {
        enable(null);
    }

    public void enable(IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(TOKEN, token).apply();
        }
        // The callback runs at once on the calling thread here, whereas the UMeng SDK calls it
        // after registering with its servers.
        if (callback != null) callback.onRegistered(token);
    }

    public void setPushIntentServiceClass(Class<?> service) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("intent_service", service.getName()).apply();
    }
}
