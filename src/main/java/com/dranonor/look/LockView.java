/*
 * A full-screen overlay holding a PinPadView that guards a section. It accepts either the stored
 * PIN from store.pin() or the literal "__fingerprint__". On a match the pad shows success and
 * onUnlocked fires 150 ms later; otherwise the pad shows an error and stays open. Cancel is passed
 * straight through to the callback.
 */
package com.dranonor.look;

import android.widget.FrameLayout;

/**
 * شاشة القفل (لوحة PIN) لقسم مقفول.
 */
public class LockView extends FrameLayout {

    public interface Callback { void onUnlocked(); void onCancel(); }

    private final PinPadView pad;

    public LockView(final MainActivity activity, final String section, final Callback callback) {
        super(activity);
        // Being clickable makes the overlay consume touches so they do not reach the views
        // underneath.
        setClickable(true);

        pad = new PinPadView(activity, new PinPadView.Callback() {
            public void onComplete(String pin) {
                if (!pin.equals("__fingerprint__") && !pin.equals(activity.store.pin())) {
                    LockView.this.pad.showError("الرقم غلط، حاول تاني");
                    return;
                }
                LockView.this.pad.finishSuccess();
                // The delay leaves the pad's success state on screen briefly before the callback
                // runs.
                postDelayed(new Runnable() { public void run() { callback.onUnlocked(); } }, 150);
            }

            public void onCancel() { callback.onCancel(); }
        }, true, activity.store.bio());

        String title = "\u00ab" + sectionName(section) + "\u00bb \u0645\u0642\u0641\u0648\u0644";
        pad.setTitle(title);

        addView(pad, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Maps a category key to its display label. Unknown or null keys fall through to a generic
     * label.
     */
    public static String sectionName(String cat) {
        if ("youtube".equals(cat)) return "يوتيوب";
        if ("reels".equals(cat)) return "تيك توك";
        if ("calendar".equals(cat)) return "التقويم";
        if ("alarm".equals(cat)) return "المنبه";
        if ("notes".equals(cat)) return "المذكرات";
        return "التطبيق";
    }
}
