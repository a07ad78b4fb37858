package shared.tools.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Prices in FCFA: digits grouped by thousands with a space, 1500 gives "1 500 FCFA".
 */
public class PriceUtils {
    public static String formatPrice(Long price) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        return new DecimalFormat("#,##0", symbols).format(price) + " FCFA";
    }
}
