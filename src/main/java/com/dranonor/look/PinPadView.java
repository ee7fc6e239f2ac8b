/*
 * Shows a full-screen four-digit PIN pad, with an optional clock and date and an optional
 * fingerprint key. Digit keys feed add(), which appends to the shared pin buffer, repaints the
 * four dots and, on the fourth digit, passes the PIN to Callback.onComplete after a short delay.
 * The owner then answers through showError, info, clearDots or finishSuccess. Fingerprint
 * authentication runs alongside and reports through the same callback with a fixed marker string.
 * Once finished is set, key presses and the close button do nothing, and any pending fingerprint
 * request is cancelled on a match, on finishSuccess, or when the view leaves the window.
 */
package com.dranonor.look;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PinPadView extends FrameLayout {

    /**
     * onComplete receives either the four typed digits or the fingerprint marker, and onCancel
     * reports a close-button press; onCancel is not called once finished is set.
     */
    public interface Callback {
        void onComplete(String pin);
        void onCancel();
    }

    private final MainActivity activity;
    private final Callback cb;
    /**
     * Holds the digits typed so far, never more than four, and its length decides how many dots
     * are filled.
     */
    private final StringBuilder pin = new StringBuilder();
    /**
     * One dot per PIN digit, created in the constructor and recoloured only by paintDots.
     */
    private final View[] dots = new View[4];
    private LinearLayout dotsRow;
    private TextView titleView, msg;
    /**
     * Set by finishSuccess or a fingerprint match; from then on add, backspace, fingerprint and
     * the close button return at once, and nothing here resets it.
     */
    private boolean finished = false;
    /**
     * Null until fingerprint() starts a request; kept so that request can be cancelled later.
     */
    private android.os.CancellationSignal cancel;

    public PinPadView(final MainActivity activity, final Callback cb, boolean showTime, boolean showFp) {
        super(activity);
        this.activity = activity;
        this.cb = cb;
        setBackground(Ui.bg());
        // The outer layout runs right-to-left, but each key row below switches back to
        // left-to-right so the digits read 1-2-3 from the left.
        setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        LinearLayout c = Ui.col(activity);
        c.setGravity(Gravity.CENTER_HORIZONTAL);
        c.setPadding(Ui.dp(activity, 20), Ui.statusBar(activity) + Ui.dp(activity, 6), Ui.dp(activity, 20), Ui.dp(activity, 18));
        addView(c, new LayoutParams(-1, -1));

        // clock and date
        if (showTime) {
            // The time is formatted once at construction, so the clock does not advance while the
            // pad stays open.
            SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
            TextView clock = Ui.h(activity, f.format(new Date()), 58f);
            clock.setGravity(Gravity.CENTER);
            c.addView(clock);
            TextView date = Ui.t(activity, arabicDate(), 12, Ui.SUB, false);
            date.setGravity(Gravity.CENTER);
            date.setPadding(0, Ui.dp(activity, 2), 0, 0);
            c.addView(date);
            c.addView(Ui.space(activity, 16));
        } else {
            c.addView(Ui.space(activity, 12));
        }

        // badge with the eye icon
        FrameLayout badge = new FrameLayout(activity);
        badge.setLayoutParams(new LinearLayout.LayoutParams(Ui.dp(activity, 56), Ui.dp(activity, 56)));
        badge.setBackground(Ui.grad(19, activity));
        badge.addView(Ui.i(activity, R.drawable.ic_eye, 0xFFFFFFFF, 26), new FrameLayout.LayoutParams(Ui.dp(activity, 26), Ui.dp(activity, 26), Gravity.CENTER));
        c.addView(badge);

        titleView = Ui.t(activity, "", 14, Ui.TEXT, true);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, Ui.dp(activity, 12), 0, 0);
        c.addView(titleView);

        // spacer pushing the pad down
        c.addView(Ui.weight(activity));

        // dots row
        dotsRow = Ui.row(activity);
        dotsRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < 4; i++) {
            View d = new View(activity);
            LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(Ui.dp(activity, 14), Ui.dp(activity, 14));
            dp.leftMargin = Ui.dp(activity, 8);
            dp.rightMargin = Ui.dp(activity, 8);
            d.setLayoutParams(dp);
            d.setBackground(dot(false));
            dots[i] = d;
            dotsRow.addView(d);
        }
        c.addView(dotsRow);

        msg = Ui.t(activity, "", 11.5f, 0xFFB98BFF, true);
        msg.setGravity(Gravity.CENTER);
        msg.setPadding(0, Ui.dp(activity, 14), 0, 0);
        msg.setMinHeight(Ui.dp(activity, 18));
        c.addView(msg);

        c.addView(Ui.space(activity, 16));

        // The bottom row gets the fingerprint key only when showFp is set; otherwise its empty
        // label becomes a blank cell, which keeps 0 and delete under the middle and right columns.
        String[][] rows = {
            {"1","2","3"},{"4","5","6"},{"7","8","9"},
            {showFp ? "fp" : "", "0", "del"}
        };
        for (String[] rr : rows) {
            LinearLayout r = Ui.row(activity);
            r.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            r.setGravity(Gravity.CENTER);
            for (String k : rr) {
                if (k.isEmpty()) {
                    View sp = new View(activity);
                    // Same size and margins as key(), so the blank cell lines up exactly with the
                    // real keys.
                    LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(Ui.dp(activity, 74), Ui.dp(activity, 62));
                    sl.leftMargin = Ui.dp(activity, 8);
                    sl.rightMargin = Ui.dp(activity, 8);
                    sl.bottomMargin = Ui.dp(activity, 12);
                    sp.setLayoutParams(sl);
                    r.addView(sp);
                } else {
                    r.addView(key(k));
                }
            }
            c.addView(r);
        }

        if (showFp) {
            TextView h = Ui.t(activity, "أو حط صباعك على حساس البصمة", 10.5f, Ui.SUB, false);
            h.setGravity(Gravity.CENTER);
            c.addView(h);
            // Listening starts by itself 400 ms after construction, so the user can touch the
            // sensor without pressing the fingerprint key first.
            postDelayed(new Runnable() { @Override public void run() { fingerprint(); } }, 400);
        }

        // close button
        View close = Ui.iconButton(activity, R.drawable.ic_close, Ui.TEXT, 36, 15);
        Ui.click(close, new Runnable() { @Override public void run() {
            if (finished) return;
            cb.onCancel();
        }});
        LayoutParams clp = new LayoutParams(Ui.dp(activity, 36), Ui.dp(activity, 36));
        // Gravity.LEFT is absolute, so the close button stays on the left edge despite the
        // right-to-left direction set above.
        clp.gravity = Gravity.TOP | Gravity.LEFT;
        clp.leftMargin = Ui.dp(activity, 16);
        clp.topMargin = Ui.statusBar(activity) + Ui.dp(activity, 8);
        addView(close, clp);
    }

    public void setTitle(String t) { titleView.setText(t); }

    /**
     * Builds the weekday, day of month and month name from fixed Arabic tables instead of the
     * locale. DAY_OF_WEEK runs from 1 for Sunday to 7, hence the minus one, while MONTH is already
     * 0-based; for example Tuesday 5 March gives names[2], 5 and months[2].
     */
    private static String arabicDate() {
        String[] names = {"الأحد","الاثنين","الثلاثاء","الأربعاء","الخميس","الجمعة","السبت"};
        String[] months = {"يناير","فبراير","مارس","أبريل","مايو","يونيو","يوليو","أغسطس","سبتمبر","أكتوبر","نوفمبر","ديسمبر"};
        Calendar c = Calendar.getInstance();
        return names[c.get(Calendar.DAY_OF_WEEK)-1] + " " + c.get(Calendar.DAY_OF_MONTH) + " " + months[c.get(Calendar.MONTH)];
    }

    /**
     * Shows t in the error colour and shakes the dots row right, left and back in three 60 ms
     * steps. The buffer is emptied only after 380 ms, so the filled dots are seen shaking before
     * they clear. The message stays until backspace, info or another call replaces it.
     */
    public void showError(String t) {
        msg.setTextColor(0xFFFF7A9A);
        msg.setText(t);
        // shake the dots
        final float d = Ui.dp(activity, 9);
        dotsRow.animate().translationX(d).setDuration(60).withEndAction(new Runnable() {
            @Override public void run() {
                dotsRow.animate().translationX(-d).setDuration(60).withEndAction(new Runnable() {
                    @Override public void run() {
                        dotsRow.animate().translationX(0).setDuration(60).start();
                    }
                }).start();
            }
        }).start();
        postDelayed(new Runnable() { @Override public void run() {
            pin.setLength(0); paintDots();
        }}, 380);
    }

    /**
     * Shows a neutral hint in the accent colour, replacing any error text.
     */
    public void info(String t) { msg.setTextColor(0xFFB98BFF); msg.setText(t); }

    /**
     * Empties the buffer at once without the shake, for moving on after a valid entry.
     */
    public void clearDots() { pin.setLength(0); paintDots(); }

    /**
     * Locks the pad for good, stops fingerprint listening and shows the success message.
     */
    public void finishSuccess() {
        finished = true;
        cancelFingerprint();
        msg.setTextColor(0xFF7CF6B0);
        msg.setText("تمام");
    }

    /**
     * Builds a new oval on every call: a two-colour gradient when filled, or a faint disc with a
     * stroke of at least 1 when empty.
     */
    private GradientDrawable dot(boolean filled) {
        GradientDrawable g = new GradientDrawable();
        if (filled) {
            g.setColors(new int[]{Ui.A1, Ui.A2});
            g.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        } else {
            g.setColor(0x22ffffff);
            g.setStroke(Math.max(1, Ui.dp(activity, 1)), 0x55ffffff);
        }
        g.setShape(GradientDrawable.OVAL);
        return g;
    }

    /**
     * Builds one key cell. The label fp starts fingerprint listening, del removes the last digit,
     * and any other label is treated as a digit and passed to add.
     */
    private View key(final String k) {
        FrameLayout b = new FrameLayout(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Ui.dp(activity, 74), Ui.dp(activity, 62));
        lp.leftMargin = Ui.dp(activity, 8);
        lp.rightMargin = Ui.dp(activity, 8);
        lp.bottomMargin = Ui.dp(activity, 12);
        b.setLayoutParams(lp);
        b.setBackground(Ui.glassShape(activity, 22));
        b.setClickable(true);
        if (k.equals("fp")) {
            b.addView(Ui.i(activity, R.drawable.ic_fp, Ui.TEXT, 24),
                new FrameLayout.LayoutParams(Ui.dp(activity, 24), Ui.dp(activity, 24), Gravity.CENTER));
            Ui.click(b, new Runnable() { @Override public void run() { fingerprint(); }});
        } else if (k.equals("del")) {
            b.addView(Ui.i(activity, R.drawable.ic_close, Ui.SUB, 20),
                new FrameLayout.LayoutParams(Ui.dp(activity, 20), Ui.dp(activity, 20), Gravity.CENTER));
            Ui.click(b, new Runnable() { @Override public void run() { backspace(); }});
        } else {
            TextView t = Ui.h(activity, k, 25f);
            t.setGravity(Gravity.CENTER);
            b.addView(t, new FrameLayout.LayoutParams(-1, -1));
            Ui.click(b, new Runnable() { @Override public void run() { add(k); }});
        }
        return b;
    }

    /**
     * Ignores presses once finished or when four digits are already held. The fourth digit is
     * copied and delivered 90 ms later, which lets the last dot paint first. The buffer is not
     * cleared here, so the owner must call clearDots, showError or finishSuccess before more
     * digits are accepted.
     */
    private void add(String d) {
        if (finished) return;
        if (pin.length() >= 4) return;
        pin.append(d);
        paintDots();
        if (pin.length() == 4) {
            final String p = pin.toString();
            postDelayed(new Runnable() { @Override public void run() { cb.onComplete(p); }}, 90);
        }
    }

    private void backspace() {
        // Does nothing on an empty buffer; otherwise drops the last digit and clears any message.
        if (finished || pin.length() == 0) return;
        pin.deleteCharAt(pin.length()-1);
        paintDots();
        msg.setText("");
    }

    private void paintDots() {
        // Dot i is filled when i is below the digit count; for example two digits fill dots 0 and
        // 1.
        for (int i=0;i<4;i++) dots[i].setBackground(dot(i < pin.length()));
    }

    /**
     * Uses FingerprintManager with no crypto object and no handler, and moves each callback to the
     * UI thread before touching views. A missing service, no hardware, no enrolled fingers or any
     * thrown exception all lead to the same message telling the user to type the digits.
     */
    private void fingerprint() {
        if (finished) return;
        try {
            android.hardware.fingerprint.FingerprintManager fm =
                (android.hardware.fingerprint.FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fm == null || !fm.isHardwareDetected() || !fm.hasEnrolledFingerprints()) {
                info("البصمة مش متاحة، استخدم الرقم"); return;
            }
            // A new signal is stored so that a match, finishSuccess or detaching the view can
            // cancel this request.
            cancel = new android.os.CancellationSignal();
            info("حط صباعك على الحساس");
            fm.authenticate(null, cancel, 0, new android.hardware.fingerprint.FingerprintManager.AuthenticationCallback() {
                @Override public void onAuthenticationSucceeded(android.hardware.fingerprint.FingerprintManager.AuthenticationResult r) {
                    activity.runOnUiThread(new Runnable() { @Override public void run() {
                        finished = true; cancelFingerprint();
                        // A match reports a fixed marker instead of digits, so the owner must tell
                        // it apart from a typed PIN.
                        cb.onComplete("__fingerprint__");
                    }});
                }
                @Override public void onAuthenticationFailed() {
                    activity.runOnUiThread(new Runnable() { @Override public void run() {
                        // A rejected finger is handled like a wrong PIN: error text, shake, then
                        // cleared dots.
                        showError("البصمة مش مطابقة");
                    }});
                }
            }, null);
        } catch (Exception e) { info("البصمة مش متاحة، استخدم الرقم"); }
    }

    private void cancelFingerprint() {
        // Any exception from cancel is swallowed, so teardown and success handling always go on.
        try { if (cancel != null) cancel.cancel(); } catch (Exception ignored) {}
    }

    /**
     * Stops fingerprint listening when the pad is removed, including when the owner removes it
     * without calling finishSuccess.
     */
    @Override protected void onDetachedFromWindow() { cancelFingerprint(); super.onDetachedFromWindow(); }
}
