/*
 * Drives the calendar screen. It moves between months, then adds two events on the 10th of next
 * month through the event dialog, only one of them tied to an alarm. It checks the saved date,
 * time and alarm flag, the single alarm registered, search across events and deletion.
 */
package com.dranonor.look;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest extends LookTest {
    private String month() {
        // The month heading is the one text that ends in a space and four digits, the year.
        for (TextView t : all(a.content, TextView.class)) if (t.getText().toString().matches(".+ \\d{4}")) return t.getText().toString();
        throw new AssertionError("no month");
    }

    private void add(String title, boolean alarm) {
        tap("+ حدث جديد");
        AlertDialog d = dialog();
        all(in(d), EditText.class).get(0).setText(title);
        all(in(d), Switch.class).get(0).setChecked(alarm);
        View label = find(in(d), "الوقت");
        ViewGroup form = (ViewGroup) label.getParent();
        // The time field is found as the view right after its label in the form, and it is tapped
        // to open the time picker.
        tap(form.getChildAt(form.indexOfChild(label) + 1));
        pickTime(9, 30);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void addsFindsAndDeletesEvents() {
        start();
        a.go("calendar");
        String now = month();
        tap(icon(R.drawable.ic_chev));
        String next = month();
        // The first chevron steps to the next month, so the heading must change.
        assertNotEquals(now, next);
        tap("10");
        add("Exam", true);
        add("Party", false);

        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        // Calendar.MONTH counts from 0, hence the + 1; for example, index 2 is written as 03 in
        // the yyyy-MM-dd date.
        String date = String.format("%04d-%02d-10", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
        Store.Event exam = a.store.events().get(0);
        assertEquals(date, exam.date);
        assertEquals("09:30", exam.time);
        assertTrue(exam.alarm);
        assertFalse(a.store.events().get(1).alarm);
        text(date + " · مربوط بمنبه");
        assertEquals(1, registered().size());
        // Only Exam asked for an alarm, so there is one registration, and its id is the event's id
        // with ev_ in front.
        assertEquals("ev_" + exam.id, idOf(registered().get(0)));
        c.set(Calendar.DAY_OF_MONTH, 10);
        c.set(Calendar.HOUR_OF_DAY, 9); c.set(Calendar.MINUTE, 30); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        assertEquals(c.getTimeInMillis(), registered().get(0).triggerAtTime);

        // The second back icon returns to the current month.
        tap(icons(R.drawable.ic_back).get(1));
        assertEquals(now, month());
        tap("11");
        text("مفيش أحداث في اليوم ده");
        // Search finds Party even though day 11 of this month is the one shown, and it hides Exam,
        // which does not match.
        type("Par");
        text("Party");
        assertTrue(find(a.content, "Exam") == null);
        type("Nothing");
        text("مفيش نتيجة");
        type("");

        tap(icon(R.drawable.ic_chev));
        tap("10");
        // Back on the 10th of next month, the first trash icon removes Exam, the first event of
        // that day.
        tap(icon(R.drawable.ic_trash));
        assertEquals(1, a.store.events().size());
        assertEquals("Party", a.store.events().get(0).title);
        assertTrue(find(a.content, "Exam") == null);
    }
}
