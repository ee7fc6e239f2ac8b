/*
 * Builds the scrolling settings screen: one lock switch per section key, the PIN row, fingerprint,
 * dark mode and alarm notifications. Every switch row reads its state once through
 * SwitchRow.value() when built and writes changes through onChange(). Changes that affect other
 * screens end with activity.rebuild() or recreate(), so labels computed at build time are
 * refreshed by rebuilding rather than edited in place. Turning a lock on requires a saved PIN;
 * otherwise the PIN setup overlay is opened instead.
 */
package com.dranonor.look;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

/** الإعدادات بصياغة الأيقونات الزجاجية: رقم سري، بصمة،
 *  مظهر، واقفل كل خانة. النصوص عربية. */
public class SettingsView {
    /**
     * Pairs a switch's initial read with its write-back so row() can wire any setting the same
     * way.
     */
    private interface SwitchRow { boolean value(); void onChange(boolean v); }
    private final MainActivity activity;
    public SettingsView(MainActivity a) { activity = a; }

    public View build() {
        ScrollView scroll = new ScrollView(activity);
        scroll.setFillViewport(true);
        scroll.setVerticalScrollBarEnabled(false);
        LinearLayout col = Ui.col(activity);
        int pad = Ui.dp(activity, 18);
        col.setPadding(pad, Ui.statusBar(activity) + Ui.dp(activity, 4), pad, Ui.dp(activity, 110));

        col.addView(activity.bar("الإعدادات", "لوحة التحكم", true, false));
        col.addView(Ui.space(activity, 8));

        col.addView(head("قفل الخانات"));
        LinearLayout locks = group();
        locks.addView(lockRow("يوتيوب", "youtube", R.drawable.ic_play, false));
        locks.addView(lockRow("تيك توك — ريلز", "reels", R.drawable.ic_film, true));
        locks.addView(lockRow("التقويم", "calendar", R.drawable.ic_cal, true));
        locks.addView(lockRow("المنبه", "alarm", R.drawable.ic_alarm, true));
        locks.addView(lockRow("المذكرات", "notes", R.drawable.ic_note, true));
        col.addView(locks);

        LinearLayout security = group();
        security.setPadding(Ui.dp(activity,4), Ui.dp(activity,4), Ui.dp(activity,4), Ui.dp(activity,4));
        // The "set"/"not set" label is computed once; saving a PIN triggers a rebuild that
        // recomputes it.
        LinearLayout pinRow = row(R.drawable.ic_lock, "الرقم السري",
            activity.store.pin().isEmpty() ? "مش متظبط" : "متظبط", null);
        Ui.click(pinRow, new Runnable() { public void run() { setPin(); } });
        security.addView(pinRow);
        security.addView(row(R.drawable.ic_fp, "القفل بالبصمة", "يفتح الخانات المقفولة ببصمتك", new SwitchRow() {
            public boolean value() { return activity.store.bio(); }
            public void onChange(boolean v) { activity.store.setBio(v); }
        }));
        col.addView(security);

        col.addView(head("المظهر"));
        LinearLayout app = group();
        app.addView(row(R.drawable.ic_moon, "الوضع الليلي", "فاتح / داكن بس", new SwitchRow() {
            public boolean value() { return activity.store.dark(); }
            // recreate() restarts the activity so every screen is rebuilt under the new theme
            // setting.
            public void onChange(boolean v) { activity.store.setDark(v); activity.recreate(); }
        }));
        app.addView(row(R.drawable.ic_globe, "اللغة", "العربية · أرقام إنجليزية", null));
        col.addView(app);

        col.addView(head("الإشعارات"));
        LinearLayout notif = group();
        notif.addView(row(R.drawable.ic_bell, "إشعارات المنبه", "تشتغل حتى لو التليفون مقفول", new SwitchRow() {
            public boolean value() { return activity.store.notif(); }
            public void onChange(boolean v) {
                activity.store.setNotif(v);
                // Only enabling asks for the runtime notification permission, and only on API 33
                // and above; request code 7 is passed, and any exception from the request is
                // ignored.
                if (v && Build.VERSION.SDK_INT >= 33) {
                    try { activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 7); } catch (Exception e) {}
                }
            }
        }));
        col.addView(notif);

        TextView footer = Ui.t(activity, "LOOK · الإصدار 1.3\nالمطور: Karim", 10, Ui.SUB, false);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, Ui.dp(activity, 24), 0, 0);
        footer.setLineSpacing(Ui.dp(activity, 3), 1f);
        col.addView(footer);

        scroll.addView(col);
        return scroll;
    }

    private View head(String s) {
        TextView g = Ui.h(activity, s, 11.5f);
        g.setTextColor(Ui.SUB);
        g.setPadding(Ui.dp(activity,4), Ui.dp(activity,16), Ui.dp(activity,4), Ui.dp(activity,7));
        return g;
    }
    private LinearLayout group() {
        LinearLayout g = Ui.col(activity);
        g.setBackground(Ui.glassShape(activity, 20));
        g.setPadding(Ui.dp(activity,4), Ui.dp(activity,4), Ui.dp(activity,4), Ui.dp(activity,4));
        return g;
    }

    private LinearLayout lockRow(String label, final String key, int icon, boolean pro) {
        // The subtitle reflects the lock state at build time; each change rebuilds the screen so
        // it stays accurate.
        return row(icon, label, activity.store.lock(key) ? "مقفول بالبصمة" : "مفتوح", new SwitchRow() {
            public boolean value() { return activity.store.lock(key); }
            public void onChange(boolean v) {
                // Locking without a PIN is refused: the lock is stored as off, the rebuild redraws
                // the switch off, and the PIN setup then opens above the new dock.
                if (v && activity.store.pin().isEmpty()) {
                    activity.store.setLock(key, false);
                    activity.rebuild();
                    setPin();
                    activity.toast("اعمل رقم سري الأول، وبعدها اقفل الخانة");
                    return;
                }
                activity.store.setLock(key, v); activity.rebuild();
            }
        });
    }

    /** صف إعداد زجاجي: أيقونة زجاج، عنوان، وصف، وسويتش اختياري */
    private LinearLayout row(int iconRes, String title, String sub, final SwitchRow sw) {
        LinearLayout r = Ui.row(activity);
        int pad = Ui.dp(activity, 10);
        r.setPadding(pad, pad, pad, pad);
        LinearLayout ic = Ui.row(activity);
        ic.setGravity(Gravity.CENTER);
        ic.setBackground(Ui.round(activity, Ui.dark ? 0x18FFFFFF : 0x0F151029, 11));
        ic.setLayoutParams(new LinearLayout.LayoutParams(Ui.dp(activity,32), Ui.dp(activity,32)));
        ic.addView(Ui.i(activity, iconRes, Ui.TEXT, 16));
        r.addView(ic);
        r.addView(Ui.space(activity, 10));
        LinearLayout txt = Ui.col(activity);
        txt.addView(Ui.t(activity, title, 12.5f, Ui.TEXT, true));
        if (sub != null) {
            TextView s2 = Ui.t(activity, sub, 9.5f, Ui.SUB, false);
            s2.setPadding(0, Ui.dp(activity,2), 0, 0);
            txt.addView(s2);
        }
        // Zero width with weight 1 lets the text column take the remaining space, pushing the
        // switch or chevron to the row's end.
        r.addView(txt, new LinearLayout.LayoutParams(0, -2, 1f));
        if (sw != null) {
            Switch s = new Switch(activity);
            // Checked state is set before the listener is attached, so the initial value does not
            // trigger onChange().
            s.setChecked(sw.value());
            s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton v, boolean on) { sw.onChange(on); }
            });
            r.addView(s);
        } else {
            // Rows without a switch show a chevron instead; the caller decides whether the row is
            // tappable.
            r.addView(Ui.i(activity, R.drawable.ic_chev, Ui.SUB, 15));
        }
        return r;
    }

    private void setPin() {
        // On completion it confirms with a toast and rebuilds so the PIN label and lock rows pick
        // up the new PIN.
        PinSetupView ps = new PinSetupView(activity, new Runnable() {
            public void run() { activity.toast("الرقم السري اتحفظ"); activity.rebuild(); }
        });
        activity.modal = ps;
        // Added at full size to the activity's root, so it covers the whole screen above the
        // settings.
        activity.root.addView(ps, new FrameLayout.LayoutParams(-1, -1));
    }
}
