package app.ads;

import android.text.InputFilter;
import android.text.Spanned;

import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Keeps an edit only when the text it leaves is a number within [min, max]. The empty text is
 * kept, and so is a lone "-" while a negative number is typed into a field that allows one.
 * Grouping separators of the default locale are read, so formatted amounts such as "50,000" pass.
 */
public class RangeFilter implements InputFilter {
    private final double min, max;

    public RangeFilter(String min, String max) {
        this.min = Double.parseDouble(min);
        this.max = Double.parseDouble(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty() || (result.equals("-") && min < 0)) {
            return null;
        }
        ParsePosition position = new ParsePosition(0);
        Number number = NumberFormat.getInstance().parse(result, position);
        if (number != null && position.getIndex() == result.length()
                && number.doubleValue() >= min && number.doubleValue() <= max) {
            return null;
        }
        return "";
    }
}
