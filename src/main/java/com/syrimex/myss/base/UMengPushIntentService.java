/*
 * Handles push messages: onMessage parses the JSON body into a UMessage and reports it as clicked.
 * Then, only for an online user who is approved and is home- or shop-approved, it shows a
 * notification. When the extras also hold push_type, it first opens OrderDialogActivity with the
 * raw JSON. Any exception is caught and printed, so a bad message is dropped without a
 * notification.
 */
package com.syrimex.myss.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;

import com.lordazo.bean.User;
import com.lordazo.utils.UserHelper;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.ui.OrderDialogActivity;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class UMengPushIntentService extends UmengBaseIntentService {

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);

        try {
            // A malformed body makes the JSONObject constructor below throw, which the catch at
            // the end handles.
            String message = intent.getStringExtra("body");

            KLog.i(message);

            UMessage msg = new UMessage(new JSONObject(message));
            UTrack.getInstance(context).trackMsgClick(msg);

            User user = UserHelper.getInstance().getOnLineUser();

            // All three checks must pass. For example, an approved user with neither home nor shop
            // approval gets no dialog and no notification.
            if (user.isNot() || !user.isApproved() || !(user.isHomeApproved() || user.isShopApproved())) {
                return;
            }

            Intent dialogIntent = new Intent();

            if (msg.extra != null && msg.extra.containsKey("push_type")) {
                dialogIntent.putExtra("model", message);
                dialogIntent.setClass(context, OrderDialogActivity.class);
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialogIntent);
            }

            // The same dialogIntent backs the notification tap, and FLAG_ONE_SHOT lets that
            // PendingIntent fire at most once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 200, dialogIntent, PendingIntent.FLAG_ONE_SHOT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Notification noti = new NotificationCompat.Builder(context)
                    .setTicker(getText(R.string.app_name) + ": " + msg.ticker)
                    .setContentTitle(msg.title)
                    .setContentText(msg.text)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setSound(uri)
                    .setAutoCancel(true)
                    .build();

            // The fixed id 0 means each new push replaces the previous notification instead of
            // adding another.
            manager.notify(0, noti);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
