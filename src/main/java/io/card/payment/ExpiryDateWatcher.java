package io.card.payment;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.Date;

/**
 * Formats and checks MM/YY input. month is 1–12 and year is held as four digits.
 */
class ExpiryDateWatcher implements Validator {

    private boolean complete;
    public int month;
    public int year;

    @Override
    public boolean isValid() {
        // Rejects months outside 1–12, years more than 15 past the current one, and months already
        // past. Date.getYear counts from 1900.
        if (month < 1 || 12 < month)
            return false;
        Date today = new Date();

        if(year > (today.getYear() + 1900 + 15 )){
            return false;
        }

        // true only when year is in the future or when the year is this year and the month is now or later (remember: January is 0)
        return (year > today.getYear() + 1900 || (year == today.getYear() + 1900 && month >= (today.getMonth() + 1)));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Cleared before every edit. If getDateForString cannot parse the new text, month and year stay 0 and
        // isValid() is false.
        month = 0;
        year = 0;
        complete = false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // "MM/YY" is 5 characters.
        complete = s.length() >= 5;
        String str = s.toString();
        if (str == null) {
            return;
        }
        Date date = CreditCardNumber.getDateForString(str);
        if (date == null) {
            return;
        }
        // + 1 because January is zero
        month = date.getMonth() + 1;
        // If getDateForString gives a Date, getYear is years since 1900, hence the adjustment below.
        year = date.getYear();
        // account for 1900
        if (year < 1900)
            year += 1900;
    }

    @Override
    public boolean hasFullLength() {
        return complete;
    }

    @Override
    public String getValue() {
        // Month 3 and year 2099 give "03/99".
        return String.format("%02d/%02d", month, year % 100);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        SpannableStringBuilder ss = new SpannableStringBuilder(source);

        if (dstart == 0) {
            if (ss.length() > 0) {
                // A first digit of 2–9 cannot start a valid month, so it gets a leading zero:
                // typing "5" gives "05".
                if ('1' < ss.charAt(0) && ss.charAt(0) <= '9') {
                    ss.insert(0, "0");
                    end++;
                }
            }
        }

        int diff = dend - dstart;

        // Adds "/" when the edit reaches index 2. Typing "2" after "1" makes "12/".
        if (dstart - diff <= 2 && dstart+end-diff >= 2) {
            int idx = 2 - dstart;

            if (idx == end || (idx >= 0 && idx < end && ss.charAt(idx) != '/')) {
                ss.insert(idx, "/");
                end++;
            }
        }

        String d = new SpannableStringBuilder(dest).replace(dstart, dend, ss, start, end)
                .toString();

        // Checks the whole resulting text. The first character must be 0 or 1, "1" may be followed
        // only by 0–2, "00" is refused, and at most 5 characters are allowed.
        if (d.length() >= 1) {
            if (d.charAt(0) < '0' || '1' < d.charAt(0)) return "";
        }
        if (d.length() >= 2) {
            if (d.charAt(0) != '0' && d.charAt(1) > '2') return "";
            if (d.charAt(0) == '0' && d.charAt(1) == '0') return "";
        }
        if (d.length() > 5) return "";

        return ss;
    }

    /**
     * complete uses the values as passed. A year below 2000 is then read as two digits, so 99
     * becomes 2099.
     */
    public ExpiryDateWatcher(int month, int year) {
        this.month = month;
        this.year = year;
        this.complete = (month > 0 && year > 0);
        if(this.year < 2000){
            this.year += 2000;
        }
    }

    public ExpiryDateWatcher() {
    }
}
