/*
 * Shows a full-screen, right-to-left alarm with the hour, minute and optional label taken from the
 * launching intent, then starts the alarm ringtone and a looping vibration. The stop control and
 * the snooze control both end in finishAlarm, which stops the sound and vibration and closes the
 * activity. Snooze first registers a one-shot alarm five minutes ahead through Alarms.schedule.
 * onDestroy also calls finishAlarm, so the sound stops however the activity goes away.
 */
package com.dranonor.look;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

// شاشة المنبه الكاملة — تصحو فوق شاشة القفل، تشغّل نغمة المنبه وتهتز حتى توقيف.
public class AlarmActivity extends Activity {

    /**
     * Kept so finishAlarm can stop it later; it stays null when no ringtone could be resolved or
     * creation threw.
     */
    private android.media.Ringtone ring;
    /**
     * Kept so finishAlarm can cancel the repeating pattern, which otherwise runs until cancelled.
     */
    private Vibrator vib;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        Ui.init(this);
        Ui.theme(true);

        // فوق شاشة القفل
        if (Build.VERSION.SDK_INT >= 27) {
            // API 27 and up use these activity methods; older builds get the equivalent window
            // flags in the else branch.
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // Applied on every API level so the screen does not time out while the alarm is showing.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Falls back to 06:30 when the extras are absent; AlarmReceiver always supplies both
        // values.
        final int hour = getIntent().getIntExtra("hour", 6);
        final int minute = getIntent().getIntExtra("minute", 30);
        String label = getIntent().getStringExtra("label");

        FrameLayout root = new FrameLayout(this);
        root.setBackground(Ui.bg());
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        LinearLayout col = Ui.col(this);
        col.setGravity(Gravity.CENTER);
        int pad = Ui.dp(this, 26);
        col.setPadding(pad, pad, pad, pad);

        col.addView(Ui.t(this, "المنبه", 15, 0xCCFFFFFF, true));

        // Zero-pads both fields, so hour 7 and minute 5 render as 07:05.
        TextView big = Ui.h(this,
                String.format("%02d:%02d", hour, minute), 64);
        big.setPadding(0, Ui.dp(this, 8), 0, 0);
        col.addView(big);

        // The label line is added only for a non-null, non-empty label.
        if (label != null && !label.isEmpty()) {
            TextView lab = Ui.t(this, label, 16, 0xCCFFFFFF, true);
            lab.setPadding(0, Ui.dp(this, 8), 0, 0);
            col.addView(lab);
        }

        col.addView(Ui.space(this, 40));

        // زر الإيقاف
        TextView stop = new TextView(this);
        stop.setText("إيقاف");
        stop.setTextSize(17);
        stop.setTypeface(Ui.sansBold);
        stop.setTextColor(0xFFFFFFFF);
        stop.setGravity(Gravity.CENTER);
        stop.setBackground(Ui.grad(22, this));
        stop.setLayoutParams(new LinearLayout.LayoutParams(Ui.dp(this, 200), Ui.dp(this, 58)));
        Ui.click(stop, new Runnable() { public void run() { finishAlarm(); } });
        col.addView(stop);

        col.addView(Ui.space(this, 14));
        TextView snooze = Ui.t(this, "تأجيل ٥ دقايق", 13, 0xFFB98BFF, true);
        snooze.setPadding(Ui.dp(this, 20), Ui.dp(this, 12), Ui.dp(this, 20), Ui.dp(this, 12));
        // Snooze takes the current time plus five minutes; Calendar.add carries over, so 23:58
        // becomes 00:03 on the next day.
        Ui.click(snooze, new Runnable() { public void run() {
            // نعيد جدولة المنبه بعد 5 دقايق
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.add(java.util.Calendar.MINUTE, 5);
            Store.Alarm t = new Store.Alarm();
            // The prefix gives the snooze its own id, so its PendingIntent request code is derived
            // from a different string than the original alarm's.
            t.id = "snooze_" + Store.newId();
            t.label = "تأجيل";
            t.hour = cal.get(java.util.Calendar.HOUR_OF_DAY);
            t.minute = cal.get(java.util.Calendar.MINUTE);
            // A positive oneShotAt makes Alarms.nextAt return this exact instant instead of
            // searching by days.
            t.oneShotAt = cal.getTimeInMillis();
            t.days = 0;
            // The snooze is handed straight to Alarms.schedule and is not added to the stored
            // alarm list.
            Alarms.schedule(AlarmActivity.this, t);
            finishAlarm();
        } });
        col.addView(snooze);

        root.addView(col, new FrameLayout.LayoutParams(-1, -1));
        setContentView(root);

        // تشغيل النغمة
        try {
            android.net.Uri uri = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_ALARM);
            // Uses the default phone ringtone when no default alarm sound is set.
            if (uri == null) uri = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_RINGTONE);
            ring = android.media.RingtoneManager.getRingtone(this, uri);
            if (ring != null) {
                // Alarm usage makes playback follow the alarm volume rather than the media or ring
                // volume.
                ring.setAudioAttributes(new android.media.AudioAttributes.Builder()
                        .setUsage(android.media.AudioAttributes.USAGE_ALARM)
                        .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                ring.play();
            }
        } catch (Exception ignored) { }

        try {
            vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // The pattern waits 0 ms, vibrates 600 ms, then pauses 400 ms; repeat index 0 loops it
            // from the start until cancel.
            long[] pattern = {0, 600, 400};
            if (vib != null) vib.vibrate(pattern, 0);
        } catch (Exception ignored) { }
    }

    /**
     * Can run twice, from a button and again from onDestroy; the isPlaying check, null checks and
     * swallowed exceptions make repeat calls harmless.
     */
    private void finishAlarm() {
        try { if (ring != null && ring.isPlaying()) ring.stop(); } catch (Exception ignored) { }
        try { if (vib != null) vib.cancel(); } catch (Exception ignored) { }
        finish();
    }

    @Override
    protected void onDestroy() { finishAlarm(); super.onDestroy(); }
}
