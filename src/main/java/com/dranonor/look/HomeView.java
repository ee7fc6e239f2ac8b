/*
 * Builds the scrollable home screen as a fresh view tree from Ui helper calls, reading the
 * activity's store only while it is being built. build() stacks a brand bar, a greeting, two large
 * navigation cards, three small ones and a row showing the latest video and note. Every card and
 * the settings button call activity.go with a section key when clicked. The counts and the latest
 * items come from scanning store.videos() and store.notes() inside build, so the screen shows the
 * store only as it stood at that call. dur is a static duration formatter that other classes can
 * also call.
 */
package com.dranonor.look;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** شاشة البداية. */
public class HomeView {
    /**
     * Serves as the Context for every view created here, the source of store data, and the target
     * of go() navigation.
     */
    private final MainActivity activity;

    public HomeView(MainActivity activity) { this.activity = activity; }

    /**
     * Returns a new ScrollView on each call and caches nothing, so calling build again is how the
     * counts and the recent row get refreshed.
     */
    public View build() {
        ScrollView scroll = new ScrollView(activity);
        // Fill-viewport makes the content column at least as tall as the screen, even when there
        // is little content.
        scroll.setFillViewport(true);
        scroll.setVerticalScrollBarEnabled(false);

        LinearLayout col = Ui.col(activity);
        int pad = Ui.dp(activity, 18);
        // The top padding adds the status bar height plus 6 dp so the brand bar clears the status
        // bar, and the bottom leaves 112 dp of empty space after the last row.
        col.setPadding(pad, Ui.statusBar(activity) + Ui.dp(activity, 6), pad, Ui.dp(activity, 112));

        // Top bar: brand + settings
        LinearLayout top = Ui.row(activity);
        LinearLayout brand = Ui.row(activity);
        FrameLayout logo = new FrameLayout(activity);
        logo.setLayoutParams(new LinearLayout.LayoutParams(Ui.dp(activity, 36), Ui.dp(activity, 36)));
        logo.setBackground(Ui.grad(12, activity));
        logo.addView(Ui.i(activity, R.drawable.ic_eye, 0xFFFFFFFF, 20), new FrameLayout.LayoutParams(Ui.dp(activity, 20), Ui.dp(activity, 20), Gravity.CENTER));
        brand.addView(logo);
        brand.addView(Ui.space(activity, 9));
        TextView logoText = Ui.t(activity, "LOOK", 18, Ui.TEXT, true);
        logoText.setTypeface(Ui.kufi);
        logoText.setLetterSpacing(0.18f);
        brand.addView(logoText);
        top.addView(brand);
        // A Ui.weight spacer sits between the brand and the settings button in the same row.
        top.addView(Ui.weight(activity));
        View settingsBtn = Ui.iconButton(activity, R.drawable.ic_dots, Ui.TEXT, 40, 18);
        Ui.click(settingsBtn, new Runnable() { public void run() { activity.go("settings"); } });
        top.addView(settingsBtn);
        col.addView(top);

        TextView greet = Ui.h(activity, "أهلاً يوسف", 26);
        greet.setPadding(0, Ui.dp(activity, 16), 0, 0);
        col.addView(greet);
        TextView sub = Ui.t(activity, "فيديوهاتك ومذكراتك ومواعيدك، كلها في مكان واحد", 12.5f, Ui.SUB, false);
        sub.setPadding(0, Ui.dp(activity, 5), 0, 0);
        col.addView(sub);

        // Big cards
        LinearLayout bigs = Ui.row(activity);
        bigs.setPadding(0, Ui.dp(activity, 16), 0, 0);
        // Each big card gets width 0 and weight 1 through Ui.lp, so the two split the row equally
        // at a fixed 186 dp height. The target key serves both as the navigation destination and
        // as the category that the matching count method filters on.
        bigs.addView(bigCard("يوتيوب", "فيديوهاتك الطويلة", R.drawable.ic_play,
                0xFFFF3B5C, 0xFFFF7A3D, countVideos() + " فيديو", "youtube"),
                Ui.lp(0, Ui.dp(activity, 186), 1));
        bigs.addView(Ui.space(activity, 12));
        bigs.addView(bigCard("ريلز", "فيديوهاتك القصيرة", R.drawable.ic_film,
                0xFF8B16FF, 0xFF1466FF, countReels() + " ريل", "reels"),
                Ui.lp(0, Ui.dp(activity, 186), 1));
        col.addView(bigs);

        // Small cards
        LinearLayout smalls = Ui.row(activity);
        smalls.setPadding(0, Ui.dp(activity, 12), 0, 0);
        // Three small cards share the row the same way, in equal thirds with 10 dp gaps, each
        // fixed at 140 dp high.
        smalls.addView(smallCard("التقويم", "مواعيدك", R.drawable.ic_cal, 0xFF1466FF, 0xFF22D3EE, "calendar"),
                Ui.lp(0, Ui.dp(activity, 140), 1));
        smalls.addView(Ui.space(activity, 10));
        smalls.addView(smallCard("المنبه", "ستايل آيفون", R.drawable.ic_alarm, 0xFF8B16FF, 0xFFC026FF, "alarm"),
                Ui.lp(0, Ui.dp(activity, 140), 1));
        smalls.addView(Ui.space(activity, 10));
        smalls.addView(smallCard("المذكرات", "أفكارك", R.drawable.ic_note, 0xFFF59E0B, 0xFFF97316, "notes"),
                Ui.lp(0, Ui.dp(activity, 140), 1));
        col.addView(smalls);

        // Recent
        LinearLayout recentHead = Ui.row(activity);
        recentHead.setPadding(0, Ui.dp(activity, 18), 0, Ui.dp(activity, 8));
        recentHead.addView(Ui.h(activity, "آخر ما أضفت", 13.5f));
        recentHead.addView(Ui.weight(activity));
        recentHead.addView(Ui.t(activity, "النهاردة", 11, Ui.SUB, true));
        col.addView(recentHead);

        LinearLayout recents = Ui.row(activity);
        // Both lookups return null when the store is empty. The mini cards then show placeholder
        // text instead, but they still navigate to their section.
        Store.Video lastV = lastVideo();
        Store.Note lastN = lastNote();
        // The subtitle says reel when cat is "reels" and video otherwise, then appends dur. For
        // example, cat "reels" with dur 95000 gives the reel word, a dot, then 1:35.
        recents.addView(miniCard(lastV != null ? Names.display(lastV) : "لسه مفيش فيديو",
                lastV != null ? (("reels".equals(lastV.cat) ? "ريل" : "فيديو") + " · " + dur(lastV.dur)) : "أضف من المعرض",
                R.drawable.ic_play, 0xFF5A1FFF, 0xFF1466FF, lastV != null && "reels".equals(lastV.cat) ? "reels" : "youtube"),
                Ui.lp(0, Ui.dp(activity, 88), 1));
        recents.addView(Ui.space(activity, 10));
        recents.addView(miniCard(lastN != null ? lastN.title : "لسه مفيش مذكرة",
                lastN != null ? "مذكرة" : "اكتب أول مذكرة", R.drawable.ic_note,
                0xFFF59E0B, 0xFFF97316, "notes"),
                Ui.lp(0, Ui.dp(activity, 88), 1));
        col.addView(recents);

        scroll.addView(col);
        return scroll;
    }

    /**
     * Counts videos whose cat is exactly "youtube". Calling equals on the literal keeps a null cat
     * from throwing. The count comes back as a string for concatenation into the badge.
     */
    private String countVideos() {
        int n = 0;
        for (Store.Video v : activity.store.videos()) if ("youtube".equals(v.cat)) n++;
        return Integer.toString(n);
    }
    private String countReels() {
        int n = 0;
        for (Store.Video v : activity.store.videos()) if ("reels".equals(v.cat)) n++;
        return Integer.toString(n);
    }
    /**
     * Linear scan for the largest added timestamp. The strict > keeps the first such video in list
     * order on a tie, and the result is null for an empty list.
     */
    private Store.Video lastVideo() {
        Store.Video best = null;
        for (Store.Video v : activity.store.videos()) if (best == null || v.added > best.added) best = v;
        return best;
    }
    /**
     * Same scan as lastVideo, applied to notes by their created time.
     */
    private Store.Note lastNote() {
        Store.Note best = null;
        for (Store.Note n : activity.store.notes()) if (best == null || n.created > best.created) best = n;
        return best;
    }

    /**
     * Integer division drops milliseconds and minutes are not capped at 59, so 3725000 ms gives
     * s=3725, m=62, ss=5 and the result "62:05".
     */
    public static String dur(long ms) {
        long s = ms / 1000; long m = s / 60; long ss = s % 60;
        return String.format("%d:%02d", m, ss);
    }

    /**
     * c1 and c2 form a top-left to bottom-right gradient for the icon tile. target is final so the
     * click Runnable can capture it.
     */
    private View bigCard(String title, String desc, int icon, int c1, int c2, String badge, final String target) {
        LinearLayout card = Ui.col(activity);
        card.setBackground(Ui.glassShape(activity, 26));
        int p = Ui.dp(activity, 15);
        card.setPadding(p, p, p, p);

        FrameLayout ic = new FrameLayout(activity);
        ic.setLayoutParams(new LinearLayout.LayoutParams(Ui.dp(activity, 52), Ui.dp(activity, 52)));
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{c1, c2});
        gd.setCornerRadius(Ui.dp(activity, 17));
        ic.setBackground(gd);
        ic.addView(Ui.i(activity, icon, 0xFFFFFFFF, 26),
                new FrameLayout.LayoutParams(Ui.dp(activity, 26), Ui.dp(activity, 26), Gravity.CENTER));
        card.addView(ic);

        TextView badgeTv = Ui.t(activity, badge, 10, Ui.TEXT, true);
        badgeTv.setBackground(Ui.glassShape(activity, 9));
        badgeTv.setPadding(Ui.dp(activity, 9), Ui.dp(activity, 4), Ui.dp(activity, 9), Ui.dp(activity, 4));
        // نخليه في صف لفوق
        LinearLayout head = Ui.row(activity);
        head.addView(badgeTv);
        head.setPadding(0, Ui.dp(activity, 8), 0, 0);
        card.addView(head);

        // A weight spacer in the column pushes the title and description to the bottom of the
        // fixed-height card.
        card.addView(Ui.weight(activity));
        card.addView(Ui.h(activity, title, 17));
        TextView d = Ui.t(activity, desc, 11.5f, Ui.SUB, false);
        d.setPadding(0, Ui.dp(activity, 3), 0, 0);
        card.addView(d);
        // The whole card acts as the click target, not just the icon.
        Ui.click(card, new Runnable() { public void run() { activity.go(target); } });
        return card;
    }

    /**
     * Same layout as bigCard, with no badge and smaller sizes.
     */
    private View smallCard(String title, String desc, int icon, int c1, int c2, final String target) {
        LinearLayout card = Ui.col(activity);
        card.setBackground(Ui.glassShape(activity, 22));
        int p = Ui.dp(activity, 13);
        card.setPadding(p, p, p, p);

        FrameLayout ic = new FrameLayout(activity);
        ic.setLayoutParams(new LinearLayout.LayoutParams(Ui.dp(activity, 44), Ui.dp(activity, 44)));
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{c1, c2});
        gd.setCornerRadius(Ui.dp(activity, 15));
        ic.setBackground(gd);
        ic.addView(Ui.i(activity, icon, 0xFFFFFFFF, 22),
                new FrameLayout.LayoutParams(Ui.dp(activity, 22), Ui.dp(activity, 22), Gravity.CENTER));
        card.addView(ic);

        card.addView(Ui.weight(activity));
        card.addView(Ui.h(activity, title, 13.5f));
        TextView d = Ui.t(activity, desc, 10, Ui.SUB, false);
        d.setPadding(0, Ui.dp(activity, 2), 0, 0);
        card.addView(d);
        Ui.click(card, new Runnable() { public void run() { activity.go(target); } });
        return card;
    }

    /**
     * A horizontal variant: the icon tile comes first and the text column takes the remaining
     * width through width 0 with weight 1.
     */
    private View miniCard(String title, String desc, int icon, int c1, int c2, final String target) {
        LinearLayout card = Ui.row(activity);
        card.setBackground(Ui.glassShape(activity, 20));
        int p = Ui.dp(activity, 11);
        card.setPadding(p, p, p, p);

        FrameLayout ic = new FrameLayout(activity);
        ic.setLayoutParams(new LinearLayout.LayoutParams(Ui.dp(activity, 40), Ui.dp(activity, 40)));
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{c1, c2});
        gd.setCornerRadius(Ui.dp(activity, 13));
        ic.setBackground(gd);
        ic.addView(Ui.i(activity, icon, 0xFFFFFFFF, 18),
                new FrameLayout.LayoutParams(Ui.dp(activity, 18), Ui.dp(activity, 18), Gravity.CENTER));
        card.addView(ic);
        card.addView(Ui.space(activity, 9));
        LinearLayout texts = Ui.col(activity);
        TextView t = Ui.t(activity, title, 11.5f, Ui.TEXT, true);
        // A single line with an end ellipsis keeps long titles from stretching the 88 dp row.
        t.setSingleLine(true); t.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(t);
        texts.addView(Ui.t(activity, desc, 9.5f, Ui.SUB, false));
        card.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Ui.click(card, new Runnable() { public void run() { activity.go(target); } });
        return card;
    }
}
