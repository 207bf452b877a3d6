/*
 * Builds a plain-text summary of a bootstrap distribution of alphas by running the resampling on
 * the given object, then reading its confidence bounds, extremes and Q probability and formatting
 * them line by line.
 */
package fr.lorvetor.measure.krippendorff.renderer.console;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Bootstrapping;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BootstrapRenderer {


    /**
     * <p> Summary of Bootstrap analysis </p>
     *
     * @param boostrap : Bootstrap object with data of bootstrap analysis
     * @return the Summary of bootstrap analysis
     * @throws MeasureException
     */
    public static String render(Bootstrapping boostrap) throws MeasureException {
        DecimalFormat formatAlpha3 = new DecimalFormat("0.000");
        DecimalFormat formatAlpha4 = new DecimalFormat("0.0000");
        DecimalFormat formatIccs = new DecimalFormat("##0.00");
        DecimalFormat formatPercent4 = new DecimalFormat("##0.###");

        // Resampling runs here, before any of the calculate methods below are queried.
        boostrap.bootstrap();


        String out = "### Distribution of bootstrapped alphas ###\n";

        // The level is derived from pLevel as a double, so pLevel 0.05 gives 100 - 5 = 95.0 and
        // prints "(95.0%)".
        out += "Confidence Interval (" + (100 - 100 * boostrap.getpLevel()) + "%) " + formatAlpha4.format(boostrap.calculateAlphaSmallest()) + " to " + formatAlpha4.format(boostrap.calculateAlphaLargest()) + '\n';
        out += "Minimum" + " : " + formatAlpha4.format(boostrap.calculateMinimum()) + "\n";
        out += "Maximum" + " : " + formatAlpha4.format(boostrap.calculateMaximum()) + "\n";
        // The first figure is 1 minus Q to four decimals; the bracket shows Q as a percentage with
        // trailing zeros dropped, e.g. Q 0.0123 prints 0.9877 (1.23 %).
        out += "Probability Q (Alpha = " + boostrap.getAlphaMin()+ "): "+  formatAlpha4.format(1-boostrap.calculateQProbability()) + " ("+formatPercent4.format(boostrap.calculateQProbability()*100)  + " %)\n";

        Map<Double, Double> bootstrapDatasRac = boostrap.getBootstrapDatas();

        List<Double> alphas = new ArrayList<Double>(bootstrapDatasRac.keySet());
        Collections.sort(alphas);

        // The result holds the heading and four result lines, each ending in a newline.
        return out;
    }
}
