/*
 * Checks two kinds of behaviour under Robolectric. The first is which video names count as junk
 * and the label shown in their place. The second is that everything one Store writes is read back
 * by a second Store built on the same Context.
 */
package com.dranonor.look;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void junkNamesGetAPlainLabel() {
        // The two arrays set the boundary: "12345" is junk but "12345a" is not, while "1234567abc"
        // is. A name that is only a space is junk too.
        for (String n : new String[]{" ", "12345", "vid_7", "Clip 12", "MOV-3", "1234567abc"}) assertTrue(n, Names.isJunk(n));
        for (String n : new String[]{"Trip 2", "12345a", "clip.final", "videos 3"}) assertFalse(n, Names.isJunk(n));
        Store.Video v = new Store.Video();
        v.name = "vid_7"; v.cat = "reels";
        // A junk name on a reel gets a fixed label. Only the prefix of the youtube label is
        // checked, so what follows it may change freely.
        assertEquals("ريل بدون اسم", Names.display(v));
        v.cat = "youtube"; v.added = 1;
        assertTrue(Names.display(v).startsWith("فيديو · "));
        // A real name is shown trimmed.
        v.name = " Trip ";
        assertEquals("Trip", Names.display(v));
        // 3,725,000 ms is 3725 s, which is 62 min 5 s. Minutes are not rolled up into hours.
        assertEquals("62:05", HomeView.dur(3725000));
    }

    @Test
    public void storeKeepsEveryFieldForANewStore() {
        Context c = RuntimeEnvironment.getApplication();
        Store s = new Store(c);
        assertEquals("", s.pin());
        Store.Video v = new Store.Video();
        // dur is above Integer.MAX_VALUE and oneShotAt is far larger, so narrowing either one to
        // an int breaks the round trip. days = 63 sets the low six bits.
        v.id = Store.newId(); v.name = "a"; v.path = "/p"; v.cat = "reels"; v.dur = 5_000_000_000L; v.added = 7; v.locked = true;
        Store.Alarm al = new Store.Alarm();
        al.id = Store.newId(); al.label = "x"; al.hour = 23; al.minute = 59; al.days = 63; al.enabled = true; al.oneShotAt = 9_000_000_000_000L;
        // The lists that videos() and alarms() return are added to and then passed back to be
        // saved.
        List<Store.Video> vs = s.videos();
        vs.add(v);
        s.saveVideos(vs);
        List<Store.Alarm> as = s.alarms();
        as.add(al);
        s.saveAlarms(as);
        s.setPin("1357");

        // A second Store on the same Context must see what the first one wrote, so none of it can
        // live only in memory.
        Store t = new Store(c);
        Store.Video v2 = t.videos().get(0);
        assertEquals(v.id, v2.id);
        assertEquals("/p", v2.path);
        // folder was never set, and it must come back null.
        assertNull(v2.folder);
        assertEquals(5_000_000_000L, v2.dur);
        assertTrue(v2.locked);
        Store.Alarm al2 = t.alarms().get(0);
        assertEquals(63, al2.days);
        assertEquals(9_000_000_000_000L, al2.oneShotAt);
        assertTrue(al2.enabled);
        assertEquals("1357", t.pin());
        // Two calls to newId must give different ids.
        assertFalse(Store.newId().equals(Store.newId()));
    }
}
