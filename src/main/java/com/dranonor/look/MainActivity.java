/*
 * Builds the whole interface in code: a right-to-left frame holds a vertical content area and,
 * floating over its bottom, a dock of section buttons. go() swaps the content for the chosen
 * screen's view and rebuilds the dock, asking for the PIN through a LockView overlay before a
 * locked section opens. Overlays (modal, lock view, player) are stacked on root, and the back
 * button closes them one at a time before returning home. pickVideo keeps a callback in a field
 * until onActivityResult hands it the picked Uri.
 */
package com.dranonor.look;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
    private static final String[] SECTIONS = {"youtube", "reels", "calendar", "alarm", "notes"};
    public FrameLayout root;
    public LinearLayout content;
    public Store store;
    /**
     * Key of the page on screen; go() compares against it to skip the PIN check when re-rendering,
     * and buildDock() highlights the matching cell.
     */
    public String current = "home";
    public PlayerOverlay overlay;
    public LockView lockView;
    public boolean sessionUnlocked = false;   // فتحنا PIN مرة → مش هنطلبه تاني في الجلسة دي
    private String pendingSection = "home";
    public LinearLayout dock;
    /**
     * Back press removes this view from root and clears it before checking any other overlay.
     */
    public View modal;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        store = new Store(this);
        Ui.init(this);
        // The theme is chosen from the stored dark flag before any view is built, and the window
        // background and bar colours below follow the same flag.
        Ui.theme(store.dark());

        getWindow().setBackgroundDrawable(new ColorDrawable(store.dark() ? 0xFF0A0518 : 0xFFF7F5FD));
        // A transparent status bar lets content draw underneath it, which is why errorView pads
        // its top by the status bar height.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(store.dark() ? 0x33000000 : 0x22000000);

        root = new FrameLayout(this);
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        root.setBackground(Ui.bg());

        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // Content fills root and is added before the dock, so the dock draws on top of it.
        root.addView(content, new FrameLayout.LayoutParams(-1, -1));

        setContentView(root);

        // Dock
        dock = Ui.row(this);
        // -1 means MATCH_PARENT: the dock is full width minus 14dp on each side, 70dp tall, and
        // sits 14dp above the bottom edge.
        FrameLayout.LayoutParams dlp = new FrameLayout.LayoutParams(-1, Ui.dp(this, 70));
        dlp.gravity = Gravity.BOTTOM;
        dlp.leftMargin = dlp.rightMargin = Ui.dp(this, 14);
        dlp.bottomMargin = Ui.dp(this, 14);
        root.addView(dock, dlp);

        // طلب إذن الإشعارات
        if (Build.VERSION.SDK_INT >= 33 && store.notif()) {
            try { requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 7); } catch (Exception e) {}
        }

        // Home is excluded from the lock check in go(), so the first screen always opens without a
        // PIN.
        go("home");
    }

    // ====== نظام انتقاء الفيديوهات ======
    private PickCallback pendingPick;
    public static interface PickCallback { void onPicked(Uri uri); }

    /**
     * Overwrites any earlier pending callback. On API 33+ it prefers the system media picker
     * filtered to video and falls back to the document picker when no activity resolves that
     * intent; older versions always use the document picker.
     */
    public void pickVideo(PickCallback cb) {
        this.pendingPick = cb;
        Intent it;
        if (Build.VERSION.SDK_INT >= 33) {
            it = new Intent(MediaStore.ACTION_PICK_IMAGES);
            it.setType("video/*");
            if (it.resolveActivity(getPackageManager()) == null) {
                it = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                it.addCategory(Intent.CATEGORY_OPENABLE);
                it.setType("video/*");
            }
        } else {
            it = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            it.addCategory(Intent.CATEGORY_OPENABLE);
            it.setType("video/*");
        }
        // If launching fails, the plain document picker is tried; an exception from that second
        // launch is not caught.
        try {
            startActivityForResult(it, 1001);
        } catch (Exception e) {
            Intent fb = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            fb.addCategory(Intent.CATEGORY_OPENABLE);
            fb.setType("video/*");
            startActivityForResult(fb, 1001);
        }
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // The callback runs only for request 1001 with RESULT_OK and a non-null Uri, then is
        // cleared so it can't fire twice; on cancel it stays set until the next pickVideo replaces
        // it.
        if (req == 1001 && res == RESULT_OK && data != null && data.getData() != null && pendingPick != null) {
            pendingPick.onPicked(data.getData());
            pendingPick = null;
        }
    }

    // لما التطبيق يتقفل، الـ PIN يتطلب تاني.
    @Override
    protected void onStop() {
        super.onStop();
        // onStop also runs when another activity fully covers this one, such as the picker started
        // by pickVideo, so that resets the unlock too.
        sessionUnlocked = false;
    }

    // ====== ملء كامل الشاشة: إخفاء أشرطة النظام ======
    public void goFullscreen(boolean on) {
        View dv = getWindow().getDecorView();
        // Sticky immersive mode hides the status and navigation bars and lets a swipe show them
        // only briefly; turning it off keeps only LAYOUT_STABLE so both bars return.
        if (on) {
            dv.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            dv.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public void onBackPressed() {
        // إغلاق النافذة المفتوحة أولاً
        if (modal != null) { root.removeView(modal); modal = null; return; }
        if (lockView != null) { hideLock(); return; }
        if (overlay != null) { overlay.close(); return; }
        if (!current.equals("home")) { go("home"); return; }
        super.onBackPressed();
    }

    // ===================== Navigation with PIN =====================
    public void go(String page) {
        // The PIN is asked only when moving to a different, non-home page that the store marks
        // locked while the session is still locked. Example: on home, go("notes") with notes
        // locked and sessionUnlocked false calls askUnlock("notes") and current stays "home".
        if (!page.equals(current) && !page.equals("home") && store.lock(page) && !sessionUnlocked) {
            askUnlock(page);
            return;
        }
        current = page;
        content.removeAllViews();
        View v;
        try {
            // Any key not listed, including "settings", falls through to SettingsView; an
            // exception while building a screen shows errorView instead of crashing.
            if (page.equals("home")) v = new HomeView(this).build();
            else if (page.equals("youtube")) v = new YoutubeView(this).build();
            else if (page.equals("reels")) v = new ReelsView(this).build();
            else if (page.equals("calendar")) v = new CalendarView(this).build();
            else if (page.equals("alarm")) v = new AlarmView(this).build();
            else if (page.equals("notes")) v = new NotesView(this).build();
            else v = new SettingsView(this).build();
        } catch (Throwable t) {
            v = errorView(t);
        }
        content.addView(v, Ui.match());
        // The dock is rebuilt on every navigation so the highlighted cell matches the new page,
        // and brought to front to stay above the new content.
        buildDock();
        dock.setVisibility(View.VISIBLE);
        dock.bringToFront();
    }

    private View errorView(Throwable t) {
        LinearLayout p = Ui.col(this);
        p.setPadding(Ui.dp(this,22), Ui.statusBar(this)+Ui.dp(this,60), Ui.dp(this,22), Ui.dp(this,22));
        p.addView(Ui.h(this, "حصل خطأ في الشاشة دي", 16));
        // Shows the exception's simple class name, plus ": message" only when the message is not
        // null.
        TextView tx = Ui.t(this, t.getClass().getSimpleName()+(t.getMessage()==null?"":": "+t.getMessage()), 11, Ui.SUB, false);
        tx.setPadding(0, Ui.dp(this,10), 0, 0);
        p.addView(tx);
        TextView back = Ui.t(this, "ارجع للرئيسية", 13, 0xFFB98BFF, true);
        back.setPadding(0, Ui.dp(this,18), 0, 0);
        Ui.click(back, new Runnable(){ public void run(){ go("home"); } });
        p.addView(back);
        return p;
    }

    /**
     * Re-renders the current page; since page equals current, the PIN check in go() is skipped.
     */
    public void rebuild() { go(current); }

    private void buildDock() {
        dock.removeAllViews();
        dock.setBackground(Ui.glassShape(this, 24));
        // Each entry is key, label, drawable name; there is no settings cell, which is reached
        // only through bar()'s more button.
        String[][] items = {
            {"home","الرئيسية","ic_home"},
            {"youtube","يوتيوب","ic_play"},
            {"reels","تيك توك","ic_film"},
            {"alarm","المنبه","ic_alarm"},
            {"calendar","التقويم","ic_cal"},
            {"notes","المذكرات","ic_note"}
        };
        for (String[] it : items) {
            final String key = it[0];
            final boolean active = key.equals(current);
            LinearLayout cell = Ui.col(this);
            cell.setGravity(Gravity.CENTER);
            // The icon is looked up by name at runtime; getIdentifier returns 0 when no such
            // drawable exists.
            int id = getResources().getIdentifier(it[2], "drawable", getPackageName());
            // بيل للأيقونة عند الأكتف
            FrameLayout pill = new FrameLayout(this);
            pill.setLayoutParams(new LinearLayout.LayoutParams(Ui.dp(this,44), Ui.dp(this,28)));
            if (active) pill.setBackground(Ui.grad(14, this));
            ImageView iv = new ImageView(this);
            iv.setImageResource(id);
            iv.setColorFilter(active ? 0xFFFFFFFF : Ui.TEXT);
            pill.addView(iv, new FrameLayout.LayoutParams(Ui.dp(this,18), Ui.dp(this,18), Gravity.CENTER));
            cell.addView(pill);
            TextView label = Ui.t(this, it[1], 9.5f, active?0xFFFFFFFF:Ui.SUB, active);
            LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(-2,-2); pl.topMargin=Ui.dp(this,3);
            label.setLayoutParams(pl);
            cell.addView(label);
            // Width 0 with weight 1 makes all six cells share the dock width equally.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,-1,1f);
            FrameLayout rawcell = new FrameLayout(this);
            rawcell.setLayoutParams(lp);
            rawcell.setClickable(true); rawcell.setFocusable(true);
            FrameLayout.LayoutParams cl = new FrameLayout.LayoutParams(-2,-2); cl.gravity = Gravity.CENTER;
            rawcell.addView(cell, cl);
            // The same listener is set on the wrapper and every inner view so a tap on any part of
            // the cell navigates.
            View.OnClickListener tap = new View.OnClickListener(){ public void onClick(View v){ go(key); } };
            rawcell.setOnClickListener(tap);
            cell.setOnClickListener(tap);
            pill.setOnClickListener(tap);
            label.setOnClickListener(tap);
            dock.addView(rawcell);
        }
    }

    // ===================== helpers =====================
    public View bar(String title, String sub, boolean back, boolean more) {
        LinearLayout r = Ui.row(this);
        r.setPadding(0, Ui.dp(this,6), 0, Ui.dp(this,6));
        if (back) {
            View b = Ui.iconButton(this, R.drawable.ic_back, Ui.TEXT, 38, 18);
            Ui.click(b, new Runnable(){ public void run(){ go("home"); } });
            r.addView(b);
            r.addView(Ui.space(this, 10));
        }
        LinearLayout t = Ui.col(this);
        t.addView(Ui.h(this, title, 19));
        if (sub != null && !sub.isEmpty()) {
            TextView s = Ui.t(this, sub, 11.5f, Ui.SUB, false);
            s.setPadding(0, Ui.dp(this,2), 0, 0);
            t.addView(s);
        }
        r.addView(t);
        r.addView(Ui.weight(this));
        if (more) {
            View m = Ui.iconButton(this, R.drawable.ic_dots, Ui.TEXT, 38, 18);
            Ui.click(m, new Runnable(){ public void run(){ go("settings"); } });
            r.addView(m);
        }
        return r;
    }

    public View searchBox(String hint, TextWatcher tw) {
        LinearLayout s = Ui.row(this);
        s.setBackground(Ui.glassShape(this, 16));
        s.setPadding(Ui.dp(this,14), Ui.dp(this,4), Ui.dp(this,14), Ui.dp(this,4));
        s.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
        s.setMinimumHeight(Ui.dp(this,48));
        s.addView(Ui.i(this, R.drawable.ic_search, Ui.SUB, 18));
        s.addView(Ui.space(this, 8));
        EditText et = new EditText(this);
        et.setHint(hint); et.setHintTextColor(Ui.SUB);
        et.setTextColor(Ui.TEXT); et.setTextSize(13);
        et.setTypeface(Ui.sans);
        et.setBackground(null); et.setSingleLine(true);
        // Width 0 with weight 1 lets the field take the row's remaining width after the icon and
        // spacer.
        et.setLayoutParams(new LinearLayout.LayoutParams(0,-2,1f));
        if (tw != null) et.addTextChangedListener(tw);
        s.addView(et);
        return s;
    }

    public void toast(String t) { Toast.makeText(this, t, Toast.LENGTH_SHORT).show(); }

    public void play(String path, String title, boolean horizontal) {
        // Only one player at a time; a second call is ignored while an overlay exists.
        if (overlay != null) return;
        overlay = new PlayerOverlay(this, path, title, horizontal);
        root.addView(overlay, new FrameLayout.LayoutParams(-1,-1));
    }

    public void askUnlock(final String target) {
        pendingSection = target;
        // With no PIN saved the user only gets a toast, and the locked section stays unreachable
        // until a PIN is set.
        if (TextUtils.isEmpty(store.pin())) { toast("اعمل رقم سري من الإعدادات الأول"); return; }
        lockView = new LockView(this, target, new LockView.Callback(){
            // Unlocking once sets sessionUnlocked, which opens every locked section until onStop;
            // go(target) then passes the check.
            public void onUnlocked(){ sessionUnlocked = true; hideLock(); go(target); }
            public void onCancel(){ hideLock(); }
        });
        root.addView(lockView, new FrameLayout.LayoutParams(-1,-1));
    }

    /**
     * Does nothing when no lock view is shown.
     */
    public void hideLock() {
        if (lockView != null) { root.removeView(lockView); lockView = null; }
    }
}
