/*
 * Formats card number input by placing spaces between digit groups. filter inserts spaces while
 * the user types, rejects input longer than the card type allows and records a backspace over a
 * space. afterTextChanged removes the digit before that space, then normalises all spaces for the
 * detected type. number holds the digits from the last afterTextChanged and feeds isValid,
 * hasFullLength and getValue.
 */
package io.card.payment;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Keeps card number input grouped with spaces. number holds the digits of the text.
 */
class CardNumberWatcher implements Validator {

    private String number;

    /**
     * Positions of spaces in the formatted text. For 16 digits, "1234 5678 9012 3456" has spaces
     * at 4, 9 and 14; amexGaps gives a 4-6-5 grouping for 15 digits.
     */
    static final int[] defaultGaps = { 4, 9, 14 };
    static final int[] amexGaps = { 4, 11 };
    /**
     * Set by filter when a space is deleted and consumed once by afterTextChanged, which resets it
     * to 0.
     */
    private int deletedSpaceIndex;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {


        number = StringHelper.getDigitsOnlyString(s.toString());
        CardType cardType = CardType.fromCardNumber(number);

        // account for deleted space characters
        if (deletedSpaceIndex > 1) {
            // When a backspace removes the space at 4 in "1234 5678", the text is "12345678".
            // Deleting range 3 to 4 removes the '4', and the loop then re-spaces the text to "1235
            // 678".
            int endDeletion = deletedSpaceIndex;
            int startDeletion = deletedSpaceIndex - 1;
            deletedSpaceIndex = 0;

            if (endDeletion > startDeletion) {
                s.delete(startDeletion, endDeletion);
            }
        }

        // For 15-digit types, spaces must sit at 4 and 11. For 14- and 16-digit types, they must
        // sit at 4, 9 and 14. A missing space is inserted there, and any space elsewhere is
        // removed, so a type of any other length ends with no spaces at all.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (cardType.numberLength() == 15 && (i == 4 || i == 11)
                ||
                (cardType.numberLength() == 16 || cardType.numberLength() == 14) &&
                    (i == 4 || i == 9 || i == 14)) {
                if (c != ' ')
                    s.insert(i, " ");
            }
            else {
                if (c == ' ') {
                    s.delete(i, i + 1);
                    // After a deletion, the following characters shift left, so the same index is
                    // checked again.
                    --i;
                }
            }
        }
    }

    @Override
    public boolean isValid() {
        // Requires a complete length and also that number passes the Luhn check.
        if (!hasFullLength())
            return false;
        return CreditCardNumber.passesLuhnChecksum(number);
    }

    @Override
    public boolean hasFullLength() {
        // false for a null or empty number; otherwise the digit count must equal the length of the
        // type detected from those digits.
        return ! TextUtils.isEmpty(number) && number.length() == CardType.fromCardNumber(number).numberLength();
    }

    /**
     * Works out the text as it would be after the edit. An edit that leaves more digits than the
     * detected type allows returns "", which rejects it. Otherwise spaces are added to the
     * inserted text wherever it reaches a gap position.
     */
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        // remove all whitespace and replace if necessary

        String d = new SpannableStringBuilder(dest).replace(dstart, dend, source, start, end)
                .toString();
        d = StringHelper.getDigitsOnlyString(d);
        CardType type = CardType.fromCardNumber(d);
        int digitCount = type.numberLength();

        // prevalidate length
        if (d.length() > digitCount) {
            return "";
        }

        SpannableStringBuilder ss = new SpannableStringBuilder(source);
        // Only a 15-digit type uses amexGaps; every other length uses defaultGaps.
        int[] gaps = digitCount == 15 ? amexGaps : defaultGaps;

        // diff is the length of the replaced range. It is 1 for a single-character backspace and 0
        // for plain typing.
        int diff = dend - dstart;

        for (int gap = 0; gap < gaps.length; gap++) {
            // An empty source is a deletion. If it removes the space sitting at a gap, the
            // position is saved for afterTextChanged.
            if (source.length() == 0 && dstart == gaps[gap] && dest.charAt(dstart) == ' ') {
                deletedSpaceIndex = gaps[gap];
            }
            if (dstart - diff <= gaps[gap] && dstart+end-diff >= gaps[gap]) {
                int idx = gaps[gap] - dstart;

                // idx is the gap position relative to the inserted text. Typing "5" at dstart 4
                // after "1234" gives idx 0, and the '5' becomes " 5". end grows after each insert
                // so later gaps are measured against the longer text.
                if (idx == end || (idx >= 0 && idx < end && ss.charAt(idx) != ' ')) {
                    ss.insert(idx, " ");
                    end++;
                }
            }
        }
        return ss;
    }

    @Override
    public String getValue() {
        return number;
    }

    /**
     * Stores the given string as is, without removing its spaces. The no-argument form leaves
     * number null until the first afterTextChanged.
     */
    public CardNumberWatcher(String number) {
        this.number = number;
    }

    public CardNumberWatcher() {
    }

}
