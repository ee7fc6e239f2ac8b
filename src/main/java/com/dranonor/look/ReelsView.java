/*
 * Shows reels as a full-screen video player: a black root frame stacks a stage holding the current
 * VideoPlayerView, a transparent touch layer over it, a top button row and a fading info strip at
 * the bottom. reload() rebuilds `list` from the store's videos whose cat is "reels", applying
 * `query` and `filter`, then resets `idx` and calls show(), which swaps in a player for list[idx].
 * Swipes move `idx` through next()/prev(), a short tap toggles playback, and a long press deletes
 * the current reel and reloads. The search and filter panel writes `query` and `filter` and
 * reloads on every change. build() must run before any reload, because show() writes into `title`,
 * `meta` and `infoBox`.
 */
package com.dranonor.look;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * شاشة الريلز. فيديو ملء الشاشة + أسحب لفوق/تحت
 * للتنقل + شريط معلومات يختفي. زر ⋮ يفتح قايمة بحث + فلاتر
 * (الكل/مقفل/مفتوح/الأحدث).
 */
public class ReelsView {
    private final MainActivity activity;
    public ReelsView(MainActivity a) { activity = a; }

    private FrameLayout root, stage;
    private VideoPlayerView player;
    private TextView title, meta;
    private LinearLayout infoBox, chipsBox;
    private FrameLayout panel;

    /**
     * Filtered view of the store for the current query and filter; rebuilt as a new list on each
     * reload(), so deleting from it never touches the store.
     */
    private List<Store.Video> list = new ArrayList<>();
    /**
     * Position in `list`; reset to 0 by every reload(), so a search or filter change always starts
     * from the first match.
     */
    private int idx = 0;
    private String query = "";
    private String filter = "all"; // all | locked | open | new

    public View build() {
        root = new FrameLayout(activity);
        root.setBackgroundColor(0xFF000000);

        stage = new FrameLayout(activity);
        // Added first, so the player it holds sits under the touch layer and the top row; touches
        // never reach the player directly.
        root.addView(stage, new FrameLayout.LayoutParams(-1, -1));

        // لمس + سحب (فوق/تحت)
        View touch = new View(activity);
        touch.setClickable(true);
        root.addView(touch, new FrameLayout.LayoutParams(-1, -1));
        // A gesture is read only on ACTION_UP: a vertical travel beyond the 70 threshold is a
        // swipe, otherwise a release under 260 ms without passing the 30 move threshold is a tap.
        touch.setOnTouchListener(new View.OnTouchListener() {
            float y0 = 0; long t0 = 0; boolean moved = false;
            @Override public boolean onTouch(View v, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        y0 = e.getY(); t0 = System.currentTimeMillis(); moved = false; break;
                    case MotionEvent.ACTION_MOVE:
                        // Once the finger has moved, the pending long press is dropped, so a slow
                        // swipe never asks to delete.
                        if (Math.abs(e.getY() - y0) > Ui.dp(activity, 30)) { moved = true; v.cancelLongPress(); }
                        break;
                    case MotionEvent.ACTION_UP:
                        float dy = e.getY() - y0;
                        long dt = System.currentTimeMillis() - t0;
                        if (Math.abs(dy) > Ui.dp(activity, 70)) {
                            // Dragging upward gives a negative dy and advances; for example y0 =
                            // 900 and an up at 600 gives dy = -300, which calls next() if 300
                            // exceeds the threshold.
                            if (dy < 0) next(); else prev();
                        } else if (!moved && dt < 260) {
                            if (player != null) {
                                if (player.isPlaying()) player.pause(); else player.resume();
                            }
                            showInfo();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the clickable view's own
                // handling still runs and the long-click listener below can fire.
                return false;
            }
        });

        // ضغط مطوّل = حذف الريلز الحالي
        touch.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false on an empty list declines the long press, so no dialog appears
                // when nothing is showing.
                if (list.isEmpty()) return false;
                final Store.Video cur = list.get(idx);
                new android.app.AlertDialog.Builder(activity)
                    .setMessage("تحذف «" + Names.display(cur) + "»؟")
                    .setPositiveButton("احذف", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface d, int w) {
                            // Matches by id in the store's full list rather than by index, because
                            // `list` is filtered and possibly sorted and its positions differ from
                            // the store's.
                            List<Store.Video> all = activity.store.videos();
                            for (int i=0;i<all.size();i++) {
                                if (all.get(i).id.equals(cur.id)) {
                                    // A failed file delete is ignored; the entry is still removed
                                    // and the store saved.
                                    try { new File(cur.path).delete(); } catch (Exception e){}
                                    all.remove(i); break;
                                }
                            }
                            activity.store.saveVideos(all);
                            // Rebuilds `list` without the removed item and restarts at index 0.
                            reload();
                        }})
                    .setNegativeButton("إلغاء", null).show();
                return true;
            }
        });

        // شريط علوي: رجوع · … · + (استيراد)
        LinearLayout top = Ui.row(activity);
        top.setPadding(Ui.dp(activity,14), Ui.statusBar(activity)+Ui.dp(activity,8), Ui.dp(activity,14), 0);
        View back = smallBtn(R.drawable.ic_back);
        Ui.click(back, new Runnable() { public void run() { activity.go("home"); } });
        top.addView(back);
        top.addView(Ui.weight(activity));
        View more = smallBtn(R.drawable.ic_dots);
        Ui.click(more, new Runnable() { public void run() { togglePanel(); } });
        top.addView(more);
        top.addView(Ui.space(activity, 8));
        View add = smallBtn(R.drawable.ic_plus);
        // After an import finishes, reload() picks up the new reel.
        Ui.click(add, new Runnable() { public void run() { Importer.start(activity, "reels", new Runnable(){ public void run(){ reload(); } }); } });
        top.addView(add);
        // Added after the touch layer, so its buttons sit on top and receive their own taps.
        root.addView(top, new FrameLayout.LayoutParams(-1,-2));

        // شريط معلومات سفلي
        infoBox = Ui.col(activity);
        infoBox.setPadding(Ui.dp(activity,18), Ui.dp(activity,10), Ui.dp(activity,18), Ui.dp(activity,96));
        title = Ui.t(activity, "", 13, 0xFFFFFFFF, true);
        meta = Ui.t(activity, "", 10.5f, 0xCCFFFFFF, false);
        meta.setPadding(0, Ui.dp(activity,3), 0, 0);
        infoBox.addView(title); infoBox.addView(meta);
        FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(-1,-2);
        ilp.gravity = Gravity.BOTTOM;
        // Bottom-aligned, with a large bottom padding that keeps the text above the lower edge.
        root.addView(infoBox, ilp);

        reload();
        return root;
    }

    private View smallBtn(int icon) {
        FrameLayout b = new FrameLayout(activity);
        b.setLayoutParams(new LinearLayout.LayoutParams(Ui.dp(activity,36), Ui.dp(activity,36)));
        b.setBackground(Ui.round(activity, 0x44000000, 18));
        b.setClickable(true);
        b.addView(Ui.i(activity, icon, 0xFFFFFFFF, 17), new FrameLayout.LayoutParams(Ui.dp(activity,17),Ui.dp(activity,17),Gravity.CENTER));
        return b;
    }

    private final Runnable fadeOut = new Runnable() { public void run() { infoBox.animate().alpha(0f).setDuration(400).start(); } };

    private void showInfo() {
        // Cancelling first stops a running fade so the fade-in starts from the current alpha; the
        // strip then fades out 2.5 s after the latest call, as an earlier fade-out is dropped.
        infoBox.animate().cancel();
        infoBox.animate().alpha(1f).setDuration(150).start();
        infoBox.removeCallbacks(fadeOut);
        infoBox.postDelayed(fadeOut, 2500);
    }

    // ----- لوحة البحث والفلاتر -----
    private void togglePanel() {
        // Acts as a toggle: an open panel is removed and forgotten; otherwise a new one is built,
        // and its search box is given the query still in force.
        if (panel != null) { root.removeView(panel); panel = null; return; }
        panel = new FrameLayout(activity);
        panel.setBackgroundColor(0x99000000);
        panel.setClickable(true);
        // Tapping the dim backdrop closes the panel; the card is clickable so taps on it are
        // consumed and do not reach the backdrop.
        Ui.click(panel, new Runnable() { public void run() { togglePanel(); } });

        LinearLayout card = Ui.col(activity);
        card.setBackground(Ui.glassShape(activity, 24));
        card.setClickable(true);
        int pad = Ui.dp(activity, 16);
        card.setPadding(pad, pad, pad, pad);

        // صف عنوان + إغلاق
        LinearLayout head = Ui.row(activity);
        head.addView(Ui.h(activity, "بحث وفلترة", 14));
        head.addView(Ui.weight(activity));
        View close = Ui.iconButton(activity, R.drawable.ic_close, Ui.TEXT, 32, 14);
        Ui.click(close, new Runnable() { public void run() { togglePanel(); } });
        head.addView(close);
        card.addView(head);

        card.addView(Ui.space(activity, 10));
        LinearLayout search = (LinearLayout) activity.searchBox("ابحث باسم الريل...", new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s,int a,int b,int c){}
            @Override public void onTextChanged(CharSequence s,int a,int b,int c){}
            @Override public void afterTextChanged(android.text.Editable e) {
                // Reloads on every change of the query, which also restarts playback from the first
                // match; the query put back on reopening changes nothing.
                String q = e.toString().trim();
                if (q.equals(query)) return;
                query = q; reload();
            }
        });
        ((TextView) search.getChildAt(2)).setText(query);
        card.addView(search);

        // فلاتر (شرايح)
        chipsBox = Ui.row(activity);
        chipsBox.setPadding(0, Ui.dp(activity, 12), 0, 0);
        buildChips();
        card.addView(chipsBox);

        FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(-1,-2);
        clp.gravity = Gravity.BOTTOM;
        clp.leftMargin = clp.rightMargin = Ui.dp(activity,12);
        clp.bottomMargin = Ui.dp(activity,12);
        panel.addView(card, clp);
        FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(-1,-1);
        // The bottom margin leaves the lowest band of the screen uncovered by the panel.
        plp.bottomMargin = Ui.dp(activity,96);
        root.addView(panel, plp);
    }

    /**
     * Rebuilds all four chips so exactly the one whose key equals `filter` is drawn as selected;
     * does nothing before the panel has been opened once.
     */
    private void buildChips() {
        if (chipsBox == null) return;
        chipsBox.removeAllViews();
        String[][] opts = { {"all","الكل"}, {"locked","مقفل"}, {"open","مفتوح"}, {"new","الأحدث"} };
        for (final String[] o : opts) {
            final String key = o[0];
            TextView c = Ui.chip(activity, o[1], filter.equals(key));
            c.setTextSize(10.5f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2,-2);
            lp.rightMargin = Ui.dp(activity,7);
            c.setLayoutParams(lp);
            // Changing the filter redraws the chips for the new selection and then refilters the
            // list.
            Ui.click(c, new Runnable() { public void run() { filter = key; buildChips(); reload(); } });
            chipsBox.addView(c);
        }
    }

    // ----- تحميل وعرض -----
    private void reload() {
        list = new ArrayList<Store.Video>();
        for (Store.Video v : activity.store.videos()) {
            if (!"reels".equals(v.cat)) continue;
            // The name match is a plain substring test on the display name; an empty query skips
            // it.
            if (!TextUtils.isEmpty(query) && !Names.display(v).contains(query)) continue;
            if ("locked".equals(filter) && !v.locked) continue;
            if ("open".equals(filter) && v.locked) continue;
            list.add(v);
        }
        // Only "new" reorders the list, newest `added` first (b before a); the other filters keep
        // the store's order.
        if ("new".equals(filter)) {
            Collections.sort(list, new Comparator<Store.Video>() {
                public int compare(Store.Video a, Store.Video b) { return Long.compare(b.added, a.added); }
            });
        }
        idx = 0;
        show();
    }

    private void show() {
        // The old player is released before being detached, so only one video plays at a time.
        if (player != null) { player.release(); stage.removeView(player); player = null; }
        // With no matching reels, a placeholder message replaces the title and meta, and no player
        // is created.
        if (list.isEmpty()) {
            title.setText("لسه مفيش ريلز");
            meta.setText("دوس + فوق واختار فيديو من معرض موبايلك");
            showInfo();
            return;
        }
        Store.Video v = list.get(idx);
        title.setText(Names.display(v));
        // Meta is the formatted duration, followed by " · " and the folder only when a folder is
        // set.
        meta.setText(HomeView.dur(v.dur) + (TextUtils.isEmpty(v.folder) ? "" : " · " + v.folder));
        player = new VideoPlayerView(activity, v.path, VideoPlayerView.CROP);
        player.setLooping(true);
        stage.addView(player, new FrameLayout.LayoutParams(-1,-1));
        showInfo();
    }

    private void next() {
        // With zero or one reel there is nothing to switch to, so the current player is left
        // running.
        if (list.size() < 2) return;
        idx = (idx + 1) % list.size();
        show();
    }
    private void prev() {
        if (list.size() < 2) return;
        // Adding the size before the modulo keeps the result non-negative: with 5 reels and idx 0,
        // (0 - 1 + 5) % 5 = 4 wraps to the last reel.
        idx = (idx - 1 + list.size()) % list.size();
        show();
    }
}
