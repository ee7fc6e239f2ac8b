/*
 * Plays one video full screen on black through VideoPlayerView, with a play/pause circle and a
 * close button. Tapping the player or the circle flips paused, repaints the icon and restarts the
 * fade timer that hides the circle during playback. In landscape mode it asks the activity for
 * landscape and full screen. Two timed checks then turn the view itself by 90 degrees if the
 * configuration has not switched, and undo that if it switches later. close() reverses all of this
 * and detaches the overlay.
 */
package com.dranonor.look;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PlayerOverlay extends FrameLayout {

    private final MainActivity activity;
    /**
     * Fixed at construction; decides the player's mode argument, the orientation requests and
     * whether the rotation checks do anything.
     */
    private final boolean landscape;
    private VideoPlayerView player;
    private FrameLayout center;
    private ImageView centerIcon;
    private boolean paused = false;

    public PlayerOverlay(MainActivity activity, String path, String title, boolean landscape) {
        super(activity);
        this.activity = activity;
        this.landscape = landscape;
        setBackgroundColor(0xFF000000);
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // Keeps the screen awake while the video is shown; close() clears the flag again.
        try { activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); } catch (Exception ignored) {}
        player = new VideoPlayerView(activity, path, landscape ? VideoPlayerView.CROP : VideoPlayerView.FIT);
        addView(player, new LayoutParams(-1, -1));
        player.setClickable(true);
        player.setOnClickListener(new OnClickListener() { public void onClick(View v) { toggle(); }});

        // play/pause button
        center = new FrameLayout(activity);
        center.setBackground(circle(0x66000000, 35));
        centerIcon = new ImageView(activity);
        center.addView(centerIcon, new FrameLayout.LayoutParams(Ui.dp(activity, 26), Ui.dp(activity, 26), Gravity.CENTER));
        LayoutParams cp = new LayoutParams(Ui.dp(activity, 70), Ui.dp(activity, 70));
        cp.gravity = Gravity.CENTER;
        addView(center, cp);
        center.setOnClickListener(new OnClickListener() { public void onClick(View v) { toggle(); }});

        View x = Ui.iconButton(activity, R.drawable.ic_close, 0xFFFFFFFF, 40, 18);
        x.setBackground(circle(0x59000000, 20));
        LayoutParams xp = new LayoutParams(Ui.dp(activity, 40), Ui.dp(activity, 40));
        xp.gravity = Gravity.TOP | Gravity.LEFT;
        xp.leftMargin = Ui.dp(activity, 14);
        xp.topMargin = Ui.dp(activity, 14);
        addView(x, xp);
        Ui.click(x, new Runnable() { @Override public void run() { close(); }});

        // paused starts false, so the circle first shows the pause icon and then fades after 2.6
        // s.
        paint();
        showControls();

        if (landscape) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity.goFullscreen(true);
            // The first check gives the orientation request 900 ms to take effect; the second, at
            // 3.2 s, catches a switch that came late.
            postDelayed(checkRotation, 900);
            postDelayed(recheckRotation, 3200);
        }
    }

    private GradientDrawable circle(int c, float r) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(c); g.setShape(GradientDrawable.OVAL); return g;
    }

    private void paint() {
        if (centerIcon == null) return;
        centerIcon.setImageResource(paused ? R.drawable.ic_play : R.drawable.ic_pause);
        centerIcon.setColorFilter(0xFFFFFFFF);
    }

    /**
     * After a pause the circle stays visible, because showControls schedules no fade while paused.
     */
    private void toggle() {
        if (paused) { player.resume(); paused = false; } else { player.pause(); paused = true; }
        paint();
        showControls();
    }

    /**
     * Reads paused when it fires, so pausing during the 2.6 s wait keeps the circle shown.
     */
    private final Runnable hideControls = new Runnable() {
        public void run() {
            if (!paused && center != null) center.animate().alpha(0f).setDuration(220).start();
        }
    };

    /**
     * Cancels any pending fade and any running animation before restoring full alpha, so repeated
     * taps restart the 2.6 s countdown instead of stacking fades.
     */
    private void showControls() {
        if (center == null) return;
        removeCallbacks(hideControls);
        center.animate().cancel();
        center.setAlpha(1f);
        if (!paused) postDelayed(hideControls, 2600);
    }

    private boolean viewRotated = false;
    // rotates the view itself if the activity did not switch to landscape
    private final Runnable checkRotation = new Runnable() {
        @Override public void run() {
            if (!landscape || player == null) return;
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                rotateView(true);
            }
        }
    };
    // undoes the manual rotation once the activity is in landscape after all
    private final Runnable recheckRotation = new Runnable() {
        @Override public void run() {
            if (!landscape || player == null) return;
            if (viewRotated && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rotateView(false);
            }
        }
    };

    /**
     * To rotate, the overlay is sized to the root's height by width and turned 90 degrees about
     * its centre. For example, a 1080x2280 root gives a 2280x1080 view that fills the screen
     * sideways. Rotating is skipped while the root has no size yet, and un-rotating always goes
     * back to match-parent.
     */
    private void rotateView(boolean rotate) {
        int w = activity.root.getWidth();
        int h = activity.root.getHeight();
        if (rotate && (w <= 0 || h <= 0)) return;
        // Recorded so recheckRotation undoes only a rotation this view made itself.
        viewRotated = rotate;
        if (rotate) {
            setRotation(90);
            LayoutParams lp = new LayoutParams(h, w);
            lp.gravity = Gravity.CENTER;
            setLayoutParams(lp);
        } else {
            setRotation(0);
            setLayoutParams(new LayoutParams(-1, -1));
        }
        requestLayout();
    }

    /**
     * Removes all three pending runnables first so none runs after the overlay is detached. It
     * then releases the player and, if landscape was requested, restores portrait and the normal
     * window. Finally it clears activity.overlay without checking what it points to.
     */
    public void close() {
        removeCallbacks(checkRotation);
        removeCallbacks(recheckRotation);
        removeCallbacks(hideControls);
        if (player != null) player.release();
        try { activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); } catch (Exception ignored) {}
        if (landscape) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.goFullscreen(false);
        }
        activity.root.removeView(this);
        activity.overlay = null;
    }
}
