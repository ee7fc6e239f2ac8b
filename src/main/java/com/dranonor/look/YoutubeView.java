/*
 * Builds the screen that lists stored videos whose category is "youtube", with a search box,
 * status chips, folder chips, a card list and a floating import button. Three fields (query,
 * filter, folder) hold the current selection; every chip tap or search edit updates one of them
 * and calls fill(), which re-reads the store through visible() and rebuilds the cards. Card menu
 * actions (lock, rename, move, delete) change the full list from a.store, save it with saveVideos
 * and then call fill(). build() must run first, since it creates the containers that buildChips()
 * and fill() clear and refill.
 */
package com.dranonor.look;

import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class YoutubeView {

    /**
     * Activity used as the view context and as the source of the store, the player, toasts and
     * shared widgets such as the bar and search box.
     */
    private final MainActivity a;
    private FrameLayout root;
    private LinearLayout listBox, chipsBox, folderBox;

    /**
     * Trimmed search text; when empty, visible() skips the name check.
     */
    private String query = "";
    /**
     * Status chip key; "new" filters nothing and only sorts the list newest first.
     */
    private String filter = "all";      // all / locked / open / new
    /**
     * Folder chip key, where "all" turns off folder filtering.
     */
    private String folder = "all";

    public YoutubeView(MainActivity activity) {
        this.a = activity;
    }

    public View build() {
        root = new FrameLayout(a);
        ScrollView sv = new ScrollView(a);
        sv.setFillViewport(true);
        sv.setVerticalScrollBarEnabled(false);

        LinearLayout col = Ui.col(a);
        // Top padding adds the status bar height so the header starts below it, and the large
        // bottom padding leaves extra scroll room after the last card.
        col.setPadding(Ui.dp(a, 18), Ui.statusBar(a) + Ui.dp(a, 4),
                Ui.dp(a, 18), Ui.dp(a, 112));

        col.addView(a.bar("يوتيوب", "فيديوهاتك", true, true));
        col.addView(Ui.space(a, 6));
        col.addView(a.searchBox("ابحث بالفيديو بالاسم...", new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int i, int c, int af) {}
            public void onTextChanged(CharSequence s, int i, int b, int c) {}
            // Every edit re-filters at once, so typing "ab" runs fill() twice, once for "a" and
            // once for "ab".
            public void afterTextChanged(Editable s) { query = s.toString().trim(); fill(); }
        }));

        // فلاتر الحالة
        chipsBox = Ui.row(a);
        // Only the chip containers are created here; buildChips() adds their children, so it must
        // not run before these rows exist.
        chipsBox.setPadding(0, Ui.dp(a, 12), 0, 0);
        col.addView(chipsBox);

        // فلاتر المجلدات
        folderBox = Ui.row(a);
        folderBox.setPadding(0, Ui.dp(a, 10), 0, 0);
        col.addView(folderBox);

        listBox = Ui.col(a);
        listBox.setPadding(0, Ui.dp(a, 12), 0, 0);
        col.addView(listBox);

        sv.addView(col);
        // The FrameLayout root lets the add button below sit on top of the scroll view instead of
        // scrolling with the list.
        root.addView(sv, new FrameLayout.LayoutParams(-1, -1));

        // دوسة عائمة «أضف من المعرض»
        TextView add = new TextView(a);
        add.setText("+  أضف من المعرض");
        add.setTextSize(13.5f);
        add.setTypeface(Ui.sansBold);
        add.setTextColor(0xFFFFFFFF);
        add.setGravity(Gravity.CENTER);
        add.setBackground(Ui.grad(20, a));
        add.setPadding(Ui.dp(a, 20), 0, Ui.dp(a, 20), 0);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(-2, Ui.dp(a, 54));
        // Pinned to the bottom-left corner of the root, so it stays in place while the list
        // scrolls.
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp.leftMargin = Ui.dp(a, 18);
        lp.bottomMargin = Ui.dp(a, 98);
        add.setLayoutParams(lp);
        Ui.click(add, new Runnable() { public void run() {
            // After an import, both chip rows are rebuilt as well as the list, because the new
            // video may bring a folder that has no chip yet.
            Importer.start(a, "youtube", new Runnable() { public void run() { buildChips(); fill(); } });
        } });
        root.addView(add);

        // Initial render uses the default state: all statuses, all folders, empty query.
        buildChips();
        fill();
        return root;
    }

    /**
     * Clears and recreates both chip rows so that exactly one chip per row shows as selected,
     * matching filter and folder.
     */
    private void buildChips() {
        chipsBox.removeAllViews();
        String[][] opts = {{"all", "الكل"}, {"locked", "مقفل"}, {"open", "مفتوح"}, {"new", "الأحدث"}};
        for (int i = 0; i < opts.length; i++) {
            final String key = opts[i][0];
            // The selected flag is fixed when the chip is made, which is why each tap rebuilds the
            // rows instead of just updating the list.
            boolean sel = filter.equals(key);
            TextView c = Ui.chip(a, opts[i][1], sel);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.rightMargin = Ui.dp(a, 8);
            c.setLayoutParams(lp);
            Ui.click(c, new Runnable() { public void run() {
                filter = key; buildChips(); fill();
            } });
            chipsBox.addView(c);
        }

        // فلاتر المجلدات (مجلدات الرفع اللي فيها فيديو)
        folderBox.removeAllViews();
        // A LinkedHashSet drops duplicate folder names and keeps them in the order the store first
        // lists them, so three videos in "A", "B", "A" give chips "all", "A", "B".
        Set<String> folders = new LinkedHashSet<String>();
        for (Store.Video v : a.store.videos()) {
            // Videos without a folder add no chip; they show only under "all".
            if ("youtube".equals(v.cat) && !TextUtils.isEmpty(v.folder)) folders.add(v.folder);
        }
        List<String> keys = new ArrayList<String>();
        // The "all" key always comes first; a folder literally named "all" would share that key.
        keys.add("all");
        keys.addAll(folders);
        for (final String f : keys) {
            String label = f.equals("all") ? "كل المجلدات" : f;
            TextView c = Ui.chip(a, label, folder.equals(f));
            c.setTextSize(10.5f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.rightMargin = Ui.dp(a, 7);
            c.setLayoutParams(lp);
            Ui.click(c, new Runnable() { public void run() {
                // Tapping the selected folder again just rebuilds the same state.
                folder = f; buildChips(); fill();
            } });
            folderBox.addView(c);
        }
    }

    /**
     * Returns the store's "youtube" videos passing every active filter, in store order unless
     * "new" is chosen.
     */
    private List<Store.Video> visible() {
        List<Store.Video> out = new ArrayList<Store.Video>();
        for (Store.Video v : a.store.videos()) {
            if (!"youtube".equals(v.cat)) continue;
            // Folder match uses equals on the stored folder, so a video with a null folder drops
            // out as soon as any folder is selected.
            if (!"all".equals(folder) && !folder.equals(v.folder)) continue;
            // Search is a case-sensitive substring test on the stored name, not on the name from
            // Names.display.
            if (!TextUtils.isEmpty(query) && !v.name.contains(query)) continue;
            if ("locked".equals(filter) && !v.locked) continue;
            if ("open".equals(filter)   && v.locked)  continue;
            out.add(v);
        }
        // Only "new" reorders: a video added at 2000 comes before one added at 1000, because y is
        // compared to x.
        if ("new".equals(filter)) {
            Collections.sort(out, new Comparator<Store.Video>() {
                public int compare(Store.Video x, Store.Video y) { return Long.compare(y.added, x.added); }
            });
        }
        return out;
    }

    private void fill() {
        listBox.removeAllViews();
        List<Store.Video> vs = visible();
        // With no matches, an empty-state message replaces the list and the method returns before
        // building any cards.
        if (vs.isEmpty()) {
            LinearLayout box = Ui.col(a);
            box.setGravity(Gravity.CENTER);
            box.setPadding(0, Ui.dp(a, 60), 0, 0);
            box.addView(Ui.i(a, R.drawable.ic_play, 0x33FFFFFF, 44));
            box.addView(Ui.space(a, 12));
            TextView t = Ui.t(a, "لسه مفيش فيديو هنا", 14, Ui.TEXT, true);
            t.setGravity(Gravity.CENTER); box.addView(t);
            TextView s = Ui.t(a, "دوس «أضف من المعرض» واختار فيديو من موبايلك", 11.5f, Ui.SUB, false);
            s.setGravity(Gravity.CENTER); box.addView(s);
            listBox.addView(box);
            return;
        }
        // Each card is built fresh from the current store, so list views are never reused between
        // fills.
        for (int i = 0; i < vs.size(); i++) listBox.addView(row(vs.get(i), i, vs.size()));
    }

    /** كارت فيديو: ثمبنيل عريض + شريط معلومات تحت (زي يوتيوب بالظبط) */
    private View row(final Store.Video v, final int idx, final int total) {
        // Builds one card: a 16:9 thumbnail with duration and lock badges, a title row with a menu
        // button, and a row of tags.
        LinearLayout card = Ui.col(a);
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(-1, -2);
        clp.bottomMargin = Ui.dp(a, 20);
        card.setLayoutParams(clp);
        card.setClickable(true);

        // الثمبنيل 16:9
        int tw = a.getResources().getDisplayMetrics().widthPixels - Ui.dp(a, 36);
        // Width is the screen width minus the column's two 18dp side paddings; for a width of 1000
        // px the height is round(1000 * 9 / 16) = 563 px.
        int th = Math.round(tw * 9f / 16f);
        FrameLayout thumb = new FrameLayout(a);
        thumb.setLayoutParams(new LinearLayout.LayoutParams(tw, th));
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{0xFF5A1FFF, 0xFF1466FF});
        g.setCornerRadius(Ui.dp(a, 16));
        thumb.setBackground(g);
        thumb.setClipToOutline(true);

        ImageView img = new ImageView(a);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.addView(img, new FrameLayout.LayoutParams(-1, -1));
        // The gradient background stays visible behind the image until Thumbs.loadBig fills it,
        // and clipToOutline keeps the image inside the rounded corners.
        Thumbs.loadBig(v.path, img);

        // مدة الفيديو (أسفل اليسار)
        TextView durLabel = Ui.t(a, HomeView.dur(v.dur), 9.5f, 0xFFFFFFFF, true);
        durLabel.setBackground(Ui.round(a, 0xB3000000, 6));
        durLabel.setPadding(Ui.dp(a, 6), Ui.dp(a, 2), Ui.dp(a, 6), Ui.dp(a, 2));
        FrameLayout.LayoutParams dlp = new FrameLayout.LayoutParams(-2, -2);
        dlp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        dlp.leftMargin = Ui.dp(a, 8); dlp.bottomMargin = Ui.dp(a, 8);
        thumb.addView(durLabel, dlp);

        // شارة مقفل (فوق اليمين)
        if (v.locked) {
            // The lock badge exists only for locked videos; open videos show their status only in
            // the tag row below.
            LinearLayout badge = Ui.row(a);
            badge.setBackground(Ui.round(a, 0xB3000000, 8));
            badge.setPadding(Ui.dp(a, 7), Ui.dp(a, 3),
                    Ui.dp(a, 7), Ui.dp(a, 3));
            badge.addView(Ui.i(a, R.drawable.ic_lock, 0xFFFFFFFF, 11));
            badge.addView(Ui.space(a, 4));
            badge.addView(Ui.t(a, "مقفل", 9, 0xFFFFFFFF, true));
            FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(-2, -2);
            blp.gravity = Gravity.TOP | Gravity.RIGHT;
            blp.rightMargin = Ui.dp(a, 8); blp.topMargin = Ui.dp(a, 8);
            thumb.addView(badge, blp);
        }
        card.addView(thumb);

        // شريط المعلومات: العنوان + ⋮
        LinearLayout meta = Ui.row(a);
        meta.setPadding(0, Ui.dp(a, 9), 0, 0);
        TextView title = Ui.t(a, Names.display(v), 13.5f, Ui.TEXT, true);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        meta.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        View more = Ui.iconButton(a, R.drawable.ic_dots, Ui.TEXT, 34, 16);
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(Ui.dp(a, 34), Ui.dp(a, 34));
        mlp.rightMargin = Ui.dp(a, 4);
        more.setLayoutParams(mlp);
        meta.addView(more);
        card.addView(meta);

        // صف تاجات: المجلد / الحالة / التاريخ
        LinearLayout tags = Ui.row(a);
        tags.setPadding(0, Ui.dp(a, 5), 0, 0);
        if (!TextUtils.isEmpty(v.folder)) tags.addView(tag(v.folder, false));
        tags.addView(tag(v.locked ? "مقفل" : "مفتوح", v.locked));
        // The added value is formatted as day and full month name, with no year.
        TextView time = Ui.t(a,
                DateFormat.format("d MMMM", v.added).toString(), 9.5f, Ui.SUB, false);
        time.setPadding(Ui.dp(a, 7), 0, 0, 0);
        tags.addView(time);
        card.addView(tags);

        // Both the menu button and a long press on the card open the same action sheet.
        Ui.click(more, new Runnable() { public void run() { menu(v); } });
        // A normal tap plays the file with false as the third argument; the menu's second action
        // plays it with true.
        Ui.click(card, new Runnable() { public void run() { a.play(v.path, Names.display(v), false); } });
        // ضغطة مطوَّلة تفتح القائمة
        card.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press so the card's click action does not also run.
            public boolean onLongClick(View x) { menu(v); return true; }
        });
        return card;
    }

    /**
     * Opens an action sheet whose picked index maps to the branches below; the label, icon and
     * danger arrays must keep the same order and length.
     */
    private void menu(final Store.Video v) {
        String[] labels = {
                v.locked ? "افتح القفل" : "اقفل الفيديو",
                "شغّله بالعرض", "غيّر الاسم", "طلّعه فوق", "نزّله تحت", "احذف الفيديو"};
        int[] icons = {R.drawable.ic_lock, R.drawable.ic_rot, R.drawable.ic_note,
                R.drawable.ic_up, R.drawable.ic_down, R.drawable.ic_trash};
        // Only the last entry, delete, is marked as dangerous.
        boolean[] danger = {false, false, false, false, false, true};
        Sheet.actions(a, Names.display(v), labels, icons, danger, new Sheet.Pick() {
            public void pick(int i) {
                if (i == 0) {
                    List<Store.Video> all = a.store.videos();
                    // The toggle is applied to the list freshly read from the store, matched by
                    // id, and that list is what gets saved.
                    for (Store.Video x : all) if (x.id.equals(v.id)) x.locked = !x.locked;
                    // Locking does not change folders, so only the list is refilled and the chips
                    // stay as they are.
                    a.store.saveVideos(all); fill();
                } else if (i == 1) a.play(v.path, Names.display(v), true);
                else if (i == 2) rename(v);
                else if (i == 3) move(v, -1);
                else if (i == 4) move(v, 1);
                else confirmDelete(v);
            }
        });
    }

    /**
     * Makes a small rounded label; the danger flag, set for locked videos, switches both the text
     * and background colours.
     */
    private TextView tag(String s, boolean danger) {
        TextView t = Ui.t(a, s, 9, danger ? 0xFFDCC6FF : Ui.SUB, true);
        t.setBackground(Ui.round(a, danger ? 0x388B16FF : 0x1AFFFFFF, 7));
        t.setPadding(Ui.dp(a, 7), Ui.dp(a, 2), Ui.dp(a, 7), Ui.dp(a, 2));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.leftMargin = Ui.dp(a, 5);
        t.setLayoutParams(lp);
        return t;
    }

    private View smallBtn(int icon, Runnable r) {
        ImageView ic = Ui.i(a, icon, Ui.SUB, 15);
        FrameLayout box = new FrameLayout(a);
        box.setLayoutParams(new LinearLayout.LayoutParams(Ui.dp(a, 30), Ui.dp(a, 26)));
        box.addView(ic, new FrameLayout.LayoutParams(Ui.dp(a, 15), Ui.dp(a, 15), Gravity.CENTER));
        Ui.click(box, r);
        return box;
    }

    /**
     * Swaps the video with the nearest listed entry before it (dir -1) or after it (dir 1) in the
     * store's full list, skipping videos of other categories or filtered out, then saves.
     */
    private void move(Store.Video v, int dir) {
        List<Store.Video> all = a.store.videos();
        int i = -1;
        // The loop has no break, so with repeated ids the last match would be the one moved.
        for (int j = 0; j < all.size(); j++) if (all.get(j).id.equals(v.id)) i = j;
        if (i < 0) return;
        Set<String> shown = new HashSet<String>();
        for (Store.Video x : visible()) shown.add(x.id);
        int k = i + dir;
        while (k >= 0 && k < all.size() && !shown.contains(all.get(k).id)) k += dir;
        // At either end of the listed videos the move does nothing and nothing is saved; for
        // example, moving the first listed video up gives k = -1.
        if (k < 0 || k >= all.size()) return;
        // The swap changes store order, which is the order visible() shows whenever "new" is not
        // selected.
        Store.Video tmp = all.get(i); all.set(i, all.get(k)); all.set(k, tmp);
        a.store.saveVideos(all); fill();
    }

    /**
     * Asks for a new name prefilled with the display name and writes it to the stored name of the
     * video with a matching id.
     */
    private void rename(final Store.Video v) {
        Sheet.input(a, "اسم الفيديو", Names.display(v), new Sheet.Text() {
            public void text(String val) {
                // Empty input cancels the rename, leaving the store untouched.
                if (TextUtils.isEmpty(val)) return;
                List<Store.Video> all = a.store.videos();
                for (Store.Video x : all) if (x.id.equals(v.id)) x.name = val;
                a.store.saveVideos(all); fill();
            }
        });
    }

    /**
     * After confirmation, deletes the video's file and then removes its first matching entry from
     * the store.
     */
    private void confirmDelete(final Store.Video v) {
        Sheet.confirm(a, "تحذف «" + Names.display(v) + "»؟", "احذف", new Runnable() {
            public void run() {
                List<Store.Video> all = a.store.videos();
                for (int i = 0; i < all.size(); i++) {
                    if (all.get(i).id.equals(v.id)) {
                        // A failed file delete is ignored, so the entry is still removed from the
                        // list.
                        try { new File(v.path).delete(); } catch (Exception ignore) {}
                        all.remove(i); break;
                    }
                }
                // The list is saved and the toast is shown even when no entry matched the id.
                a.store.saveVideos(all); a.toast("اتحذف"); fill();
            }
        });
    }
}
