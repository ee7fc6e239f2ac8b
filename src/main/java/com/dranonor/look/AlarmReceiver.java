/*
 * Receives the broadcast that Alarms registers and forwards its label, hour and minute to
 * AlarmActivity in two ways. It posts a high-importance notification whose full-screen intent and
 * tap action both open the activity, and it also tries to start the activity directly. Failures on
 * either path are swallowed, so the other can still work.
 */
package com.dranonor.look;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

// يستقبل إشارة المنبه من AlarmManager، يفتح شاشة المنبه الكاملة وإشعار بفول سكرين.
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String label = intent.getStringExtra("label");
        // Missing extras default to 00:00 here, unlike the 06:30 default in AlarmActivity.
        int h = intent.getIntExtra("hour", 0);
        int m = intent.getIntExtra("minute", 0);
        // A stored alarm with days set is registered again for its next day.
        for (Store.Alarm a : new Store(ctx).alarms()) if (a.id.equals(intent.getStringExtra("id")) && a.days != 0) Alarms.schedule(ctx, a);

        Intent full = new Intent(ctx, AlarmActivity.class);
        full.putExtra("label", label);
        full.putExtra("hour", h);
        full.putExtra("minute", m);
        // NEW_TASK is needed because a receiver context has no task to start an activity in.
        full.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The fixed request code 42 with UPDATE_CURRENT means every alarm reuses one
        // PendingIntent, refreshed with the latest extras.
        PendingIntent pi = PendingIntent.getActivity(ctx, 42, full,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Channels exist only from API 26; recreating an existing channel each time is allowed
            // and keeps the user's settings.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel ch = new NotificationChannel("alarm", "المنبه", NotificationManager.IMPORTANCE_HIGH);
                ch.setDescription("منبهات LOOK");
                ch.enableVibration(true);
                nm.createNotificationChannel(ch);
            }
            Notification.Builder nb = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(ctx, "alarm")
                    : new Notification.Builder(ctx);
            nb.setSmallIcon(R.drawable.ic_alarm)
              .setContentTitle(String.format("%02d:%02d", h, m))
              .setContentText(label == null ? "المنبه" : label)
              .setCategory(Notification.CATEGORY_ALARM)
              .setAutoCancel(true)
              .setFullScreenIntent(pi, true)
              .setContentIntent(pi);
            // The fixed id 1001 makes a newer alarm replace the previous alarm notification rather
            // than stack beside it.
            try { nm.notify(1001, nb.build()); } catch (Exception ignored) { }
        }

        // The direct launch is attempted even after posting the notification; any exception from
        // it is ignored.
        try { ctx.startActivity(full); } catch (Exception ignored) { }
    }
}
