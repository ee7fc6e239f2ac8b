/*
 * Shows a scrollable calendar screen built from an activity's helpers: a month header with
 * previous and next buttons, a seven-column day grid, and a list of events read from the
 * activity's store. The field cal holds the month on display, while selDay, selMonth and selYear
 * hold the chosen day, which can lie in another month. fillGrid redraws the grid and then calls
 * fillEvents, so any change of month, selection, search or stored events ends in a full redraw.
 * Adding an event can also schedule a matching alarm through Alarms.schedule.
 */
package com.dranonor.look;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Calendar screen — month grid with previous/next navigation and a day view
 * listing events, with add (optionally linked to an alarm) and delete.
 */
public class CalendarView {

    /**
     * The owning activity supplies the store, the shared bar and search widgets, and the context
     * for every view created here.
     */
    private final MainActivity act;
    /**
     * Month being shown. Only its month and year matter, because fillGrid works from a clone set
     * to day 1.
     */
    private Calendar cal = Calendar.getInstance();
    /**
     * The selection starts at today's date and only changes when a day cell is tapped. It survives
     * month navigation and is highlighted only when its month and year match cal.
     */
    private int selDay, selMonth, selYear;
    /**
     * Trimmed search text. When it is non-empty, fillEvents matches titles across all dates and
     * ignores the selected day.
     */
    private String query = "";

    /**
     * Created in build; fillGrid dereferences these, so build must run before any redraw.
     */
    private TextView monthText;
    private LinearLayout grid, eventsBox, monthLabel;

    private static final String[] MONTHS = {"يناير", "فبراير", "مارس", "أبريل", "مايو", "يونيو",
            "يوليو", "أغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر"};
    /**
     * Column labels begin with Saturday, which matches the DAY_OF_WEEK % 7 offset in fillGrid.
     */
    private static final String[] WD = {"س", "ح", "ن", "ث", "ر", "خ", "ج"};

    /**
     * Seeds the selection from the same instant used to create cal, so both start on today.
     */
    public CalendarView(MainActivity act) {
        this.act = act;
        selDay = cal.get(Calendar.DAY_OF_MONTH); selMonth = cal.get(Calendar.MONTH); selYear = cal.get(Calendar.YEAR);
    }

    /**
     * Builds the whole view tree and assigns monthText, grid and eventsBox before the final
     * fillGrid call draws the month and the day's events.
     */
    public View build() {
        FrameLayout root = new FrameLayout(act);
        ScrollView sv = new ScrollView(act); sv.setFillViewport(true); sv.setVerticalScrollBarEnabled(false);
        LinearLayout hub = Ui.col(act); int sp = Ui.dp(act, 18);
        // The large bottom padding keeps the last event card clear of content laid over the bottom
        // of the screen.
        hub.setPadding(sp, Ui.statusBar(act) + Ui.dp(act, 4), sp, Ui.dp(act, 112));

        hub.addView(act.bar("التقويم", null, true, true));
        hub.addView(Ui.space(act, 6));
        hub.addView(act.searchBox("ابحث باسم الحدث...", new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            // Each edit re-filters only the event list; the grid is left as it is.
            @Override public void afterTextChanged(Editable s) { query = s.toString().trim(); fillEvents(); }
        }));

        // month nav
        LinearLayout mh = Ui.row(act); mh.setPadding(0, Ui.dp(act, 12), 0, 0);
        View prv = Ui.iconButton(act, R.drawable.ic_back, Ui.TEXT, 32, 14);
        View nxt = Ui.iconButton(act, R.drawable.ic_chev, Ui.TEXT, 32, 14);
        monthText = Ui.h(act, "", 16); monthText.setGravity(Gravity.CENTER);
        mh.addView(prv); mh.addView(monthText, new LinearLayout.LayoutParams(0, -2, 1));
        mh.addView(nxt);
        // Moving a month changes cal but not the selection, so the events list still shows the
        // selected day.
        Ui.click(prv, new Runnable() { public void run() { cal.add(Calendar.MONTH, -1); fillGrid(); } });
        Ui.click(nxt, new Runnable() { public void run() { cal.add(Calendar.MONTH, 1); fillGrid(); } });
        hub.addView(mh);

        // weekday header
        LinearLayout wd = Ui.row(act); wd.setPadding(0, Ui.dp(act, 12), 0, 0);
        for (String x : WD) {
            TextView t = Ui.t(act, x, 10, Ui.SUB, true); t.setGravity(Gravity.CENTER);
            t.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1)); wd.addView(t);
        }
        hub.addView(wd);
        grid = Ui.col(act); grid.setPadding(0, Ui.dp(act, 6), 0, 0);
        hub.addView(grid);

        // events header + new
        LinearLayout eh = Ui.row(act); eh.setPadding(0, Ui.dp(act, 16), 0, Ui.dp(act, 6));
        eh.addView(Ui.h(act, "الأحداث", 13.5f));
        eh.addView(Ui.weight(act));
        TextView add = Ui.t(act, "+ حدث جديد", 11, 0xFFB98BFF, true);
        Ui.click(add, new Runnable() { public void run() { addEvent(); } });
        eh.addView(add);
        hub.addView(eh);
        eventsBox = Ui.col(act); hub.addView(eventsBox);

        sv.addView(hub);
        root.addView(sv, new FrameLayout.LayoutParams(-1, -1));

        fillGrid();
        return root;
    }

    private void fillGrid() {
        // MONTHS is indexed by the zero-based Calendar.MONTH, so January maps to index 0.
        monthText.setText(MONTHS[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR));
        grid.removeAllViews();
        Calendar c = (Calendar) cal.clone(); c.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so % 7 turns Saturday into column 0. A
        // month whose first day is a Monday gives 2 % 7 = 2 blank leading cells.
        int first = c.get(Calendar.DAY_OF_WEEK) % 7; // 0 = Saturday
        // Example: a 31-day month with first = 6 needs 37 cells, giving five full rows and a sixth
        // row holding days 30 and 31 plus five blank cells added by the padding step below.
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Events are loaded once per redraw and shared by every hasEvent call instead of reading
        // the store for each day.
        List<Store.Event> all = act.store.events();

        LinearLayout row = null; int col = 0;
        for (int i = 0; i < first; i++) { if (row == null) row = newRow(); row.addView(cell("", false, false, false, 0)); col++; }
        for (int d = 1; d <= days; d++) {
            if (row == null) row = newRow();
            // Each comparison reads a fresh current time, so only the cell matching today's day,
            // month and year is marked.
            boolean today = d == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                    && cal.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
                    && cal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
            boolean sel = d == selDay && cal.get(Calendar.MONTH) == selMonth && cal.get(Calendar.YEAR) == selYear;
            boolean has = hasEvent(all, d);
            row.addView(cell(Integer.toString(d), today, sel, has, d));
            // A row is added to the grid once it holds seven cells. A partial last row is handled
            // after the loop.
            if (++col == 7) { grid.addView(row); row = null; col = 0; }
        }
        if (row != null) { while (row.getChildCount() < 7) row.addView(cell("", false, false, false, 0)); grid.addView(row); }
        fillEvents();
    }

    /**
     * Full width with wrapped height, so the cells' equal weights split the width into seven
     * columns.
     */
    private LinearLayout newRow() { LinearLayout r = Ui.row(act); r.setLayoutParams(new LinearLayout.LayoutParams(-1, -2)); return r; }

    /**
     * Padding cells pass d = 0 and empty text, which makes them transparent and not clickable.
     */
    private View cell(String text, boolean today, boolean sel, boolean has, final int d) {
        LinearLayout cell = Ui.col(act); cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new LinearLayout.LayoutParams(0, Ui.dp(act, 38), 1));
        if (sel) cell.setBackground(Ui.grad(12, act));
        // Padding cells get a fully transparent colour, so they take up space but show nothing.
        TextView n = Ui.t(act, text, 12.5f, sel ? 0xFFFFFFFF : (text.isEmpty() ? 0x00FFFFFF : Ui.TEXT), true);
        n.setGravity(Gravity.CENTER); cell.addView(n);
        if (has) {
            View dot = new View(act); dot.setBackground(Ui.round(act, sel ? 0xFFFFFFFF : 0xFFB98BFF, 3));
            LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(Ui.dp(act, 4), Ui.dp(act, 4));
            dp.topMargin = Ui.dp(act, 1); cell.addView(dot, dp);
        }
        // Tapping a day selects it within the displayed month and year, then redraws so both the
        // highlight and the event list update.
        if (d > 0) Ui.click(cell, new Runnable() { public void run() { selDay = d; selMonth = cal.get(Calendar.MONTH); selYear = cal.get(Calendar.YEAR); fillGrid(); } });
        return cell;
    }

    private boolean hasEvent(List<Store.Event> all, int d) {
        // Builds a zero-padded year-month-day key with a one-based month, e.g. month index 2 and
        // day 5 give "-03-05" after the year. Event dates must be stored in this exact form to
        // match.
        String ds = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, d);
        for (Store.Event x : all) if (ds.equals(x.date)) return true;
        return false;
    }

    private void fillEvents() {
        // Returns early until build has created eventsBox, since the search watcher can call this
        // before that.
        if (eventsBox == null) return;
        eventsBox.removeAllViews();
        List<Store.Event> all = act.store.events();
        final List<Store.Event> list = new ArrayList<Store.Event>();
        String ds = String.format("%04d-%02d-%02d", selYear, selMonth + 1, selDay);
        for (Store.Event e : all) {
            // The title match uses String.contains, so it is case-sensitive and matches substrings
            // anywhere in the title.
            if (!TextUtils.isEmpty(query)) { if (e.title.contains(query)) list.add(e); }
            else if (ds.equals(e.date)) list.add(e);
        }
        if (list.isEmpty()) {
            // The empty message depends on whether a search is active, so it reads either as no
            // events on this day or as no search result.
            TextView t = Ui.t(act, TextUtils.isEmpty(query) ? "مفيش أحداث في اليوم ده" : "مفيش نتيجة", 11.5f, Ui.SUB, false);
            t.setPadding(0, Ui.dp(act, 10), 0, 0); eventsBox.addView(t); return;
        }

        for (final Store.Event e : list) {
            LinearLayout card = Ui.row(act); card.setBackground(Ui.glassShape(act, 18));
            int sp = Ui.dp(act, 11); card.setPadding(sp, sp, sp, sp);
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(-1, -2); clp.bottomMargin = Ui.dp(act, 8); card.setLayoutParams(clp);

            TextView tm = Ui.t(act, e.time, 10.5f, 0xFFFFFFFF, true);
            tm.setBackground(Ui.grad(12, act)); tm.setPadding(Ui.dp(act, 9), Ui.dp(act, 10), Ui.dp(act, 9), Ui.dp(act, 10));
            card.addView(tm); card.addView(Ui.space(act, 10));

            LinearLayout info = Ui.col(act);
            info.addView(Ui.t(act, e.title, 13, Ui.TEXT, true));
            TextView dtt = Ui.t(act, e.date + (e.alarm ? " · مربوط بمنبه" : ""), 10, Ui.SUB, false);
            dtt.setPadding(0, Ui.dp(act, 3), 0, 0); info.addView(dtt);
            card.addView(info, new LinearLayout.LayoutParams(0, -2, 1));

            View del = Ui.i(act, R.drawable.ic_trash, Ui.SUB, 16);
            del.setPadding(Ui.dp(act, 6), Ui.dp(act, 6), Ui.dp(act, 6), Ui.dp(act, 6));
            final Runnable removeEvent = new Runnable() { @Override public void run() {
                List<Store.Event> all = act.store.events();
                // Removes the first stored event whose id matches. The list is then saved and
                // fillGrid refreshes both the day dots and this list.
                for (int i = 0; i < all.size(); i++) if (all.get(i).id.equals(e.id)) { all.remove(i); break; }
                act.store.saveEvents(all); fillGrid();
            } };
            Ui.click(del, removeEvent);
            card.addView(del);
            eventsBox.addView(card);
        }
    }

    private void addEvent() {
        LinearLayout f = Ui.col(act); int sp = Ui.dp(act, 18); f.setPadding(sp, sp, sp, sp);
        final EditText title = new EditText(act); title.setHint("اسم الحدث (امتحان، عيد ميلاد، مشوار)"); title.setTextColor(Ui.TEXT); title.setHintTextColor(Ui.SUB);
        f.addView(title);
        f.addView(Ui.space(act, 10));
        // A one-element-per-field array lets the time-picker listener update the hour and minute
        // the dialog later reads. It starts at the current time.
        final int[] hm = new int[]{ Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE) };
        final TextView timeBtn = Ui.t(act, String.format("%02d:%02d", hm[0], hm[1]), 13, Ui.TEXT, true);
        timeBtn.setPadding(0, Ui.dp(act, 8), 0, Ui.dp(act, 8));
        Ui.click(timeBtn, new Runnable() { public void run() {
            new TimePickerDialog(act, new TimePickerDialog.OnTimeSetListener() {
                // Uses the 24-hour picker, so h ranges from 0 to 23 and is shown zero-padded.
                public void onTimeSet(TimePicker v, int h, int m) { hm[0] = h; hm[1] = m; timeBtn.setText(String.format("%02d:%02d", h, m)); }
            }, hm[0], hm[1], true).show();
        } });
        f.addView(Ui.t(act, "الوقت", 11, Ui.SUB, false)); f.addView(timeBtn);
        final Switch sw = new Switch(act); sw.setText("اربطه بمنبه"); sw.setTextColor(Ui.TEXT); sw.setChecked(true); f.addView(sw);

        // The dialog date is fixed to the selection when it opens. The positive handler reads the
        // selection fields again when it runs.
        new AlertDialog.Builder(act).setTitle("حدث جديد · " + String.format("%02d/%02d/%04d", selDay, selMonth + 1, selYear))
                .setView(f).setPositiveButton("أضف", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) {
                        // A blank title falls back to a default label, so no event is saved with
                        // an empty title.
                        String t = title.getText().toString().trim(); if (t.isEmpty()) t = "حدث";
                        Store.Event e = new Store.Event(); e.id = Store.newId(); e.title = t;
                        e.date = String.format("%04d-%02d-%02d", selYear, selMonth + 1, selDay);
                        e.time = String.format("%02d:%02d", hm[0], hm[1]); e.alarm = sw.isChecked();
                        // The event is saved before any alarm is scheduled, so it exists even when
                        // the alarm is off.
                        List<Store.Event> all = act.store.events(); all.add(e); act.store.saveEvents(all);
                        if (e.alarm) {
                            // Prefixing the event id ties the alarm's id to the event it came
                            // from.
                            Store.Alarm a = new Store.Alarm(); a.id = "ev_" + e.id; a.label = e.title;
                            a.hour = hm[0]; a.minute = hm[1]; a.days = 0x7F;
                            // The one-shot time comes from the event's own date string, so it
                            // follows whatever date was saved above.
                            a.oneShotAt = oneShot(e.date, hm[0], hm[1]); a.enabled = true;
                            Alarms.schedule(act, a);
                        }
                        // Redraws so the new event's dot and card appear at once.
                        fillGrid();
                    }
                }).setNegativeButton("إلغاء", null).show();
    }

    /**
     * Parses the year-month-day string back into a time in milliseconds, with seconds and
     * milliseconds set to zero.
     */
    private long oneShot(String date, int h, int m) {
        try { String[] p = date.split("-"); Calendar c = Calendar.getInstance();
            c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]), h, m, 0); c.set(Calendar.MILLISECOND, 0);
            // A time already in the past moves forward a day at a time until it lies ahead rather
            // than firing at once. For example, an event at 08:00 on today's date added at 09:00
            // fires at 08:00 the next day.
            while (c.getTimeInMillis() < System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
            return c.getTimeInMillis();
        } catch (Exception e) { return System.currentTimeMillis() + 3600000L; }
    }
}
