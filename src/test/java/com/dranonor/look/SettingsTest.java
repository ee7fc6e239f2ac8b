/*
 * Drives the settings screen and the section locks through the running UI. The first test shows
 * that locking a section first requires PIN setup, which is a two-step entry that resets on a
 * mismatch. It also checks that switches save at once and that turning off the dark theme changes
 * the static colours in Ui. The second test shows that one correct PIN opens locked sections for
 * the rest of the session, and that stopping the activity ends that session.
 */
package com.dranonor.look;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends LookTest {
    /** Presses the digits of pin on the pad inside v. */
    private void enter(View v, String pin) {
        // Each digit is tapped by its label, then the clock runs 600 ms so that anything the pad
        // posts after the last digit has run.
        for (char d : pin.toCharArray()) tap(find(v, String.valueOf(d)));
        idle(600);
    }

    /**
     * Switches are picked by their position among the Switch views in the content, so indices 4 to
     * 7 depend on the order in which the settings screen adds them.
     */
    private Switch sw(int i) { return all(a.content, Switch.class).get(i); }

    @Test
    public void locksNeedAPinAndTogglesAreSaved() {
        start();
        a.go("settings");
        // With no PIN stored, this switch does not lock the section. Instead a toast appears and
        // PinSetupView opens as the modal, which is the top child of root.
        sw(4).setChecked(true);
        idle();
        assertFalse(a.store.lock("notes"));
        assertEquals("اعمل رقم سري الأول، وبعدها اقفل الخانة", ShadowToast.getTextOfLatestToast());
        View setup = a.modal;
        assertTrue(setup instanceof PinSetupView);
        assertEquals(setup, a.root.getChildAt(a.root.getChildCount() - 1));
        // The first entry asks for confirmation, and a different second entry sends setup back to
        // the start. Two matching entries are then needed before the PIN is stored and the modal
        // closes.
        enter(setup, "1230");
        text("أكد الرقم السري");
        enter(setup, "5678");
        text("الرقمين مش زي بعض، من الأول");
        enter(setup, "1230");
        enter(setup, "1230");
        assertEquals("1230", a.store.pin());
        assertNull(a.modal);
        text("متظبط");

        // Now that a PIN exists, the same switch stores the lock.
        sw(4).setChecked(true);
        idle();
        assertTrue(a.store.lock("notes"));
        text("مقفول بالبصمة");
        // Checked switches save straight away, with no idle needed.
        sw(5).setChecked(true);
        sw(7).setChecked(false);
        assertTrue(a.store.bio());
        assertFalse(a.store.notif());

        // The dark theme is on by default. Turning it off updates the static Ui.dark and Ui.TEXT
        // as well as the store.
        assertTrue(Ui.dark);
        sw(6).setChecked(false);
        idle();
        assertFalse(a.store.dark());
        assertFalse(Ui.dark);
        assertEquals(0xFF151029, Ui.TEXT);
    }

    @Test
    public void pinLockOpensASectionForTheSession() {
        // The locks are saved before start through a separate Store, so they are already in place
        // at launch.
        Store s = new Store(RuntimeEnvironment.getApplication());
        s.setLock("notes", true);
        s.setLock("calendar", true);
        start();
        // Dock slot 5 is notes. While there is no PIN, the tap is refused with a toast, no lock
        // view opens and home stays current.
        tap(a.dock.getChildAt(5));
        assertEquals("home", a.current);
        assertNull(a.lockView);
        assertEquals("اعمل رقم سري من الإعدادات الأول", ShadowToast.getTextOfLatestToast());

        a.store.setPin("2580");
        tap(a.dock.getChildAt(5));
        assertNotNull(a.lockView);
        text("«المذكرات» مقفول");
        // A wrong PIN shows an error and keeps home current, and back then removes the lock view.
        enter(a.lockView, "1111");
        text("الرقم غلط، حاول تاني");
        assertEquals("home", a.current);
        a.onBackPressed();
        assertNull(a.lockView);

        tap(a.dock.getChildAt(5));
        // The correct PIN opens notes. Calendar, which is also locked, then opens from slot 4 with
        // no pad, so one unlock covers both sections.
        enter(a.lockView, "2580");
        assertEquals("notes", a.current);
        assertNull(a.lockView);
        tap(a.dock.getChildAt(4));
        assertEquals("calendar", a.current);

        // A stop and resume ends the session, so the locked calendar asks for the PIN again.
        controller.pause().stop();
        controller.start().resume();
        a.go("home");
        tap(a.dock.getChildAt(4));
        assertEquals("home", a.current);
        assertNotNull(a.lockView);
    }
}
