/*
 * Exercises the video sections end to end: importing a picked file, the youtube list's search,
 * lock, sort and folder filters, overlay playback, and the long-press menu. It also covers
 * swiping, filtering and deleting in the reels pager. Media is faked through ShadowMediaPlayer and
 * ShadowMediaMetadataRetriever, keyed by each saved video's path. Background work such as file
 * copies and thumbnails is awaited by sleeping and draining the main looper inside bounded loops.
 */
package com.dranonor.look;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideosTest extends LookTest {
    /**
     * Looks only under the content view.
     */
    private boolean shown(String s) { return find(a.content, s) != null; }

    /**
     * The names come in stored order, which includes videos of every category. This is the order
     * that the move up and move down actions change.
     */
    private String[] names() {
        List<Store.Video> vs = a.store.videos();
        String[] out = new String[vs.size()];
        for (int i = 0; i < out.length; i++) out[i] = vs.get(i).name;
        return out;
    }

    @Test
    public void importsAPickedVideo() throws Exception {
        start();
        a.go("youtube");
        // The dialog prefills its first field with a numbered default name, and the second field
        // takes the folder.
        Uri uri = Uri.parse("content://media/picked/12345.mp4");
        // The resolver serves three bytes for this URI, so the copied file must be 3 bytes long.
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{7, 8, 9}));
        tap("+  أضف من المعرض");
        // The gallery pick is captured and answered with the URI, as if the user had chosen it.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        AlertDialog d = dialog();
        List<EditText> fields = all(in(d), EditText.class);
        assertEquals("فيديو 1", fields.get(0).getText().toString());
        fields.get(1).setText("Trips");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // the copy runs on its own thread and lists the video back on the UI thread
        for (int i = 0; i < 400 && !shown("فيديو 1"); i++) {
            // The wait is at most 400 × 50 ms, about 20 s, before the checks below fail.
            Thread.sleep(50);
            idle();
        }

        Store.Video v = a.store.videos().get(0);
        assertEquals("youtube", v.cat);
        assertEquals("Trips", v.folder);
        File f = new File(v.path);
        // Copies are written under the app's files directory, in videos.
        assertEquals(new File(a.getFilesDir(), "videos"), f.getParentFile());
        assertEquals(3, f.length());
        assertTrue(shown("فيديو 1"));
        assertTrue(shown("Trips"));
    }

    /** The frames set on the screen's images, once Thumbs' threads have set at least one. */
    private List<Bitmap> thumbs() throws InterruptedException {
        List<Bitmap> out = new ArrayList<>();
        // Polls up to 500 times, 20 ms apart, and stops on the first pass that finds any bitmap.
        // It can therefore return fewer frames than will load later.
        for (int i = 0; i < 500 && out.isEmpty(); i++) {
            Thread.sleep(20);
            idle();
            for (ImageView iv : all(a.content, ImageView.class))
                if (iv.getDrawable() instanceof BitmapDrawable) out.add(((BitmapDrawable) iv.getDrawable()).getBitmap());
        }
        return out;
    }

    /** Gives the player its surface and checks that the video starts. */
    private static VideoPlayerView playing(View under) {
        VideoPlayerView p = all(under, VideoPlayerView.class).get(0);
        // Playback starts once the surface is available, so the callback is invoked directly.
        p.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        idle();
        assertTrue(p.isPlaying());
        return p;
    }

    /** Of the four videos youtubeListFilters saves, exactly these are listed. */
    private void showsOnly(String... names) {
        List<String> want = Arrays.asList(names);
        // Each of the four names must be shown exactly when it appears in names, so a card that is
        // extra or missing fails the check.
        for (String n : new String[]{"Beach", "Cake", "Bike", "Dance"}) assertEquals(n, want.contains(n), shown(n));
    }

    @Test
    public void youtubeListFilters() throws Exception {
        Store.Video beach = video("Beach", "youtube", "Trips", true, 1000);
        video("Cake", "youtube", "Home", false, 3000);
        video("Bike", "youtube", "", false, 2000);
        // Dance is a reel, so it never appears in the youtube list.
        video("Dance", "reels", "", false, 4000);
        // A frame at 1,000,000 µs (1 s) exists only for Beach's path.
        ShadowMediaMetadataRetriever.addFrame(beach.path, 1_000_000, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        start();
        a.go("youtube");
        // only Beach has a frame: its card gets the 16:9 thumbnail, the others keep their background
        thumbs();
        // The first call returns as soon as one frame is set. The short sleep and the second call
        // let other threads finish, so the count of exactly one means something.
        Thread.sleep(100);
        List<Bitmap> thumbs = thumbs();
        assertEquals(1, thumbs.size());
        // The 32×18 frame is scaled to 640×360, which keeps 16:9.
        assertEquals(640, thumbs.get(0).getWidth());
        assertEquals(360, thumbs.get(0).getHeight());
        showsOnly("Beach", "Cake", "Bike");

        // The search "B" keeps Beach and Bike, and clearing it brings back all three.
        type("B");
        showsOnly("Beach", "Bike");
        type("");

        // The locked filter keeps Beach, and the unlocked filter keeps the other two.
        tap("مقفل");
        showsOnly("Beach");
        tap("مفتوح");
        showsOnly("Cake", "Bike");
        // The newest sort orders by video's last argument, largest first: Cake 3000, Bike 2000,
        // Beach 1000.
        tap("الأحدث");
        List<?> texts = all(a.content, android.widget.TextView.class);
        assertTrue(texts.indexOf(text("Cake")) < texts.indexOf(text("Bike")));
        assertTrue(texts.indexOf(text("Bike")) < texts.indexOf(text("Beach")));

        tap("الكل");
        // Home narrows the list to Cake, and the all-folders chip undoes that.
        tap("Home");
        showsOnly("Cake");
        tap("كل المجلدات");
        showsOnly("Beach", "Cake", "Bike");
    }

    @Test
    public void playsPausesAndCloses() throws Exception {
        Store.Video v = video("Beach", "youtube", "", false, 1000);
        // MediaInfo(60000, 0) is 60 s long with no preparation delay, so playback starts at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v.path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        start();
        a.go("youtube");
        tap("Beach");
        assertNotNull(a.overlay);
        VideoPlayerView p = playing(a.overlay);
        // Each tap on the player toggles between pause and play.
        tap(p);
        assertFalse(p.isPlaying());
        tap(p);
        assertTrue(p.isPlaying());
        // back on the window after a detach, the new player is not prepared until it says so
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v.path), new ShadowMediaPlayer.MediaInfo(60000, 5000));
        // The player is detached and reattached on the same parent, after a preparation delay of
        // 5000 ms has been set.
        ViewGroup parent = (ViewGroup) p.getParent();
        parent.removeView(p);
        parent.addView(p);
        p.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        // The message appears within 4000 ms, before the 5000 ms preparation ends.
        idle(4000);
        assertNotNull(find(p, "الفيديو بياخد وقت... حاول تاني"));

        // Both the close icon and back close the overlay and leave youtube current.
        tap(icon(R.drawable.ic_close));
        assertNull(a.overlay);
        assertEquals("youtube", a.current);
        tap("Beach");
        a.onBackPressed();
        assertNull(a.overlay);
        assertEquals("youtube", a.current);
    }

    @Test
    public void videoMenu() throws Exception {
        Store.Video alpha = video("Alpha", "youtube", "", false, 1000);
        // a reel between the two is not listed, so moves pass over it
        video("Dance", "reels", "", false, 1500);
        video("Bravo", "youtube", "", false, 2000);
        start();
        a.go("youtube");

        // A long press opens a menu modal, and back dismisses it.
        hold(text("Alpha"));
        a.onBackPressed();
        assertNull(a.modal);

        hold(text("Alpha"));
        tap("اقفل الفيديو");
        assertTrue(a.store.videos().get(0).locked);
        hold(text("Alpha"));
        tap("افتح القفل");
        assertFalse(a.store.videos().get(0).locked);

        hold(text("Alpha"));
        tap("غيّر الاسم");
        // A blank rename is ignored, so the name stays Alpha.
        type("  ");
        tap("تمام");
        assertArrayEquals(new String[]{"Alpha", "Dance", "Bravo"}, names());
        hold(text("Alpha"));
        tap("غيّر الاسم");
        type("Apple");
        tap("تمام");
        assertArrayEquals(new String[]{"Apple", "Dance", "Bravo"}, names());

        // Moving the first listed item up changes nothing. Moving it down swaps it with Bravo
        // across the unlisted reel, which stays where it is.
        hold(text("Apple"));
        tap("طلّعه فوق");
        assertArrayEquals(new String[]{"Apple", "Dance", "Bravo"}, names());
        hold(text("Apple"));
        tap("نزّله تحت");
        assertArrayEquals(new String[]{"Bravo", "Dance", "Apple"}, names());

        hold(text("Apple"));
        tap("احذف الفيديو");
        // The file survives until the confirm button is pressed, and then both the entry and the
        // file are gone.
        assertTrue(new File(alpha.path).exists());
        tap("احذف");
        assertArrayEquals(new String[]{"Bravo", "Dance"}, names());
        assertFalse(new File(alpha.path).exists());
        assertFalse(shown("Apple"));
    }

    /** Swipes from one height to another, with ms between the down, the move and the up. */
    private void swipe(View touch, float from, float to, long ms) {
        // All three events share one down time, t, and the clock advances by ms between them. With
        // ms = 0 and from equal to to, the swipe acts as a tap.
        long t = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        idle(ms);
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, 50, to, 0));
        idle(ms);
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 2 * ms, MotionEvent.ACTION_UP, 50, to, 0));
        idle();
    }

    @Test
    public void reelsSwipeFilterAndDelete() throws Exception {
        Store.Video red = video("Red", "reels", "", true, 1000);
        video("Green", "reels", "", false, 3000);
        video("Blue", "reels", "", false, 2000);
        video("Long", "youtube", "", false, 5000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(red.path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaMetadataRetriever.addFrame(red.path, 1_000_000, Bitmap.createBitmap(18, 32, Bitmap.Config.ARGB_8888));
        start();
        a.go("reels");
        // The pager's touch layer is the second child of the content's first child.
        View touch = ((ViewGroup) a.content.getChildAt(0)).getChildAt(1);
        assertTrue(shown("Red"));
        List<Bitmap> poster = thumbs();
        // The 18×32 frame scales to 360×640, a portrait poster.
        assertEquals(360, poster.get(0).getWidth());
        assertEquals(640, poster.get(0).getHeight());
        VideoPlayerView p = playing(a.content);
        // A swipe that covers no distance toggles playback, like a tap.
        swipe(touch, 200, 200, 0);
        assertFalse(p.isPlaying());
        swipe(touch, 200, 200, 0);
        assertTrue(p.isPlaying());
        // An upward drag of 300 moves to the next reel, which is Green.
        swipe(touch, 400, 100, 0);
        assertTrue(shown("Green"));
        // a slow swipe outlasts the long-press timeout but only moves on
        swipe(touch, 100, 400, 300);
        // The drag down returns to Red, and no delete dialog opened.
        assertTrue(shown("Red"));
        assertNull(dialog());

        // The dots open a filter panel, and the query "Gr" keeps Green.
        tap(icon(R.drawable.ic_dots));
        type("Gr");
        assertTrue(shown("Green"));
        // reopened, the panel shows the query that still filters the reels
        tap(icon(R.drawable.ic_close));
        tap(icon(R.drawable.ic_dots));
        // The field is looked up under root, because the panel holds the query that is still in
        // force.
        assertEquals("Gr", all(a.root, EditText.class).get(0).getText().toString());
        type("");
        // With no query, the newest sort starts on Green, which has the largest last argument
        // among the reels.
        tap("الأحدث");
        assertTrue(shown("Green"));
        // The locked filter keeps only Red, so a swipe up has no next reel to move to.
        tap("مقفل");
        assertTrue(shown("Red"));
        swipe(touch, 400, 100, 0);
        assertTrue(shown("Red"));
        tap("الكل");
        tap(icon(R.drawable.ic_close));

        // A long press on a reel asks to delete the current one. Confirming removes Red from the
        // store, deletes its file, and leaves Green on screen.
        hold(touch);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{"Green", "Blue", "Long"}, names());
        assertFalse(new File(red.path).exists());
        assertTrue(shown("Green"));
    }
}
