/*
 * Builds the alarm tab shown inside MainActivity: a scroll column with a header bar, a slot for
 * the next-alarm card, a slot for the alarm list, and a floating add button. fill rebuilds both
 * slots from mainActivity.store.alarms(). Every change path writes the store, schedules or cancels
 * through Alarms, and then calls fill again; these paths are the switch toggle, save and delete.
 * Adding or editing runs edit, then the time picker, then the details dialog. build must run
 * before fill, because fill writes into the boxes that build creates.
 */
package com.dranonor.look;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.List;

// شاشة المنبه — قائمة منبهات بتصميم Glassmorphism (مربعات زجاجية).
public class AlarmView {

    private final MainActivity mainActivity;
    /**
     * Created in build and emptied and refilled by every fill call.
     */
    private LinearLayout listBox;
    private LinearLayout nextBox;
    /**
     * Index i labels bit i of an alarm's days mask, matching the Saturday-equals-zero numbering in
     * Alarms.nextAt.
     */
    private static final String[] DAYS = {"س", "ح", "ن", "ث", "ر", "خ", "ج"};

    public AlarmView(MainActivity mainActivity) { this.mainActivity = mainActivity; }

    public View build() {
        FrameLayout root = new FrameLayout(mainActivity);
        ScrollView sv = new ScrollView(mainActivity);
        sv.setFillViewport(true);
        sv.setVerticalScrollBarEnabled(false);

        LinearLayout col = Ui.col(mainActivity);
        int pad = Ui.dp(mainActivity, 18);
        // The top padding adds the status bar height so the header starts below it.
        col.setPadding(pad, Ui.statusBar(mainActivity) + Ui.dp(mainActivity, 4), pad, Ui.dp(mainActivity, 112));

        col.addView(mainActivity.bar("المنبه", "ستايل آيفون", true, true));

        // كارت "المنبه الجاي"
        nextBox = Ui.col(mainActivity);
        nextBox.setPadding(0, Ui.dp(mainActivity, 10), 0, 0);
        col.addView(nextBox);

        // رأس الجدول
        LinearLayout head = Ui.row(mainActivity);
        head.setPadding(0, Ui.dp(mainActivity, 16), 0, Ui.dp(mainActivity, 4));
        head.addView(Ui.h(mainActivity, "منبهاتك", 13.5f));
        head.addView(Ui.weight(mainActivity));
        head.addView(Ui.t(mainActivity, "اضغط على منبه لتعديله", 10, Ui.SUB, false));
        col.addView(head);

        listBox = Ui.col(mainActivity);
        col.addView(listBox);

        sv.addView(col);
        root.addView(sv, new FrameLayout.LayoutParams(-1, -1));

        // زر إضافة منبه عائم
        TextView add = new TextView(mainActivity);
        add.setText("+  منبه جديد");
        add.setTextSize(13);
        add.setTypeface(Ui.sansBold);
        add.setTextColor(0xFFFFFFFF);
        add.setGravity(Gravity.CENTER);
        add.setBackground(Ui.grad(19, mainActivity));
        add.setPadding(Ui.dp(mainActivity, 18), 0, Ui.dp(mainActivity, 18), 0);
        // Width -2 is WRAP_CONTENT; the button is pinned bottom-left, 18 dp from the left and 98
        // dp up from the bottom.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-2, Ui.dp(mainActivity, 52));
        flp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        flp.leftMargin = Ui.dp(mainActivity, 18);
        flp.bottomMargin = Ui.dp(mainActivity, 98);
        add.setLayoutParams(flp);
        // Passing null makes edit and details treat this as a new alarm.
        Ui.click(add, new Runnable() { public void run() { edit(null); } });
        root.addView(add);

        // Runs last because it needs nextBox and listBox to exist.
        fill();
        return root;
    }

    private void fill() {
        // Both boxes are cleared first since fill runs again after each change and would otherwise
        // append duplicates.
        nextBox.removeAllViews();
        listBox.removeAllViews();
        List<Store.Alarm> all = mainActivity.store.alarms();

        // المنبه الجاي
        Store.Alarm next = null;
        // Picks the enabled alarm with the smallest Alarms.nextAt; the strict comparison keeps the
        // earlier list entry on a tie.
        long best = Long.MAX_VALUE;
        for (Store.Alarm t : all) {
            if (!t.enabled) continue;
            long at = Alarms.nextAt(t);
            if (at < best) { best = at; next = t; }
        }
        if (next != null) {
            LinearLayout nb = Ui.col(mainActivity);
            // صندوق زجاجي بتدرج بنفسجي شفاف
            android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.TL_BR,
                    new int[]{0x668B16FF, 0x331466FF});
            gd.setCornerRadius(Ui.dp(mainActivity, 26));
            gd.setStroke(Ui.dp(mainActivity, 1), 0x44B478FF);
            nb.setBackground(gd);
            int pad = Ui.dp(mainActivity, 18);
            nb.setPadding(pad, pad, pad, pad);
            nb.setGravity(Gravity.CENTER);

            TextView tag = Ui.t(mainActivity, "المنبه الجاي · " + next.label, 11.5f, 0xCCFFFFFF, true);
            tag.setGravity(Gravity.CENTER);
            nb.addView(tag);

            TextView big = Ui.h(mainActivity,
                    String.format("%02d:%02d", next.hour, next.minute), 56);
            big.setGravity(Gravity.CENTER);
            nb.addView(big);

            // The remaining time is split by integer division, so 5,400,000 ms gives 1 hour and 30
            // minutes and leftover seconds are dropped.
            long diff = best - System.currentTimeMillis();
            long hh = diff / 3600000, mm = (diff % 3600000) / 60000;
            TextView left = Ui.t(mainActivity, "بعد " + hh + " ساعة و" + mm + " دقيقة", 11.5f, 0xCCFFFFFF, false);
            left.setGravity(Gravity.CENTER);
            left.setPadding(0, Ui.dp(mainActivity, 6), 0, 0);
            nb.addView(left);

            nextBox.addView(nb);
        } else {
            TextView none = Ui.t(mainActivity, "مفيش منبه شغال", 12, Ui.SUB, false);
            none.setPadding(0, Ui.dp(mainActivity, 16), 0, 0);
            nextBox.addView(none);
        }

        // With no alarms the loop below adds nothing, so this message is the list's only content.
        if (all.isEmpty()) {
            TextView empty = Ui.t(mainActivity, "لسه مفيش منبهات — دوس «منبه جديد»", 11.5f, Ui.SUB, false);
            empty.setPadding(0, Ui.dp(mainActivity, 12), 0, 0);
            listBox.addView(empty);
        }

        for (final Store.Alarm t : all) {
            LinearLayout row = Ui.row(mainActivity);
            row.setBackground(Ui.glassShape(mainActivity, 19));
            int pad = Ui.dp(mainActivity, 12);
            row.setPadding(pad, pad, pad, pad);
            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(-1, -2);
            rlp.bottomMargin = Ui.dp(mainActivity, 8);
            row.setLayoutParams(rlp);

            LinearLayout left = Ui.col(mainActivity);
            left.addView(Ui.h(mainActivity,
                    String.format("%02d:%02d", t.hour, t.minute), 21));
            StringBuilder d = new StringBuilder();
            // Mask 127 sets all seven bits; mask 0 reads as one-time when oneShotAt is set and as
            // no days otherwise.
            if (t.days == 127) d.append("كل يوم");
            else if (t.days == 0) d.append(t.oneShotAt > 0 ? "مرة واحدة" : "بدون أيام");
            else {
                // Otherwise each set bit adds its day letter, so mask 5 (bits 0 and 2) lists
                // DAYS[0] then DAYS[2].
                for (int i = 0; i < 7; i++) if (((t.days >> i) & 1) == 1) d.append(DAYS[i]).append(" ");
            }
            TextView info = Ui.t(mainActivity, t.label + " · " + d.toString().trim(), 10, Ui.SUB, false);
            info.setPadding(0, Ui.dp(mainActivity, 3), 0, 0);
            left.addView(info);
            row.addView(left, new LinearLayout.LayoutParams(0, -2, 1));

            Switch sw = new Switch(mainActivity);
            sw.setChecked(t.enabled);
            // The listener is attached after setChecked, so setting the initial state does not
            // trigger a save.
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton b, boolean on) {
                    // Reloads the stored list, flips the entry with the matching id, saves, then
                    // schedules or cancels using the captured alarm.
                    List<Store.Alarm> all = mainActivity.store.alarms();
                    for (Store.Alarm a : all) if (a.id.equals(t.id)) a.enabled = on;
                    mainActivity.store.saveAlarms(all);
                    if (on) Alarms.schedule(mainActivity, t);
                    else Alarms.cancel(mainActivity, t);
                    fill();
                }
            });
            row.addView(sw);
            // Tapping anywhere on the row opens the editor for that alarm.
            Ui.click(row, new Runnable() { public void run() { edit(t); } });
            listBox.addView(row);
        }
    }

    private void edit(final Store.Alarm existing) {
        // A new alarm starts the picker at 06:30; the array lets the anonymous listener write the
        // chosen time back.
        final int[] hm = {existing == null ? 6 : existing.hour, existing == null ? 30 : existing.minute};
        // The picker runs in 24-hour mode, and details opens only when a time is set; dismissing
        // the picker does nothing.
        new TimePickerDialog(mainActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker v, int h, int m) {
                hm[0] = h; hm[1] = m;
                details(existing, hm);
            }
        }, hm[0], hm[1], true).show();
    }

    private void details(final Store.Alarm existing, final int[] hm) {
        LinearLayout col = Ui.col(mainActivity);
        int pad = Ui.dp(mainActivity, 18);
        col.setPadding(pad, pad, pad, pad);

        final EditText label = new EditText(mainActivity);
        label.setHint("اسم المنبه (الاستيقاظ، الشغل...)");
        label.setText(existing == null ? "الاستيقاظ" : existing.label);
        label.setTextColor(Ui.TEXT);
        label.setHintTextColor(Ui.SUB);
        col.addView(label);
        col.addView(Ui.space(mainActivity, 10));

        // New alarms start with mask 127, every day.
        final int[] days = {existing == null ? 127 : existing.days}; // بت لكل يوم (سبت.. جمعة)
        final TextView[] dayViews = new TextView[7];
        LinearLayout drow = Ui.row(mainActivity);
        for (int i = 0; i < 7; i++) {
            final int idx = i;
            final TextView dc = Ui.chip(mainActivity, DAYS[i], ((days[0] >> i) & 1) == 1);
            dc.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
            dayViews[i] = dc;
            Ui.click(dc, new Runnable() { public void run() {
                // XOR toggles only bit idx, so mask 127 becomes 63 when idx 6 is tapped.
                days[0] ^= (1 << idx);
                final boolean onNow = ((days[0] >> idx) & 1) == 1;
                dc.setBackground(onNow ? Ui.grad(12, mainActivity) : Ui.glassShape(mainActivity, 12));
                dc.setTextColor(onNow ? 0xFFFFFFFF : Ui.TEXT);
            } });
            drow.addView(dc);
            drow.addView(Ui.space(mainActivity, 5));
        }
        col.addView(drow);

        AlertDialog.Builder b = new AlertDialog.Builder(mainActivity)
                .setTitle(String.format("%02d:%02d", hm[0], hm[1]))
                .setView(col)
                .setPositiveButton("حفظ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        // A new alarm gets a fresh id and is appended to the reloaded list; an
                        // existing alarm is updated in that list, found by its id.
                        List<Store.Alarm> all = mainActivity.store.alarms();
                        Store.Alarm t = existing;
                        if (existing == null) { t = new Store.Alarm(); t.id = Store.newId(); all.add(t); }
                        else for (Store.Alarm x : all) if (x.id.equals(existing.id)) t = x;
                        t.label = label.getText().toString().trim();
                        // A blank or whitespace-only name falls back to a default label.
                        if (t.label.isEmpty()) t.label = "منبه";
                        t.hour = hm[0]; t.minute = hm[1];
                        // Saving always enables the alarm and clears oneShotAt, so nextAt uses the
                        // hour, minute and days; with mask 0 it yields now plus 24 hours.
                        t.days = days[0]; t.enabled = true; t.oneShotAt = 0;
                        mainActivity.store.saveAlarms(all);
                        Alarms.schedule(mainActivity, t);
                        fill();
                    }
                })
                .setNegativeButton("إلغاء", null);
        // Delete is offered only when editing: it removes the first entry with the same id, saves,
        // and cancels its PendingIntent.
        if (existing != null) {
            b.setNeutralButton("حذف", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int w) {
                    List<Store.Alarm> all = mainActivity.store.alarms();
                    for (int i = 0; i < all.size(); i++) if (all.get(i).id.equals(existing.id)) { all.remove(i); break; }
                    mainActivity.store.saveAlarms(all);
                    Alarms.cancel(mainActivity, existing);
                    fill();
                }
            });
        }
        b.show();
    }
}
