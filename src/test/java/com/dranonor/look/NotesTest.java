/*
 * Drives the notes screen through adding, editing, pinning, searching and deleting notes. After
 * each step it checks the Store, and it also checks the AlarmManager registration that a reminder
 * makes.
 */
package com.dranonor.look;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotesTest extends LookTest {
    /** Fills the open note dialog and saves it, with a reminder at h:m when h >= 0. */
    private void save(String title, String body, int h, int m) {
        AlertDialog d = dialog();
        // The first edit box is the title and the second is the body.
        List<EditText> f = all(in(d), EditText.class);
        f.get(0).setText(title);
        f.get(1).setText(body);
        if (h >= 0) {
            tap(find(in(d), "تذكير: مفيش"));
            pickTime(h, m);
        }
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void addEditPinDeleteSearch() {
        start();
        a.go("notes");
        tap("+  ملاحظة جديدة");
        // A note with neither a title nor a body is not saved.
        save("", "", -1, 0);
        assertTrue(a.store.notes().isEmpty());

        tap("+  ملاحظة جديدة");
        save("Shopping", "milk and eggs", 9, 0);
        Store.Note n = a.store.notes().get(0);
        assertEquals("Shopping", n.title);
        text("milk and eggs");
        assertEquals(1, registered().size());
        // The reminder registers an alarm whose id starts with note_, set for 9 o'clock and later
        // than now.
        assertTrue(idOf(registered().get(0)).startsWith("note_"));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(registered().get(0).triggerAtTime);
        assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
        assertTrue(registered().get(0).triggerAtTime > System.currentTimeMillis());

        tap("Shopping");
        save("Groceries", "milk and eggs", -1, 0);
        assertEquals(1, a.store.notes().size());
        assertEquals("Groceries", a.store.notes().get(0).title);
        // Editing keeps the note's created time and replaces the note in place rather than adding
        // another.
        assertEquals(n.created, a.store.notes().get(0).created);

        tap("+  ملاحظة جديدة");
        save("", "paint the wall before the holidays", -1, 0);
        // With no title, the body's first 22 characters become the title, trailing space included;
        // the new note sits first in the Store.
        assertEquals("paint the wall before ", a.store.notes().get(0).title);

        // The second pin icon pins the note at index 1 in the Store, Groceries.
        tap(icons(R.drawable.ic_pin).get(1));
        assertTrue(a.store.notes().get(1).pinned);
        text("مثبتة");
        type("wall");
        text("paint the wall before ");
        assertNull(find(a.content, "Groceries"));
        type("");

        // The pinned note is drawn first, so the first trash icon removes Groceries.
        tap(icon(R.drawable.ic_trash));
        assertEquals(1, a.store.notes().size());
        assertEquals("paint the wall before ", a.store.notes().get(0).title);
        assertNull(find(a.content, "Groceries"));
    }
}
