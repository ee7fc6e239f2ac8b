/*
 * Drives the alarm screen and the alarm receivers under Robolectric, checking each step against
 * the Store's saved alarms and the AlarmManager shadow. Alarms are seeded straight into a Store on
 * the application context, the same preferences the activity reads. They are then registered with
 * Alarms.schedule and fired through the shadow. After that the test checks the raised
 * notification, the started AlarmActivity and which alarms are registered again. Each time picker
 * is answered before the form it leads to is read.
 */
package com.dranonor.look;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest extends LookTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The time picker comes up first; once it is answered, the latest alert dialog is the details
     * form, and that form is returned.
     */
    private AlertDialog details(int h, int m) {
        pickTime(h, m);
        return dialog();
    }

    @Test
    public void addEditToggleDelete() {
        start();
        a.go("alarm");
        // With no alarm saved, this text marks that no alarm is on; it comes back when the only
        // alarm is switched off.
        text("مفيش منبه شغال");
        tap("+  منبه جديد");
        AlertDialog d = details(7, 15);
        all(in(d), EditText.class).get(0).setText("Work");
        tap(find(in(d), "ج"));
        press(d, DialogInterface.BUTTON_POSITIVE);
        Store.Alarm t = a.store.alarms().get(0);
        // 63 has bits 0 to 5 set, so one tap on that day chip leaves every day but the one held by
        // bit 6.
        assertEquals(63, t.days);
        assertTrue(t.enabled);
        text("المنبه الجاي · Work");
        text("Work · س ح ن ث ر خ");
        assertEquals(1, registered().size());
        // The registered trigger must be the very instant nextAt works out for the saved alarm.
        assertEquals(Alarms.nextAt(t), registered().get(0).triggerAtTime);
        // the system's entry for the next alarm opens the app instead of ringing at once
        Intent show = shadowOf(registered().get(0).showIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), show.getComponent().getClassName());

        tap("Work · س ح ن ث ر خ");
        // Opening a saved alarm shows the time picker again, answered here with 08:00, before the
        // form that still holds the old label.
        d = details(8, 0);
        assertEquals("Work", all(in(d), EditText.class).get(0).getText().toString());
        all(in(d), EditText.class).get(0).setText("Gym");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, a.store.alarms().size());
        t = a.store.alarms().get(0);
        assertEquals("Gym", t.label);
        assertEquals(8, t.hour);
        text("08:00");

        // Turning the first row's switch off saves enabled as false and drops the registration;
        // turning it back on registers it again.
        all(a.content, Switch.class).get(0).setChecked(false);
        idle();
        assertFalse(a.store.alarms().get(0).enabled);
        assertTrue(registered().isEmpty());
        text("مفيش منبه شغال");
        all(a.content, Switch.class).get(0).setChecked(true);
        idle();
        assertEquals(1, registered().size());

        tap("Gym · س ح ن ث ر خ");
        // The neutral button deletes, removing the alarm from both the Store and AlarmManager.
        press(details(8, 0), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(a.store.alarms().isEmpty());
        assertTrue(registered().isEmpty());
    }

    private Store.Alarm alarm(String label, int days, boolean enabled) {
        Store.Alarm t = new Store.Alarm();
        // Hour 6 and minute 5 are why the notification title below reads 06:05.
        t.id = Store.newId(); t.label = label; t.hour = 6; t.minute = 5; t.days = days; t.enabled = enabled;
        Store s = new Store(app);
        java.util.List<Store.Alarm> l = s.alarms();
        l.add(t);
        s.saveAlarms(l);
        return t;
    }

    /** Registers t and lets AlarmManager fire it. */
    private void fire(Store.Alarm t) {
        Alarms.schedule(app, t);
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The seeded alarm is the only one scheduled, so the first entry is the one that fires.
        am.fireAlarm(am.getScheduledAlarms().get(0));
        idle();
    }

    @Test
    public void ringsStopsSnoozesAndRepeats() {
        Store.Alarm t = alarm("Wake", 127, true);
        fire(t);

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("06:05", shadowOf(n).getContentTitle().toString());
        assertEquals("Wake", shadowOf(n).getContentText().toString());
        // Firing also starts AlarmActivity, and its intent is kept so the ringing screen can be
        // built twice: once to stop it and once to snooze it.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), open.getComponent().getClassName());
        // it repeats, so it is registered again for its next day
        assertEquals(1, registered().size());
        assertEquals(t.id, idOf(registered().get(0)));
        assertEquals(Alarms.nextAt(t), registered().get(0).triggerAtTime);

        AlarmActivity ring = Robolectric.buildActivity(AlarmActivity.class, open).setup().get();
        assertTrue(find(ring.getWindow().getDecorView(), "Wake") != null);
        tap(find(ring.getWindow().getDecorView(), "إيقاف"));
        assertTrue(ring.isFinishing());

        ring = Robolectric.buildActivity(AlarmActivity.class, open).setup().get();
        long now = System.currentTimeMillis();
        tap(find(ring.getWindow().getDecorView(), "تأجيل ٥ دقايق"));
        assertTrue(ring.isFinishing());
        // Snoozing adds a second registration beside the repeat's, five minutes out: 300000 ms
        // from now, with a minute of slack for a slow run.
        assertEquals(2, registered().size());
        ShadowAlarmManager.ScheduledAlarm snooze = registered().get(0);
        // The two registrations come back in no fixed order, so the snooze is picked by its id
        // prefix.
        if (!idOf(snooze).startsWith("snooze_")) snooze = registered().get(1);
        assertTrue(idOf(snooze).startsWith("snooze_"));
        assertTrue(Math.abs(snooze.triggerAtTime - now - 300000) < 60000);
    }

    @Test
    public void oneShotAlarmIsNotRegisteredAgain() {
        // A days mask of 0 makes a one-shot, so once it has fired nothing is left registered.
        Store.Alarm t = alarm("Once", 0, true);
        fire(t);
        assertTrue(registered().isEmpty());
    }

    @Test
    public void bootRegistersEnabledAlarms() {
        Store.Alarm on = alarm("On", 127, true);
        alarm("Off", 127, false);
        // After boot only the enabled alarm is registered again; the disabled one stays off.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(1, registered().size());
        assertEquals(on.id, idOf(registered().get(0)));
    }

    @Test
    public void nextAtFollowsTheDayMask() {
        Calendar now = Calendar.getInstance();
        Store.Alarm t = new Store.Alarm();
        // The current hour and minute with seconds cleared lie at or before now, so that minute
        // has already passed today.
        t.hour = now.get(Calendar.HOUR_OF_DAY); t.minute = now.get(Calendar.MINUTE);
        // only the weekday after tomorrow (bit 0 is Saturday)
        Calendar target = (Calendar) now.clone();
        target.add(Calendar.DAY_OF_MONTH, 2);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so % 7 puts Saturday on bit 0; a Monday
        // target gives 2 % 7 = 2 and days = 1 << 2 = 4.
        t.days = 1 << (target.get(Calendar.DAY_OF_WEEK) % 7);
        target.set(Calendar.SECOND, 0); target.set(Calendar.MILLISECOND, 0);
        assertEquals(target.getTimeInMillis(), Alarms.nextAt(t));
        // every day: the same minute today has passed, so tomorrow
        t.days = 127;
        target.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(target.getTimeInMillis(), Alarms.nextAt(t));
        // A non-zero oneShotAt is returned as it is, whatever the day mask says.
        t.oneShotAt = 42;
        assertEquals(42, Alarms.nextAt(t));
    }
}
