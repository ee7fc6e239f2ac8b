/*
 * Builds the notes screen: notes from the activity's store appear as cards, split into a pinned
 * group and the rest, and filtered by a search query. build() creates the layout, keeps the two
 * containers in fields and calls fill(). fill() empties and rebuilds both containers from the
 * store, and every change path calls it again. Card taps and the floating add button open edit(),
 * a dialog that saves the title and body and can schedule a one-shot reminder alarm. Pin and
 * delete load the full list again, change it by id, save it and refill.
 */
package com.dranonor.look;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// ============ الملاحظات ============
public class NotesView {
    private final MainActivity activity;
    /**
     * Both containers are set only in build(), so fill() must not run before build().
     */
    private LinearLayout listBox, pinnedBox;
    /**
     * The trimmed search text; when it is empty, fill() shows every note.
     */
    private String query = "";

    public NotesView(MainActivity a) { activity = a; }

    public View build() {
        FrameLayout root = new FrameLayout(activity);
        ScrollView sv = new ScrollView(activity);
        sv.setFillViewport(true); sv.setVerticalScrollBarEnabled(false);
        LinearLayout c = Ui.col(activity);
        int pad = Ui.dp(activity, 18);
        // The large bottom padding lets the last cards scroll up past the floating add button laid
        // over the bottom of the list.
        c.setPadding(pad, Ui.statusBar(activity) + Ui.dp(activity, 4), pad, Ui.dp(activity, 112));
        c.addView(activity.bar("الملاحظات", null, true, true));
        c.addView(Ui.space(activity, 6));
        c.addView(activity.searchBox("ابحث باسم الملاحظة...", new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int cc) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int cc) {}
            // Each text change re-filters by rebuilding both lists from the store.
            @Override public void afterTextChanged(Editable e) { query = e.toString().trim(); fill(); }
        }));
        pinnedBox = Ui.col(activity); pinnedBox.setPadding(0, Ui.dp(activity, 14), 0, 0); c.addView(pinnedBox);
        listBox = Ui.col(activity); listBox.setPadding(0, Ui.dp(activity, 14), 0, 0); c.addView(listBox);
        sv.addView(c); root.addView(sv, new FrameLayout.LayoutParams(-1, -1));
        TextView add = new TextView(activity); add.setText("+  ملاحظة جديدة");
        add.setTextSize(13); add.setTypeface(Ui.sansBold); add.setTextColor(Color.WHITE);
        add.setGravity(Gravity.CENTER); add.setBackground(Ui.grad(19, activity));
        add.setPadding(Ui.dp(activity, 18), 0, Ui.dp(activity, 18), 0);
        FrameLayout.LayoutParams fab = new FrameLayout.LayoutParams(-2, Ui.dp(activity, 52));
        // LEFT rather than START keeps the button on the physical left even in a right-to-left
        // layout.
        fab.gravity = Gravity.BOTTOM | Gravity.LEFT; fab.leftMargin = Ui.dp(activity, 18); fab.bottomMargin = Ui.dp(activity, 98);
        add.setLayoutParams(fab);
        // Passing null makes edit() create a new note instead of changing one.
        Ui.click(add, new Runnable() { @Override public void run() { edit(null); } });
        root.addView(add);
        // The first fill runs only after both containers have been added.
        fill();
        return root;
    }

    private void fill() {
        pinnedBox.removeAllViews(); listBox.removeAllViews();
        List<Store.Note> all = activity.store.notes();
        List<Store.Note> pin = new ArrayList<Store.Note>(), rest = new ArrayList<Store.Note>();
        for (Store.Note n : all) {
            // The match is a case-sensitive substring test on title or body. For example, a query
            // that appears only in a body still lists that note.
            if (TextUtils.isEmpty(query) || n.title.contains(query) || n.body.contains(query))
                (n.pinned ? pin : rest).add(n);
        }
        if (!pin.isEmpty()) {
            pinnedBox.addView(section("مثبتة", pin.size()));
            for (Store.Note n : pin) pinnedBox.addView(card(n));
        }
        // This header is always added, even with count 0, and it counts only the unpinned matches.
        listBox.addView(section("كل الملاحظات", rest.size()));
        // The empty message appears only when neither group has a match, which includes a search
        // that finds nothing.
        if (rest.isEmpty() && pin.isEmpty()) {
            TextView empty = Ui.t(activity, "لسه مفيش ملاحظات — اكتب أول واحدة", 11.5f, Ui.SUB, false);
            empty.setPadding(0, Ui.dp(activity, 10), 0, 0);
            listBox.addView(empty);
        }
        for (Store.Note n : rest) listBox.addView(card(n));
    }

    private View section(String label, int cnt) {
        LinearLayout h = Ui.row(activity); h.setPadding(0, 0, 0, Ui.dp(activity, 6));
        h.addView(Ui.h(activity, label, 12.5f));
        h.addView(Ui.weight(activity));
        h.addView(Ui.t(activity, Integer.toString(cnt), 11, Ui.SUB, true));
        return h;
    }

    private View card(final Store.Note n) {
        LinearLayout c = Ui.col(activity);
        c.setBackground(Ui.glassShape(activity, 20));
        int p = Ui.dp(activity, 13); c.setPadding(p, p, p, p);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.bottomMargin = Ui.dp(activity, 9); c.setLayoutParams(lp);
        LinearLayout r = Ui.row(activity);
        // Only pinned notes get the extra leading pin icon before the title.
        if (n.pinned) { r.addView(Ui.i(activity, R.drawable.ic_pin, 0xFFB98BFF, 14)); r.addView(Ui.space(activity, 6)); }
        TextView t = Ui.t(activity, n.title, 13, Ui.TEXT, true); t.setSingleLine(true); r.addView(t);
        r.addView(Ui.weight(activity));
        View pin = Ui.i(activity, R.drawable.ic_pin, n.pinned ? 0xFFB98BFF : Ui.SUB, 15);
        pin.setPadding(Ui.dp(activity, 6), Ui.dp(activity, 6), Ui.dp(activity, 6), Ui.dp(activity, 6));
        // The toggle works on a freshly loaded list matched by id, not on the captured note. The
        // loop does not break, so every entry with that id flips.
        Ui.click(pin, new Runnable() { @Override public void run() {
            List<Store.Note> all = activity.store.notes();
            for (Store.Note x : all) if (x.id.equals(n.id)) x.pinned = !x.pinned;
            activity.store.saveNotes(all); fill();
        }});
        r.addView(pin);
        View del = Ui.i(activity, R.drawable.ic_trash, Ui.SUB, 15);
        del.setPadding(Ui.dp(activity, 6), Ui.dp(activity, 6), Ui.dp(activity, 6), Ui.dp(activity, 6));
        Ui.click(del, new Runnable() { @Override public void run() {
            List<Store.Note> all = activity.store.notes();
            // Only the first entry with the id is removed, and the loop stops there.
            for (int i = 0; i < all.size(); i++) if (all.get(i).id.equals(n.id)) { all.remove(i); break; }
            activity.store.saveNotes(all); fill();
        }});
        r.addView(del);
        c.addView(r);
        if (!TextUtils.isEmpty(n.body)) {
            // The body preview is cut to two lines and is omitted when the body is empty.
            TextView b = Ui.t(activity, n.body, 11, Ui.SUB, false); b.setMaxLines(2);
            b.setPadding(0, Ui.dp(activity, 6), 0, 0); c.addView(b);
        }
        // The creation time in milliseconds is shown as day and Arabic month name, with no year.
        String dt = new SimpleDateFormat("d MMMM", new Locale("ar")).format(new Date(n.created));
        TextView d = Ui.t(activity, dt, 9.5f, Ui.SUB, true);
        d.setPadding(0, Ui.dp(activity, 7), 0, 0); c.addView(d);
        Ui.click(c, new Runnable() { @Override public void run() { edit(n); } });
        return c;
    }

    private void edit(final Store.Note existing) {
        LinearLayout f = Ui.col(activity);
        int p = Ui.dp(activity, 18); f.setPadding(p, p, p, p);
        final EditText t = new EditText(activity); t.setHint("عنوان الملاحظة");
        t.setText(existing != null ? existing.title : ""); t.setTextColor(Ui.TEXT); t.setHintTextColor(Ui.SUB);
        f.addView(t); f.addView(Ui.space(activity, 8));
        final EditText b = new EditText(activity); b.setHint("اكتب اللي في دماغك...");
        b.setText(existing != null ? existing.body : ""); b.setTextColor(Ui.TEXT); b.setHintTextColor(Ui.SUB);
        b.setMinLines(3); b.setGravity(Gravity.TOP); f.addView(b); f.addView(Ui.space(activity, 8));
        final TextView remind = Ui.t(activity, "تذكير: مفيش", 11.5f, 0xFFB98BFF, true);
        remind.setPadding(0, Ui.dp(activity, 6), 0, Ui.dp(activity, 6));
        // A one-element array lets the listener below write the chosen time. A value of 0 means no
        // reminder was picked.
        final long[] remindAt = new long[] { 0 };
        Ui.click(remind, new Runnable() { @Override public void run() {
            new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                @Override public void onTimeSet(TimePicker tv, int h, int m) {
                    // Starts from today's date with the chosen hour and minute and the seconds
                    // cleared.
                    Calendar c = Calendar.getInstance(); c.set(Calendar.HOUR_OF_DAY, h); c.set(Calendar.MINUTE, m); c.set(Calendar.SECOND, 0);
                    // a time already passed today means tomorrow
                    if (c.getTimeInMillis() < System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
                    // For example, picking 08:30 when it is already 21:00 stores 08:30 tomorrow.
                    remindAt[0] = c.getTimeInMillis();
                    remind.setText(String.format("تذكير: %02d:%02d", h, m));
                }
            }, 9, 0, true).show();
        }});
        f.addView(remind);
        // The dialog title depends on whether a note is being created or edited. Only the save
        // button writes anything; cancel just closes the dialog.
        new AlertDialog.Builder(activity).setTitle(existing == null ? "ملاحظة جديدة" : "تعديل الملاحظة")
            .setView(f).setPositiveButton("حفظ", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface d, int w) {
                    String ttl = t.getText().toString().trim(), bd = b.getText().toString().trim();
                    // If both fields are empty, the dialog closes and nothing is saved.
                    if (ttl.isEmpty() && bd.isEmpty()) return;
                    // A missing title falls back to the body's first 22 characters. For example, a
                    // 30-character body gives a 22-character title.
                    if (ttl.isEmpty()) ttl = bd.length() > 22 ? bd.substring(0, 22) : bd;
                    List<Store.Note> all = activity.store.notes();
                    // New notes go to index 0 so they appear first, and only new notes get a
                    // creation time. Edits change title and body but keep pinned and created.
                    if (existing == null) { Store.Note n = new Store.Note(); n.id = Store.newId(); n.title = ttl; n.body = bd; n.created = System.currentTimeMillis(); all.add(0, n); }
                    else for (Store.Note n : all) if (n.id.equals(existing.id)) { n.title = ttl; n.body = bd; }
                    activity.store.saveNotes(all);
                    // The reminder is scheduled after the notes are saved. Each save with a picked
                    // time makes a new alarm id, even when editing an existing note.
                    if (remindAt[0] > 0) {
                        Store.Alarm ad = new Store.Alarm();
                        ad.id = "note_" + Store.newId(); ad.label = ttl;
                        Calendar c = Calendar.getInstance(); c.setTimeInMillis(remindAt[0]);
                        // The hour and minute are taken back from the stored timestamp. days is
                        // set to 0 and oneShotAt to the exact time.
                        ad.hour = c.get(Calendar.HOUR_OF_DAY); ad.minute = c.get(Calendar.MINUTE);
                        ad.oneShotAt = remindAt[0]; ad.days = 0;
                        Alarms.schedule(activity, ad);
                    }
                    // The screen is refilled so the new or edited note shows at once.
                    fill();
                }
            }).setNegativeButton("إلغاء", null).show();
    }
}
