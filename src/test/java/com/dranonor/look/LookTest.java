package com.dranonor.look;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Launches MainActivity and finds and taps its views by their text, as a user would. */
abstract class LookTest {
    ActivityController<MainActivity> controller;
    MainActivity a;

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return a = controller.get();
    }

    /** Saves a video of cat with a small file behind it, as an import would. */
    static Store.Video video(String name, String cat, String folder, boolean locked, long added) throws IOException {
        Context c = RuntimeEnvironment.getApplication();
        File dir = new File(c.getFilesDir(), "videos");
        dir.mkdirs();
        Store.Video v = new Store.Video();
        v.id = Store.newId(); v.name = name; v.cat = cat; v.folder = folder; v.locked = locked; v.added = added;
        File f = new File(dir, v.id + ".mp4");
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[]{1, 2, 3}); }
        v.path = f.getPath();
        Store s = new Store(c);
        List<Store.Video> all = s.videos();
        all.add(v);
        s.saveVideos(all);
        return v;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Every view under v whose class is c, in drawing order. */
    static <T extends View> List<T> all(View v, Class<T> c) {
        List<T> out = new ArrayList<>();
        collect(v, c, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> c, List<T> out) {
        if (c.isInstance(v)) out.add(c.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), c, out);
    }

    /** The first text under v that reads s, or null. */
    static TextView find(View v, String s) {
        for (TextView t : all(v, TextView.class)) if (s.contentEquals(t.getText())) return t;
        return null;
    }

    TextView text(String s) {
        TextView t = find(a.root, s);
        assertNotNull("no text " + s, t);
        return t;
    }

    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

    static View in(Dialog d) { return d.getWindow().getDecorView(); }

    /** Presses a dialog's button, as BUTTON_POSITIVE. */
    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    /** Answers the latest time picker with h:m. */
    static void pickTime(int h, int m) {
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(h, m);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** Every alarm registered with AlarmManager. */
    static List<ShadowAlarmManager.ScheduledAlarm> registered() {
        Context c = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    static String idOf(ShadowAlarmManager.ScheduledAlarm s) {
        return shadowOf(s.operation).getSavedIntent().getStringExtra("id");
    }

    /** Long-presses v, or the nearest parent that takes long presses. */
    static void hold(View v) {
        while (!v.isLongClickable()) v = (View) v.getParent();
        v.performLongClick();
        idle();
    }

    /** Types s into the top-most edit box. */
    void type(String s) {
        List<EditText> in = all(a.root, EditText.class);
        in.get(in.size() - 1).setText(s);
        idle();
    }

    /** Clicks v, or the nearest parent that takes clicks. */
    static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    void tap(String s) { tap(text(s)); }

    /** The icons drawn from the drawable res, in drawing order. */
    List<View> icons(int res) {
        List<View> out = new ArrayList<>();
        for (ImageView iv : all(a.root, ImageView.class)) {
            Drawable d = iv.getDrawable();
            if (d instanceof LayerDrawable) d = ((LayerDrawable) d).getDrawable(0);
            if (d != null && shadowOf(d).getCreatedFromResId() == res) out.add(iv);
        }
        return out;
    }

    View icon(int res) {
        List<View> l = icons(res);
        assertFalse("no icon " + res, l.isEmpty());
        return l.get(0);
    }
}
