/*
 * Formats a double with three decimals and a dot separator in any locale, e.g. 0.5 gives "0.500";
 * NaN prints NA and either infinity prints infinity.
 */
package fr.lorvetor.measure.krippendorff;

import java.text.DecimalFormat;

public class MyDecimalFormat {
    private static DecimalFormat format = new DecimalFormat("0.000");
    
    public String format(double d){
        if (Double.isNaN(d))return "NA";
        if (Double.isInfinite(d))return "infinity";
        return    format.format(d).replace(",", ".");
    }
    
}
