/*
 * Schedules alarms with AlarmManager as broadcasts to AlarmReceiver. intent builds the
 * PendingIntent, and nextAt computes the next fire time from oneShotAt or from the hour, minute
 * and day mask. schedule registers that time, and cancel removes the registration. Both build the
 * PendingIntent the same way with the same request code, and extras play no part in matching, so
 * cancel finds what schedule registered. rescheduleAll applies each stored alarm's enabled flag.
 */
package com.dranonor.look;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

// جدولة المنبهات عبر AlarmManager.setAlarmClock.
public class Alarms {

    public static PendingIntent intent(Context ctx, Store.Alarm a) {
        Intent i = new Intent(ctx, AlarmReceiver.class);
        i.putExtra("id", a.id);
        i.putExtra("label", a.label);
        i.putExtra("hour", a.hour);
        i.putExtra("minute", a.minute);
        // The request code is the id's hashCode, so each alarm id keeps its own slot;
        // UPDATE_CURRENT refreshes the extras when the alarm is rescheduled.
        return PendingIntent.getBroadcast(ctx, a.id.hashCode(), i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // أقرب وقت قادم للمنبه (لعرض "المنبه الجاي" وجدولة التكرار). days بت لكل يوم: 0=سبت..6=جمعة (days=127 = كل يوم).
    public static long nextAt(Store.Alarm a) {
        // A one-shot time is returned as-is, even when it has already passed.
        if (a.oneShotAt > 0) return a.oneShotAt;
        Calendar now = Calendar.getInstance();
        long best = Long.MAX_VALUE;
        // Checks today plus the next seven days, so a time already passed today still finds the
        // same weekday next week.
        for (int k = 0; k < 8; k++) {
            Calendar c = (Calendar) now.clone();
            c.add(Calendar.DAY_OF_MONTH, k);
            c.set(Calendar.HOUR_OF_DAY, a.hour);
            c.set(Calendar.MINUTE, a.minute);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // Only candidates strictly in the future count; at exactly the set minute, today is
            // skipped.
            if (c.getTimeInMillis() <= System.currentTimeMillis()) continue;
            // index اليوم الأسبوعي (SUN=1..SAT=7) → نحوله لعلامتنا حيث SAT=0
            int dow = c.get(Calendar.DAY_OF_WEEK) % 7; // SUN=1->1,...,SAT=7->0
            boolean active = (a.days == 127) || (((a.days >> dow) & 1) == 1);
            if (active && c.getTimeInMillis() < best) best = c.getTimeInMillis();
        }
        // When no day bit is active, as with mask 0, the result is simply 24 hours from now.
        return best == Long.MAX_VALUE ? System.currentTimeMillis() + 24 * 3600000L : best;
    }

    public static void schedule(Context ctx, Store.Alarm a) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        PendingIntent pi = intent(ctx, a);
        long at = nextAt(a);
        try {
            // يحجز وقت تنبيه فعلي (Doze-proof)
            // The alarm clock's show intent opens the app; the operation rings the alarm. If
            // this throws, a plain RTC_WAKEUP alarm is set instead.
            AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(at, PendingIntent.getActivity(ctx, 0,
                    new Intent(ctx, MainActivity.class), PendingIntent.FLAG_IMMUTABLE));
            am.setAlarmClock(info, pi);
        } catch (Exception e) {
            am.set(AlarmManager.RTC_WAKEUP, at, pi);
        }
    }

    public static void cancel(Context ctx, Store.Alarm a) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (am != null) am.cancel(intent(ctx, a));
    }

    /**
     * Disabled alarms are cancelled explicitly, so stale registrations for them are cleared too.
     */
    public static void rescheduleAll(Context ctx, Store s) {
        for (Store.Alarm a : s.alarms()) {
            if (a.enabled) schedule(ctx, a);
            else cancel(ctx, a);
        }
    }
}
