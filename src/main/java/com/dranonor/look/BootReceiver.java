/*
 * Rebuilds AlarmManager registrations from the stored alarms by passing a fresh Store to
 * Alarms.rescheduleAll.
 */
package com.dranonor.look;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// بعد إعادة تشغيل الجهاز: أعد جدولة كل المنبهات.
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        Alarms.rescheduleAll(ctx, new Store(ctx));
    }
}
