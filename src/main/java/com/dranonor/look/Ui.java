/*
 * The look shared by every screen: the palette for the dark and the light theme, the system
 * typefaces, the background, gradient and glass drawables, and small factories for the rows,
 * columns, texts, icons, chips and spacers that the screens are built from. theme() must run
 * before any view is made, since the factories read the palette when they are called.
 */
package com.dranonor.look;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Ui {
    public static boolean dark = true;
    public static int TEXT, SUB, A1 = 0xFF8B16FF, A2 = 0xFF1466FF;
    public static Typeface sans, sansBold, kufi;

    public static void init(Context c) {
        sans = Typeface.create("sans-serif", Typeface.NORMAL);
        sansBold = Typeface.create("sans-serif", Typeface.BOLD);
        kufi = Typeface.create("sans-serif-black", Typeface.BOLD);
    }

    public static void theme(boolean d) {
        dark = d;
        TEXT = d ? 0xFFFFFFFF : 0xFF151029;
        SUB = d ? 0x99FFFFFF : 0x99151029;
    }

    public static Drawable bg() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                dark ? new int[]{0xFF0A0518, 0xFF1A0B33} : new int[]{0xFFF7F5FD, 0xFFE9E2FB});
    }

    public static GradientDrawable grad(int radiusDp, Context c) {
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{A1, A2});
        g.setCornerRadius(dp(c, radiusDp));
        return g;
    }

    public static GradientDrawable glassShape(Context c, int radiusDp) {
        GradientDrawable g = round(c, dark ? 0x14FFFFFF : 0xB3FFFFFF, radiusDp);
        g.setStroke(dp(c, 1), dark ? 0x22FFFFFF : 0x1A151029);
        return g;
    }

    public static GradientDrawable round(Context c, int color, int radiusDp) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(color);
        g.setCornerRadius(dp(c, radiusDp));
        return g;
    }

    public static int dp(Context c, float v) { return Math.round(v * c.getResources().getDisplayMetrics().density); }

    public static int statusBar(Context c) {
        int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? c.getResources().getDimensionPixelSize(id) : 0;
    }

    public static LinearLayout col(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    /** Children are centred vertically, so icons and texts of a row line up. */
    public static LinearLayout row(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER_VERTICAL);
        return l;
    }

    public static TextView h(Context c, String s, float size) { return t(c, s, size, TEXT, true); }

    public static TextView t(Context c, String s, float size, int color, boolean bold) {
        TextView t = new TextView(c);
        t.setText(s);
        t.setTextSize(size);
        t.setTextColor(color);
        t.setTypeface(bold ? sansBold : sans);
        return t;
    }

    /**
     * The icon is drawn sizeDp square whatever padding a caller adds around it, and tinted with
     * color.
     */
    public static ImageView i(Context c, int icon, int color, int sizeDp) {
        LayerDrawable d = new LayerDrawable(new Drawable[]{c.getDrawable(icon)});
        d.setLayerSize(0, dp(c, sizeDp), dp(c, sizeDp));
        ImageView iv = new ImageView(c);
        iv.setImageDrawable(d);
        iv.setColorFilter(color);
        return iv;
    }

    public static View iconButton(Context c, int icon, int color, int boxDp, int iconDp) {
        FrameLayout b = new FrameLayout(c);
        b.setLayoutParams(new LinearLayout.LayoutParams(dp(c, boxDp), dp(c, boxDp)));
        b.setBackground(glassShape(c, boxDp / 2));
        b.setClickable(true);
        b.addView(i(c, icon, color, iconDp), new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        return b;
    }

    /** Square, so it spaces a row across and a column down. */
    public static View space(Context c, int dp) {
        View v = new View(c);
        v.setLayoutParams(new LinearLayout.LayoutParams(dp(c, dp), dp(c, dp)));
        return v;
    }

    /** Takes the free room of a row or a column. */
    public static View weight(Context c) {
        View v = new View(c);
        v.setLayoutParams(lp(0, 0, 1));
        return v;
    }

    public static LinearLayout.LayoutParams lp(int w, int h, float weight) { return new LinearLayout.LayoutParams(w, h, weight); }

    public static LinearLayout.LayoutParams match() { return new LinearLayout.LayoutParams(-1, -1); }

    /** Selected: the gradient with white text; otherwise glass with the theme's text colour. */
    public static TextView chip(Context c, String s, boolean selected) {
        TextView t = t(c, s, 12, selected ? 0xFFFFFFFF : TEXT, true);
        t.setGravity(Gravity.CENTER);
        t.setBackground(selected ? grad(12, c) : glassShape(c, 12));
        t.setPadding(dp(c, 12), dp(c, 7), dp(c, 12), dp(c, 7));
        return t;
    }

    public static void click(View v, final Runnable r) {
        v.setOnClickListener(new View.OnClickListener() { public void onClick(View x) { r.run(); } });
    }
}
