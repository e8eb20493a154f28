package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the stored dates and makes the game ids.
 */
public class DateFormatter {
    private static final String PATTERN = "yyyy-MM-dd";

    public static String format(Calendar date) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(date.getTime());
    }

    public static Date parse(String date) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    public static Calendar currentDate() {
        return Calendar.getInstance();
    }

    /**
     * Returns a new game id, made from the current time.
     */
    public static String createGameId() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
