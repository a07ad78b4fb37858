package shared.tools.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the pickers store them ("2026-3-7") and as the screens show them ("7 Mars 2026").
 */
public class DateUtils {
    private static final String[] MOIS = {"Janvier", "Février", "Mars", "Avril", "Mai", "Juin", "Juillet",
            "Août", "Septembre", "Octobre", "Novembre", "Decembre"};

    /**
     * A value that is not year-month-day comes back as given.
     */
    public static String formatDate(String date) {
        try {
            String[] parts = date.split("-");
            if (parts.length != 3) return date;
            return Integer.parseInt(parts[2]) + " " + MOIS[Integer.parseInt(parts[1]) - 1] + " " + Integer.parseInt(parts[0]);
        } catch (RuntimeException e) {
            return date;
        }
    }

    public static String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
