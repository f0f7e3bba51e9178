/*
 * Checks card.io's ExpiryDateWatcher both as a keystroke filter and as a whole-field parser. typed
 * runs filter for one insertion at the end of dest and returns what would be inserted, where an
 * empty string means the keystroke is refused. entered puts the full text in a field and runs
 * beforeTextChanged then afterTextChanged, which parse it into month and year. Dates are judged
 * against YEAR, the current calendar year read once when the class loads, so the fixtures move
 * with the clock.
 */
package io.card.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
// card.io's classes carry no stack map frames; instrumenting them writes the frames Java 17 needs.
@Config(instrumentedPackages = "io.card.payment")
public class ExpiryDateWatcherTest {

    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    private static ExpiryDateWatcher entered(String text) {
        ExpiryDateWatcher watcher = new ExpiryDateWatcher();
        SpannableStringBuilder field = new SpannableStringBuilder(text);
        // Mirrors an EditText's order, beforeTextChanged then afterTextChanged on the same text,
        // reporting text.length() characters inserted at 0.
        watcher.beforeTextChanged(field, 0, 0, text.length());
        watcher.afterTextChanged(field);
        return watcher;
    }

    private static String typed(String dest, String source) {
        return new ExpiryDateWatcher().filter(source, 0, source.length(),
                new SpannableStringBuilder(dest), dest.length(), dest.length()).toString();
    }

    @Test
    public void monthDigitsGetTheirZeroAndSlash() {
        // A 5 can only start 05, so the zero and slash are added. A 1 may begin 10 to 12, so it
        // waits. After a 1, a 2 makes 12 and the slash follows.
        assertEquals("05/", typed("", "5"));
        assertEquals("1", typed("", "1"));
        assertEquals("2/", typed("1", "2"));
    }

    @Test
    public void impossibleMonthsAndOverlongInputAreRefused() {
        // 13 and 00 are not months, and a complete MM/YY accepts nothing more; each empty result
        // drops the keystroke.
        assertEquals("", typed("1", "3"));
        assertEquals("", typed("0", "0"));
        assertEquals("", typed("12/30", "1"));
    }

    @Test
    public void aFutureDateIsCompleteAndValid() {
        ExpiryDateWatcher watcher = entered(String.format("12/%02d", (YEAR + 1) % 100));

        assertTrue(watcher.hasFullLength());
        assertTrue(watcher.isValid());
        assertEquals(12, watcher.month);
        assertEquals(YEAR + 1, watcher.year);
        assertEquals(String.format("12/%02d", (YEAR + 1) % 100), watcher.getValue());
    }

    @Test
    public void pastDatesAndDatesTooFarAheadAreInvalid() {
        assertFalse(entered(String.format("01/%02d", (YEAR - 1) % 100)).isValid());
        // A four-digit year sixteen years ahead is too far in the future; a lone "1" is neither
        // complete nor valid.
        assertFalse(entered("06/" + (YEAR + 16)).isValid());
        assertFalse(entered("1").isValid());
        assertFalse(entered("1").hasFullLength());
    }

    @Test
    public void twoDigitYearsGivenDirectlyAreThisCentury() {
        // Month and a two-digit year given directly; the year is stored as 2099 and getValue
        // formats it back as 03/99.
        ExpiryDateWatcher watcher = new ExpiryDateWatcher(3, 99);

        assertEquals(2099, watcher.year);
        assertTrue(watcher.hasFullLength());
        assertEquals("03/99", watcher.getValue());
    }
}
