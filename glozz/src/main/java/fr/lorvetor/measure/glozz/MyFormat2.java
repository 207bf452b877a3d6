/*
 * Formats a double with three decimals, giving "NA" for NaN and "infinity" for both infinities; a
 * locale decimal comma becomes a dot, so 2.5 gives "2.500".
 */
package fr.lorvetor.measure.glozz;

import java.text.DecimalFormat;

public class MyFormat2 {
   private static DecimalFormat format = new DecimalFormat("0.000");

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
