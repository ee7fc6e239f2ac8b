/*
 * Seeds two videos, launches, and checks the home screen: the counts, the card for the newest
 * video, the empty-notes message and a six-slot dock whose slots each have a listener and an icon.
 * Each dock slot and several home shortcuts are then tapped to confirm which section becomes
 * current. The test ends by checking the order in which back closes things.
 */
package com.dranonor.look;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends LookTest {
    @Test
    public void opensHomeAndNavigates() {
        Context c = RuntimeEnvironment.getApplication();
        Store s = new Store(c);
        List<Store.Video> vs = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Store.Video v = new Store.Video();
            // added = i makes Trip 1 the newer video, which is the one home shows. A duration of
            // 95,000 ms prints as 1:35.
            v.id = Store.newId(); v.name = "Trip " + i; v.cat = "youtube"; v.added = i; v.dur = 95000;
            vs.add(v);
        }
        s.saveVideos(vs);
        start();
        assertEquals("home", a.current);
        text("2 فيديو");
        // Both seeded videos are youtube, so the reels count is zero.
        text("0 ريل");
        text("Trip 1");
        text("فيديو · 1:35");
        text("لسه مفيش مذكرة");
        assertEquals(6, a.dock.getChildCount());
        // Every slot needs a click listener and an ImageView with a drawable.
        for (int i = 0; i < 6; i++) {
            assertTrue(a.dock.getChildAt(i).hasOnClickListeners());
            assertNotNull(all(a.dock.getChildAt(i), ImageView.class).get(0).getDrawable());
        }

        // The dock order maps slots to these keys, and SettingsTest relies on slots 4 and 5.
        String[] keys = {"home", "youtube", "reels", "alarm", "calendar", "notes"};
        for (int i = 0; i < 6; i++) {
            tap(a.dock.getChildAt(i));
            assertEquals(keys[i], a.current);
        }
        a.go("home");
        tap("التقويم");
        assertEquals("calendar", a.current);
        a.go("home");
        tap("ريلز");
        assertEquals("reels", a.current);
        a.go("notes");
        // From notes, the dots icon leads to settings.
        tap(icon(R.drawable.ic_dots));
        assertEquals("settings", a.current);

        // back: modal, then player, then home, then the activity leaves
        a.go("youtube");
        Sheet.confirm(a, "?", "ok", null);
        // A modal and a player are open at the same time, and the first back closes only the
        // modal.
        a.play("file:///none", "t", false);
        a.onBackPressed();
        assertNull(a.modal);
        assertNotNull(a.overlay);
        a.onBackPressed();
        // The looper must run before the overlay is cleared.
        idle();
        assertNull(a.overlay);
        assertEquals("youtube", a.current);
        a.onBackPressed();
        assertEquals("home", a.current);
        // Back from home finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
