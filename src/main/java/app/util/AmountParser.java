package app.util;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Reads amounts back from the text fields.
 */
public class AmountParser {
    /**
     * The number in text written by formatAmount (grouping separators of the default locale) or
     * typed by the user (digits, a leading minus). Blank or unreadable text gives 0.
     */
    public static double parse(String text) {
        try {
            return NumberFormat.getInstance().parse(text.trim()).doubleValue();
        } catch (ParseException e) {
            return 0;
        }
    }
}
