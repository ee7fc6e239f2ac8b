/*
 * Bottom sheets shown as the activity's modal, so the back button closes them as it closes
 * PinSetupView: actions lists labelled rows and hands the picked index on, input asks for a line
 * of text, and confirm asks before running an action. Tapping the dim backdrop closes a sheet
 * without an answer; a pick, OK or the confirm button closes it first and then answers.
 */
package com.dranonor.look;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Sheet {
    public interface Pick { void pick(int i); }
    public interface Text { void text(String s); }

    private static final int DANGER = 0xFFFF5A7A;

    public static void actions(final MainActivity a, String title, String[] labels, int[] icons, boolean[] danger, final Pick pick) {
        LinearLayout card = card(a, title);
        for (int i = 0; i < labels.length; i++) {
            final int idx = i;
            int color = danger[i] ? DANGER : Ui.TEXT;
            LinearLayout r = Ui.row(a);
            r.setPadding(0, Ui.dp(a, 12), 0, Ui.dp(a, 12));
            r.addView(Ui.i(a, icons[i], color, 18));
            r.addView(Ui.space(a, 12));
            r.addView(Ui.t(a, labels[i], 13.5f, color, true));
            Ui.click(r, new Runnable() { public void run() { close(a); pick.pick(idx); } });
            card.addView(r);
        }
        show(a, card);
    }

    /** Hands on the trimmed text on OK. */
    public static void input(final MainActivity a, String title, String prefill, final Text text) {
        LinearLayout card = card(a, title);
        final EditText et = new EditText(a);
        et.setText(prefill);
        et.setTextColor(Ui.TEXT);
        et.setSingleLine(true);
        card.addView(et);
        card.addView(button(a, "تمام", Ui.grad(16, a), new Runnable() { public void run() {
            close(a); text.text(et.getText().toString().trim());
        } }));
        show(a, card);
    }

    public static void confirm(final MainActivity a, String message, String button, final Runnable yes) {
        LinearLayout card = card(a, message);
        card.addView(button(a, button, Ui.round(a, DANGER, 16), new Runnable() { public void run() { close(a); yes.run(); } }));
        show(a, card);
    }

    private static LinearLayout card(MainActivity a, String title) {
        LinearLayout card = Ui.col(a);
        card.setBackground(Ui.round(a, Ui.dark ? 0xFF1A0F33 : 0xFFFFFFFF, 24));
        card.setClickable(true);
        int pad = Ui.dp(a, 18);
        card.setPadding(pad, pad, pad, pad);
        card.addView(Ui.h(a, title, 15));
        card.addView(Ui.space(a, 8));
        return card;
    }

    private static View button(MainActivity a, String label, android.graphics.drawable.Drawable bg, Runnable r) {
        TextView b = Ui.t(a, label, 14, 0xFFFFFFFF, true);
        b.setGravity(Gravity.CENTER);
        b.setBackground(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, Ui.dp(a, 48));
        lp.topMargin = Ui.dp(a, 12);
        b.setLayoutParams(lp);
        Ui.click(b, r);
        return b;
    }

    private static void show(final MainActivity a, LinearLayout card) {
        FrameLayout back = new FrameLayout(a);
        back.setBackgroundColor(0x99000000);
        Ui.click(back, new Runnable() { public void run() { close(a); } });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM);
        lp.leftMargin = lp.rightMargin = lp.bottomMargin = Ui.dp(a, 12);
        back.addView(card, lp);
        close(a);
        a.modal = back;
        a.root.addView(back, new FrameLayout.LayoutParams(-1, -1));
    }

    private static void close(MainActivity a) {
        if (a.modal != null) { a.root.removeView(a.modal); a.modal = null; }
    }
}
