/*
 * Exercises card.io's CardNumberWatcher in two roles. As a text watcher, afterTextChanged
 * reformats the whole field. Its filter method, with InputFilter's signature, decides what a
 * single keystroke inserts. typed appends raw text to an editable and runs one afterTextChanged
 * pass, as a paste would land. The expected groupings are 4-4-4-4 for a 16-digit number and 4-6-5
 * for a 15-digit American Express number. Validity needs both full length and a passing Luhn
 * checksum.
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

@RunWith(RobolectricTestRunner.class)
// card.io's classes carry no stack map frames; instrumenting them writes the frames Java 17 needs.
@Config(instrumentedPackages = "io.card.payment")
public class CardNumberWatcherTest {

    private static CardNumberWatcher typed(String text, SpannableStringBuilder field) {
        CardNumberWatcher watcher = new CardNumberWatcher();
        field.append(text);
        watcher.afterTextChanged(field);
        return watcher;
    }

    @Test
    public void sixteenDigitsAreGroupedInFours() {
        SpannableStringBuilder field = new SpannableStringBuilder();
        CardNumberWatcher watcher = typed("4111111111111111", field);

        assertEquals("4111 1111 1111 1111", field.toString());
        assertEquals("4111111111111111", watcher.getValue());
        assertTrue(watcher.hasFullLength());
        assertTrue(watcher.isValid());
    }

    @Test
    public void amexIsGroupedFourSixFive() {
        SpannableStringBuilder field = new SpannableStringBuilder();
        CardNumberWatcher watcher = typed("378282246310005", field);

        assertEquals("3782 822463 10005", field.toString());
        assertTrue(watcher.isValid());
    }

    @Test
    public void aFullNumberFailingLuhnIsInvalid() {
        // Differs from the valid number only in its last digit. 4111111111111111 has a Luhn sum of
        // 30, a multiple of 10; this one sums to 31.
        CardNumberWatcher watcher = typed("4111111111111112", new SpannableStringBuilder());

        assertTrue(watcher.hasFullLength());
        assertFalse(watcher.isValid());
    }

    @Test
    public void aShortNumberIsNeitherFullNorValid() {
        // The input holds a space and only six digits, far short of any full length.
        CardNumberWatcher watcher = typed("4111 11", new SpannableStringBuilder());

        assertFalse(watcher.hasFullLength());
        assertFalse(watcher.isValid());
    }

    @Test
    public void typingAtAGapAddsTheSpaceAndTooManyDigitsAreRefused() {
        CardNumberWatcher watcher = new CardNumberWatcher();
        SpannableStringBuilder four = new SpannableStringBuilder("4111");
        // Arguments are source, start, end, dest, dstart, dend. Typing "1" after four digits
        // returns " 1", so the gap space is inserted ahead of the fifth digit.
        assertEquals(" 1", watcher.filter("1", 0, 1, four, 4, 4).toString());

        SpannableStringBuilder full = new SpannableStringBuilder("4111 1111 1111 1111");
        // With 16 digits already present, the empty result drops the keystroke.
        assertEquals("", watcher.filter("1", 0, 1, full, 19, 19).toString());
    }

    @Test
    public void backspacingOverASpaceAlsoRemovesTheDigitBeforeIt() {
        CardNumberWatcher watcher = new CardNumberWatcher();
        SpannableStringBuilder field = new SpannableStringBuilder("4111 1");
        // filter sees the deletion of the space at index 4 before it happens. After field.delete
        // gives "41111", afterTextChanged removes one more digit, leaving "4111" rather than "4111
        // 1".
        watcher.filter("", 0, 0, field, 4, 5);
        field.delete(4, 5);
        watcher.afterTextChanged(field);

        assertEquals("4111", field.toString());
    }
}
