/*
 * Formats a double with two decimals and a dot separator in any locale, e.g. 1/3 gives "0.33"; NaN
 * prints NA and either infinity prints infinity.
 */
package fr.lorvetor.measure.krippendorff;

import java.text.DecimalFormat;

public class MyMatrixFormat {
    private static DecimalFormat format = new DecimalFormat("0.00");
    public String format(double d){
        if (Double.isNaN(d))return "NA";
        if (Double.isInfinite(d))return "infinity";
        return    format.format(d).replace(",", ".");
    }
}
