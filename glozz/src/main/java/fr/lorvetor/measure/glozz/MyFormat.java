/*
 * Formats a double with two decimals, giving "NA" for NaN and "infinity" for both infinities; a
 * locale decimal comma becomes a dot, so 3.14159 gives "3.14".
 */
package fr.lorvetor.measure.glozz;

import java.text.DecimalFormat;

public class MyFormat {

    private static DecimalFormat format = new DecimalFormat("0.00");

    public String format(double d) {
        if (Double.isNaN(d)) {
            return "NA";
        } else if (Double.isInfinite(d)) {
            return "infinity";
        } else {

            String tmp = format.format(d);
            tmp = tmp.replace(",", ".");
            return tmp;
        }

    }
}
