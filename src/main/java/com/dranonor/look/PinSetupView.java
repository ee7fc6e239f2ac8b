/*
 * Runs a PIN pad, with no clock and no fingerprint key, through two entries. The first four digits
 * are kept in first. A matching second entry is written to the activity's store, and a different
 * one resets to step one. After saving it waits 500 ms, then removes itself and runs done;
 * cancelling removes it without running done.
 */
package com.dranonor.look;

import android.widget.FrameLayout;

/** Asks for a new PIN twice and saves it once both entries match. */
public class PinSetupView extends FrameLayout {

    private final MainActivity activity;
    private String first = null;
    private final PinPadView pad;
    private boolean saved = false;

    public PinSetupView(final MainActivity activity, final Runnable done) {
        super(activity);
        this.activity = activity;
        pad = new PinPadView(activity, new PinPadView.Callback() {
            public void onComplete(String p) {
                // Blocks a late completion from storing or closing a second time once the PIN has
                // been saved.
                if (saved) return;
                if (first == null) {
                    first = p;
                    pad.clearDots();
                    pad.setTitle("أكد الرقم السري");
                    pad.info("اكتب نفس الـ 4 أرقام تاني");
                } else if (first.equals(p)) {
                    saved = true;
                    activity.store.setPin(first);
                    pad.finishSuccess();
                    postDelayed(new Runnable() { public void run() { close(); done.run(); }}, 500);
                } else {
                    first = null;
                    pad.setTitle("اعمل رقم سري جديد");
                    pad.showError("الرقمين مش زي بعض، من الأول");
                }
            }
            public void onCancel() { close(); }
        }, false, false);
        pad.setTitle("اعمل رقم سري جديد");
        pad.info("4 أرقام تفتح بيهم الخانات المقفولة");
        addView(pad, new LayoutParams(-1, -1));
    }

    /**
     * Clears activity.modal only if it still points here, so a newer modal set in the meantime is
     * left alone.
     */
    private void close() {
        activity.root.removeView(this);
        if (activity.modal == this) activity.modal = null;
    }
}
